package mibedex.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Registers the protocol channel in both directions and the server's receiver for it.
 */
public final class NetworkHandler {
    private NetworkHandler() {
    }

    public static void registerServer() {
        PayloadTypeRegistry.playC2S().register(ProtocolPayload.TYPE, ProtocolPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ProtocolPayload.TYPE, ProtocolPayload.STREAM_CODEC);
        // Play payload handlers already run on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(ProtocolPayload.TYPE,
                (payload, context) -> ProtocolServerEndpoint.handle(context.player(), payload.frame()));
    }
}
