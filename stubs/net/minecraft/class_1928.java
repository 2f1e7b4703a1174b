/* Stand-in for Minecraft 1.21.1 (GameRules): only doTileDrops; not the game's code. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1928 {
    public static final class_4313 field_19392 = new class_4313();
    private final Map<class_4313, Boolean> values = new HashMap<>();

    public boolean method_8355(class_4313 key) {
        // Unset keys read true; the game gives each rule its own default.
        return values.getOrDefault(key, true);
    }

    public void set(class_4313 key, boolean value) {
        values.put(key, value);
    }

    public static final class class_4313 {
    }
}
