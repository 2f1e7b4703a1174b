package mibedex.client;

import mibedex.events.ServerConfigReceivedCallbacks;

/**
 * Subscribes to authoritative server config snapshots and keeps local cached render state
 * consistent when limits change on the server.
 */
public final class ClientConfigSyncListener {
  private ClientConfigSyncListener() {}

  public static void register() {
    ServerConfigReceivedCallbacks.register(
        () -> {
          // Clear first so the next HUD frame recomputes with the new limits, then re-send the
          // held state.
          UltiminePreviewCache.clear();
          UltimineClientData.resyncActiveStateToServer();
        });
  }
}
