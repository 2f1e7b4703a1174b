/* Stand-in for Minecraft 1.21.1 (ResourceManager): reads assets/<namespace>/<path> from the classpath. */
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class class_3300 {
    public InputStream open(class_2960 id) throws IOException {
        // Reads only the classpath, not the game's resource packs.
        InputStream in = class_3300.class.getClassLoader()
                .getResourceAsStream("assets/" + id.namespace() + "/" + id.path());
        if (in == null) {
            throw new FileNotFoundException(id.toString());
        }
        return in;
    }
}
