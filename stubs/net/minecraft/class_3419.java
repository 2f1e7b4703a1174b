/* Stand-in for Minecraft 1.21.1 (SoundCategory): not the game's code. */
package net.minecraft;

public enum class_3419 {
    field_15248
}
