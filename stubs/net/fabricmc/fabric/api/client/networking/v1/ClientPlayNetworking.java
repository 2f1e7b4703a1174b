/* Stand-in for Fabric API's ClientPlayNetworking over the stand-in's loopback connection. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while connected and the server has a receiver for the id. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_634 handler = class_310.method_1551().method_1562();
        return handler != null && handler.peer != null && ServerPlayNetworking.RECEIVERS.containsKey(type.id());
    }

    public static void send(class_8710 payload) {
        // With no connection this fails with a NullPointerException, where Fabric API throws an
        // IllegalStateException.
        class_310.method_1551().method_1562().peer.inbound.add(PayloadTypeRegistry.playC2S().encode(payload));
    }

    /** The client tick's part: decodes each packet the server queued and hands it to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receiveQueued(class_634 handler, class_310 client) {
        for (class_2540 buf; (buf = handler.inbound.poll()) != null; ) {
            class_8710 payload = PayloadTypeRegistry.playS2C().decode(buf);
            PlayPayloadHandler receiver = RECEIVERS.get(payload.method_56479().id());
            if (receiver != null) {
                receiver.receive(payload, new Context(client));
            }
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Carries only the client here, while Fabric API's context also gives the player and a
     * response sender.
     */
    public record Context(class_310 client) {
    }
}
