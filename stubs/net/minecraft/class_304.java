/* Stand-in for Minecraft 1.21.1 (KeyBinding), with the keyboard's part: key presses by key code. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final int code;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
        ALL.add(this);
    }

    public boolean method_1434() {
        return pressed;
    }

    /** A key going down or up. */
    public static void setKeyPressed(int code, boolean pressed) {
        for (class_304 binding : ALL) {
            if (binding.code == code) {
                binding.pressed = pressed;
            }
        }
    }
}
