/* Stand-in for Minecraft 1.21.1 (RenderTickCounter): not the game's code. */
package net.minecraft;

public class class_9779 {
}
