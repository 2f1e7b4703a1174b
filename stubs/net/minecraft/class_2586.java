/* Stand-in for Minecraft 1.21.1 (BlockEntity): the stand-in's blocks have none. */
package net.minecraft;

public class class_2586 {
}
