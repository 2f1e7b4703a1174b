/* Stand-in for Fabric API's ServerPlayNetworking over the stand-in's loopback connection. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while the player is connected and the client has a receiver for the id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.field_13987 != null && player.field_13987.peer != null
                && ClientPlayNetworking.RECEIVERS.containsKey(type.id());
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.peer.inbound.add(PayloadTypeRegistry.playS2C().encode(payload));
    }

    /** The server tick's part: decodes each packet the client queued and hands it to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receiveQueued(class_3244 handler, MinecraftServer server) {
        for (class_2540 buf; (buf = handler.inbound.poll()) != null; ) {
            class_8710 payload = PayloadTypeRegistry.playC2S().decode(buf);
            PlayPayloadHandler receiver = RECEIVERS.get(payload.method_56479().id());
            if (receiver != null) {
                receiver.receive(payload, new Context(handler.field_14140, server));
            }
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player, MinecraftServer server) {
    }
}
