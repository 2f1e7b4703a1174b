/*
 * Common entry point that migrates and loads config from the loader's config directory and
 * registers the networking, mining and config-sync handlers. It also records the running server so
 * other code can reach it through getServer. Legacy migration is called before load, against the
 * same directory.
 */
package mibedex;

import mibedex.config.MibedexConfig;
import mibedex.config.LegacyConfigMigrator;
import mibedex.handlers.ConfigSync;
import mibedex.handlers.MiningHandler;
import mibedex.network.NetworkHandler;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public class MibedexMod implements ModInitializer {
  public static final String MODID = "mibedex";
  public static final Logger LOGGER = LogUtils.getLogger();
  /**
   * Set on server start and cleared on stop, so getServer returns null before any server has
   * started and after the tracked one stops.
   */
  private static MinecraftServer currentServer;

  @Override
  public void onInitialize() {
    LegacyConfigMigrator.tryMigrate(FabricLoader.getInstance().getConfigDir());
    MibedexConfig.load(FabricLoader.getInstance().getConfigDir());
    NetworkHandler.registerServer();
    MiningHandler.register();
    ConfigSync.register();
    ServerLifecycleEvents.SERVER_STARTED.register(server -> currentServer = server);
    ServerLifecycleEvents.SERVER_STOPPED.register(
        server -> {
          // Only clears when the stopping server is the one recorded, so a stop event for a
          // different instance leaves a newer reference in place.
          if (currentServer == server) {
            currentServer = null;
          }
        });
    LOGGER.info("Mibedex initializing...");
  }

  public static MinecraftServer getServer() {
    return currentServer;
  }
}
