/* Stand-in for Minecraft 1.21.1 (Random): not the game's code. */
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random = new Random(0L);

    public float method_43057() {
        return random.nextFloat();
    }
}
