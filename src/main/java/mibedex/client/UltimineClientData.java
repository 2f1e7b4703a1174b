/*
 * Keeps the server informed of whether the activation key is held and which pattern is selected.
 * Start-of-tick code sends on each press or release change, and end-of-tick code re-sends the held
 * state on a timer. Scroll input with both keys held cycles the pattern and sends it at once.
 * wasActive and ticksSinceSend are shared by all these paths and by the config-sync resync, and
 * they are reset on join and on disconnect.
 */
package mibedex.client;

import mibedex.MibedexMod;
import mibedex.network.ClientNetwork;
import mibedex.patterns.PatternRegistry;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;

/** Tracks the vein miner key state and keeps the server in sync with it. */
public final class UltimineClientData {
  /**
   * Re-send period for a held key, counted in end-of-tick events.
   */
  private static final int RESEND_INTERVAL_TICKS = 100;

  private static boolean wasActive = false;
  /**
   * Starts at the interval so that a held key with no successful send yet qualifies for the
   * end-tick resend straight away.
   */
  private static int ticksSinceSend = RESEND_INTERVAL_TICKS;

  private UltimineClientData() {}

  public static void register() {
    ClientTickEvents.START_CLIENT_TICK.register(
        client -> {
          if (!connectionReady(client)) {
            return;
          }
          ClientNetwork.tryStartHandshake();
          syncActivationTransition();
        });

    ClientTickEvents.END_CLIENT_TICK.register(
        client -> {
          if (!connectionReady(client)) {
            return;
          }

          ClientNetwork.tryStartHandshake();

          boolean isActive =
              Keybinds.ACTIVATE_VEIN_MINER != null && Keybinds.ACTIVATE_VEIN_MINER.method_1434();
          // Example: a press sent at the start of a tick zeroes the counter and this same tick
          // raises it to 1, so the next resend falls on the 100th end tick, counting the press
          // tick.
          ticksSinceSend++;

          // Periodically re-send the active state while the key is held.
          if (isActive && ticksSinceSend >= RESEND_INTERVAL_TICKS) {
            if (trySendStateToServer(true)) {
              // State and counter change only on a successful send; after a failure the counter
              // stays at or above the interval, so the next end tick tries again.
              wasActive = isActive;
              ticksSinceSend = 0;
            }
          }
        });

    ClientPlayConnectionEvents.JOIN.register(
        (handler, sender, client) -> {
          // Forgets the previous session: wasActive false makes a held key count as a fresh press,
          // and the counter at the interval allows an immediate resend.
          wasActive = false;
          ticksSinceSend = RESEND_INTERVAL_TICKS;
          ClientNetwork.reset();
          ClientNetwork.tryStartHandshake();
        });

    ClientPlayConnectionEvents.DISCONNECT.register(
        (handler, client) -> {
          wasActive = false;
          ticksSinceSend = RESEND_INTERVAL_TICKS;
          ClientNetwork.reset();
          UltiminePreviewCache.clear();
        });
  }

  private static boolean trySendStateToServer(boolean active) {
    try {
      // Any exception becomes false, so callers treat the state as unsent and keep their old
      // bookkeeping.
      return ClientNetwork.sendStateToServer(active, PatternRegistry.getCurrentPatternSyncId());
    } catch (Exception e) {
      MibedexMod.LOGGER.warn("Failed to send Ultimine state to server", e);
      return false;
    }
  }

  private static boolean connectionReady(class_310 client) {
    return client.field_1724 != null
        && client.field_1687 != null
        && client.method_1562() != null;
  }

  private static void syncActivationTransition() {
    boolean isActive =
        Keybinds.ACTIVATE_VEIN_MINER != null && Keybinds.ACTIVATE_VEIN_MINER.method_1434();
    if (isActive == wasActive) {
      return;
    }
    // A failed press leaves wasActive false, so the next tick retries it. A failed release still
    // marks the key inactive, so the release is not retried.
    if (trySendStateToServer(isActive)) {
      wasActive = isActive;
      ticksSinceSend = 0;
    } else if (!isActive) {
      wasActive = false;
    }
  }

  /** Re-sends authoritative toggle state after server-side config changes. */
  public static void resyncActiveStateToServer() {
    class_310 mc = class_310.method_1551();
    if (mc.field_1724 == null || mc.field_1687 == null) return;

    // Only a key last recorded as held is re-sent; a released state is never pushed from here.
    if (wasActive && trySendStateToServer(true)) {
      ticksSinceSend = 0;
    }
  }

  public static boolean handleScroll(double scrollDelta) {
    class_310 mc = class_310.method_1551();
    if (mc.field_1724 == null || mc.field_1687 == null) {
      return false;
    }

    boolean isActive =
        Keybinds.ACTIVATE_VEIN_MINER != null && Keybinds.ACTIVATE_VEIN_MINER.method_1434();
    boolean isAltDown = Keybinds.CYCLE_PATTERN != null && Keybinds.CYCLE_PATTERN.method_1434();

    // Input is consumed, returning true, only when both keys are held and the delta is non-zero. A
    // positive delta cycles forward and a negative one backward, and true is returned even if the
    // send fails.
    if (isActive && isAltDown && scrollDelta != 0.0) {
      if (scrollDelta > 0.0) {
        PatternRegistry.cyclePattern();
      } else {
        PatternRegistry.cyclePatternBackward();
      }
      if (trySendStateToServer(true)) {
        wasActive = true;
        ticksSinceSend = 0;
      }
      return true;
    }

    return false;
  }
}
