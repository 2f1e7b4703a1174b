package mibedex.handlers;

import mibedex.config.MibedexConfig;
import mibedex.network.ProtocolServerEndpoint;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Re-reads the config on the server's /reload and sends the new values to the joined clients.
 */
public final class ConfigSync {
    private ConfigSync() {
    }

    public static void register() {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> MibedexConfig.reload());
    }

    public static void sendToAll(MinecraftServer server) {
        ProtocolServerEndpoint.configChanged(server);
    }
}
