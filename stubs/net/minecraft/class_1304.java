/* Stand-in for Minecraft 1.21.1 (EquipmentSlot): not the game's code. */
package net.minecraft;

public enum class_1304 {
    field_6173
}
