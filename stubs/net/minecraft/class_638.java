/* Stand-in for Minecraft 1.21.1 (ClientWorld): the client's view of the server world's blocks. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    public class_638(class_3218 serverWorld) {
        super(serverWorld.blocks(), true);
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }
}
