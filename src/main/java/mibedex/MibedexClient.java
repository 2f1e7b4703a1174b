/*
 * Client entry point that registers client networking, key bindings, key-state syncing, the HUD,
 * the renderer and the config-sync listener in that order, then logs that client setup ran.
 */
package mibedex;

import mibedex.client.ClientConfigSyncListener;
import mibedex.client.Keybinds;
import mibedex.client.UltimineClientData;
import mibedex.client.UltimineHUD;
import mibedex.client.UltimineRenderer;
import mibedex.network.ClientNetwork;

import net.fabricmc.api.ClientModInitializer;

public class MibedexClient implements ClientModInitializer {

  @Override
  public void onInitializeClient() {
    ClientNetwork.register();
    Keybinds.register();
    UltimineClientData.register();
    UltimineHUD.register();
    UltimineRenderer.register();
    ClientConfigSyncListener.register();
    MibedexMod.LOGGER.info("Mibedex: client setup");
  }
}
