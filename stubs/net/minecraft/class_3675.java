/* Stand-in for Minecraft 1.21.1 (InputUtil): not the game's code. */
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        field_1668
    }
}
