/*
 * Serves the server side. handle decodes each client frame and routes ClientHello to negotiation
 * and ClientState to validation. Undecodable frames and other message types get a non-fatal
 * ServerError. An accepted hello stores a per-player Session and is followed by a ConfigSnapshot.
 * A ClientState updates UltimineServerData only after passing the handshake, capability, rate,
 * revision and pattern checks in that order, and each failed check also clears that player's
 * mining state. configChanged advances the shared revision and pushes the new snapshot to players
 * that have a session.
 */
package mibedex.network;

import mibedex.config.MibedexConfig;
import mibedex.handlers.MiningHandler;
import mibedex.handlers.UltimineServerData;
import mibedex.patterns.MiningPattern;
import mibedex.patterns.PatternRegistry;
import mibedex.protocol.Capabilities;
import mibedex.protocol.ClientHello;
import mibedex.protocol.ClientState;
import mibedex.protocol.ConfigSnapshot;
import mibedex.protocol.MessageType;
import mibedex.protocol.ProtocolCodec;
import mibedex.protocol.ProtocolException;
import mibedex.protocol.ProtocolFrame;
import mibedex.protocol.ProtocolMessage;
import mibedex.protocol.ProtocolNegotiator;
import mibedex.protocol.ServerError;
import mibedex.protocol.ServerHello;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ProtocolServerEndpoint {
    private static final ProtocolCodec CODEC = new ProtocolCodec();
    /**
     * Mask offered to ProtocolNegotiator; the session keeps whatever it negotiates.
     */
    private static final long SUPPORTED_CAPABILITIES = 31L;
    /**
     * An entry exists only after an accepted hello. A refused hello or removePlayer takes it out.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Starts at 1, and configChanged never produces 0, so the client's 0 from before any snapshot
     * never matches.
     */
    private static long configRevision = 1L;

    private ProtocolServerEndpoint() {
    }

    public static void handle(class_3222 player, byte[] bytes) {
        ProtocolFrame frame;
        try {
            frame = CODEC.decode(bytes);
        } catch (ProtocolException malformed) {
            // Related type 0 is sent because no message type could be read.
            sendError(player, 1, 0, false, "Invalid Mibedex protocol frame");
            return;
        }

        ProtocolMessage message = frame.message();
        if (message instanceof ClientHello hello) {
            handleHello(player, hello);
            return;
        }
        if (message instanceof ClientState state) {
            handleState(player, state);
            return;
        }
        // Other decoded message types get the direction error with their own type id.
        sendError(player, 6, message.type().id(), false, "Message direction is not allowed");
    }

    private static void handleHello(class_3222 player, ClientHello clientHello) {
        // Every hello, accepted or not, first stops mining in progress. It then replaces or
        // removes the session, so a repeated hello also starts a fresh rate window.
        clearMiningState(player.method_5667());
        ServerHello serverHello = ProtocolNegotiator.negotiate(
                clientHello, SUPPORTED_CAPABILITIES, ProtocolCodec.MAX_FRAME_BYTES, "mibedex-fabric-1.21.1");
        if (!serverHello.accepted()) {
            SESSIONS.remove(player.method_5667());
            send(player, serverHello);
            return;
        }
        // The server hello goes out before the snapshot, which the client needs because it ignores
        // snapshots until it holds an accepted hello.
        SESSIONS.put(player.method_5667(), new Session(serverHello.negotiatedCapabilities()));
        send(player, serverHello);
        send(player, currentConfig());
    }

    private static void handleState(class_3222 player, ClientState state) {
        Session session = SESSIONS.get(player.method_5667());
        if (session == null) {
            sendError(player, 3, MessageType.CLIENT_STATE.id(), false, "Mibedex handshake required");
            clearMiningState(player.method_5667());
            return;
        }
        if (!Capabilities.supportsMining(session.capabilities)) {
            sendError(player, 4, MessageType.CLIENT_STATE.id(), true, "Required mining capability unavailable");
            clearMiningState(player.method_5667());
            return;
        }
        // Rate limiting comes after the session and capability checks, so messages refused by
        // those checks do not count toward the window.
        if (!session.acceptStateAt(player.method_51469().method_8510())) {
            sendError(player, 7, MessageType.CLIENT_STATE.id(), false, "Too many Mibedex state changes");
            clearMiningState(player.method_5667());
            return;
        }
        // A stale revision gets error 5 followed by a fresh snapshot. The client clears its mirror
        // on the error and becomes ready again once that snapshot is applied.
        if (state.configRevision() != configRevision) {
            sendError(player, 5, MessageType.CLIENT_STATE.id(), false, "Mibedex config changed");
            send(player, currentConfig());
            clearMiningState(player.method_5667());
            return;
        }

        ConfigSnapshot config = currentConfig();
        // Only activation is checked against the enabled flag and pattern list, so a deactivating
        // state passes whatever its patternId.
        if (state.active() && (!config.isEnabled() || !config.allowedPatterns().contains(state.patternId()))) {
            sendError(player, 6, MessageType.CLIENT_STATE.id(), false, "Pattern is not allowed by the server");
            clearMiningState(player.method_5667());
            return;
        }

        // The old pattern is read before being overwritten so that a pattern change can be
        // detected.
        String previousPattern = UltimineServerData.getPatternSyncId(player.method_5667());
        UltimineServerData.setActive(player.method_5667(), state.active());
        UltimineServerData.setPatternSyncId(player.method_5667(), state.patternId());
        // Pending state is dropped on deactivation or on a pattern change, including a first
        // pattern where none was stored; resending the same active pattern keeps it.
        if (!state.active() || !state.patternId().equals(previousPattern)) {
            MiningHandler.clearPendingState(player.method_5667());
        }
    }

    public static void configChanged(MinecraftServer server) {
        // The revision wraps within 32 bits and skips 0: 0xFFFFFFFF becomes 1, and any other value
        // goes up by one, for example 7 becomes 8.
        configRevision = configRevision == 0xFFFF_FFFFL ? 1L : configRevision + 1L;
        ConfigSnapshot config = currentConfig();
        for (class_3222 player : server.method_3760().method_14571()) {
            // Players without a session or an open channel are skipped. The rest get the snapshot
            // and have their mining state cleared, since it was validated against the old config.
            if (SESSIONS.containsKey(player.method_5667()) && ServerPlayNetworking.canSend(player, ProtocolPayload.TYPE)) {
                send(player, config);
                clearMiningState(player.method_5667());
            }
        }
    }

    public static void removePlayer(UUID playerId) {
        SESSIONS.remove(playerId);
    }

    private static ConfigSnapshot currentConfig() {
        // The flag bits are enabled 1, requireTool 2 and respectHarvestLevel 4. For example,
        // enabled with harvest-level checks but no tool requirement gives 1 | 4 = 5.
        long flags = (MibedexConfig.enabled ? 1L : 0L)
                | (MibedexConfig.requireTool ? 2L : 0L)
                | (MibedexConfig.respectHarvestLevel ? 4L : 0L);
        List<String> patterns = new ArrayList<>();
        // Duplicate sync ids are kept once, in first-seen order.
        Set<String> seen = new HashSet<>();
        for (MiningPattern pattern : PatternRegistry.getServerPatterns()) {
            if (seen.add(pattern.getSyncId())) {
                patterns.add(pattern.getSyncId());
            }
        }
        return new ConfigSnapshot(
                configRevision,
                flags,
                MibedexConfig.maxBlocksPerOperation,
                MibedexConfig.maxVeinDepth,
                MibedexConfig.tunnelLength,
                MibedexConfig.squareSize,
                patterns
        );
    }

    private static void clearMiningState(UUID playerId) {
        // A wider reset than the clearPendingState used at the end of handleState: the player is
        // marked inactive and all MiningHandler state is cleared.
        UltimineServerData.setActive(playerId, false);
        MiningHandler.clearPlayerState(playerId);
    }

    private static void sendError(class_3222 player, int code, int relatedType, boolean fatal, String text) {
        send(player, new ServerError(code, relatedType, fatal, text));
    }

    private static void send(class_3222 player, ProtocolMessage message) {
        // Messages to players without the channel are dropped without any error.
        if (!ServerPlayNetworking.canSend(player, ProtocolPayload.TYPE)) {
            return;
        }
        try {
            ServerPlayNetworking.send(player, new ProtocolPayload(CODEC.encode(ProtocolFrame.current(message))));
        } catch (ProtocolException invalidServerMessage) {
            // Internal programming error.
            throw new IllegalStateException("Mibedex generated an invalid protocol message", invalidServerMessage);
        }
    }

    /**
     * Holds one player's negotiated capabilities and the counters for the state rate window.
     */
    private static final class Session {
        private final long capabilities;
        /**
         * Long.MIN_VALUE means no window yet, so the first message always opens one.
         */
        private long stateWindowStartTick = Long.MIN_VALUE;
        private int statesInWindow;

        private Session(long capabilities) {
            this.capabilities = capabilities;
        }

        private boolean acceptStateAt(long gameTime) {
            // Fixed window of 20 game ticks, allowing at most 40 accepted state messages per window.
            if (stateWindowStartTick == Long.MIN_VALUE || gameTime - stateWindowStartTick >= 20L) {
                stateWindowStartTick = gameTime;
                statesInWindow = 0;
            }
            // For example, with a window opened at tick 100, messages at ticks 100 to 119 share
            // it. The 41st is refused, refused messages add nothing to the count, and the first
            // message at tick 120 or later opens a new window.
            if (statesInWindow >= 40) {
                return false;
            }
            statesInWindow++;
            return true;
        }
    }
}
