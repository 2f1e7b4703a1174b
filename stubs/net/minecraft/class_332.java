/* Stand-in for Minecraft 1.21.1 (DrawContext): records each text drawn. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> texts = new ArrayList<>();

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + text.getString().length() * 6;
    }
}
