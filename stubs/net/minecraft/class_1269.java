/* Stand-in for Minecraft 1.21.1 (ActionResult): not the game's code. */
package net.minecraft;

public enum class_1269 {
    field_5812,
    field_5811,
    field_5814
}
