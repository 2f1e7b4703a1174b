/* Stand-in for Minecraft 1.21.1 (MinecraftClient): player, world, connection, ticks and frames. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_312 mouse = new class_312(this);
    private final class_3300 resourceManager = new class_3300();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private class_634 networkHandler;
    /** What the last frame drew: the HUD and the world's lines. */
    public class_332 lastHud = new class_332();
    public class_4588 lastLines = new class_4588();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Joins the server: a player on each side at pos, linked by a loopback connection. */
    public class_3222 joinServer(MinecraftServer server, class_243 pos) {
        UUID uuid = UUID.randomUUID();
        class_3222 serverPlayer = new class_3222(server.getOverworld(), uuid, pos);
        class_3244 serverHandler = new class_3244(serverPlayer);
        networkHandler = new class_634();
        networkHandler.peer = serverHandler;
        serverHandler.peer = networkHandler;
        server.method_3760().method_14571().add(serverPlayer);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverHandler, null, server);
        field_1687 = new class_638(server.getOverworld());
        field_1724 = new class_746(field_1687, uuid, pos);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, null, this);
        return serverPlayer;
    }

    /** Leaves the server: both ends fire their disconnect events and the server drops the player. */
    public void disconnect() {
        class_634 handler = networkHandler;
        class_3244 serverHandler = handler.peer;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        networkHandler = null;
        field_1724 = null;
        field_1687 = null;
        field_1765 = null;
        handler.peer = null;
        serverHandler.peer = null;
        class_3222 player = serverHandler.field_14140;
        MinecraftServer server = player.method_51469().method_8503();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(serverHandler, server);
        server.method_3760().method_14571().remove(player);
        player.method_31472();
    }

    /** Aims the crosshair at a face of the block; both players look into that face. */
    public void lookAt(class_2338 pos, class_2350 side) {
        field_1765 = new class_3965(class_243.method_24953(pos), side, pos, false);
        float yaw = (float) Math.toDegrees(Math.atan2(side.method_10148(), -side.method_10165()));
        float pitch = side.method_10164() * 90.0F;
        field_1724.setRotation(yaw, pitch);
        networkHandler.peer.field_14140.setRotation(yaw, pitch);
    }

    /** Attacks and breaks the looked-at block on the server, as a player's left click does. */
    public void mineTarget() {
        class_3965 hit = (class_3965) field_1765;
        class_3222 player = networkHandler.peer.field_14140;
        player.attackBlock(hit.method_17777(), hit.method_17780());
        player.breakBlock(hit.method_17777());
    }

    /** One tick: START_CLIENT_TICK, queued packets and tasks, then END_CLIENT_TICK. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (networkHandler != null) {
            ClientPlayNetworking.receiveQueued(networkHandler, this);
        }
        List<Runnable> queued = new ArrayList<>(tasks);
        tasks.clear();
        queued.forEach(Runnable::run);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the HUD, then the world's translucent pass seen from the player's eyes. */
    public void render() {
        lastHud = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(lastHud, new class_9779());
        class_4597 consumers = new class_4597();
        lastLines = consumers.getBuffer(class_1921.method_23594());
        class_243 eyes = field_1724 == null ? new class_243(0, 0, 0)
                : new class_243(field_1724.method_23317(), field_1724.method_23318() + 1.62, field_1724.method_23321());
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker()
                .afterTranslucent(new WorldRenderContext(new class_4587(), new class_4184(eyes), consumers));
    }
}
