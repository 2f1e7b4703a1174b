/* Stand-in for Minecraft 1.21.1 (MinecraftServer): one world, players, tasks and ticks; not the game's code. */
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3300;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3218 world = new class_3218(this);
    private final class_3324 playerManager = new class_3324();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    public class_3218 getOverworld() {
        return world;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** The /reload command: reloads the data packs, then fires END_DATA_PACK_RELOAD. */
    public void reloadResources() {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, new class_3300(), true);
    }

    /** One tick: time advances, queued packets and tasks run, then END_SERVER_TICK fires. */
    public void tick() {
        world.tick();
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            ServerPlayNetworking.receiveQueued(player.field_13987, this);
        }
        List<Runnable> queued = new ArrayList<>(tasks);
        tasks.clear();
        queued.forEach(Runnable::run);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
