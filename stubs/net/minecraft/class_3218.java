/* Stand-in for Minecraft 1.21.1 (ServerWorld): not the game's code. */
package net.minecraft;

import java.util.HashMap;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(new HashMap<>(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public void tick() {
        // Only advances time; the game's tick updates the whole world.
        time++;
    }
}
