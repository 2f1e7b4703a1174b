/* Stand-in for Minecraft 1.21.1 (TextRenderer): not the game's code. */
package net.minecraft;

public class class_327 {
}
