/*
 * Runs the client side of a custom protocol channel: it sends a hello, resends it until the server
 * answers, then handles the server's hello, config snapshot and error frames through one shared
 * codec. All state is static and shared, and tryStartHandshake must be called repeatedly, since
 * retries count its calls. Local state goes out only after an accepted hello with mining
 * capability and an enabled mirrored config. Bad frames, unknown messages, rejected hellos and
 * fatal errors disable the session, while losing the channel also resets the handshake so a fresh
 * hello follows.
 */
package mibedex.network;

import mibedex.client.UltimineClientData;
import mibedex.client.UltiminePreviewCache;
import mibedex.config.ServerConfigMirror;
import mibedex.events.ServerConfigReceivedEvent;
import mibedex.patterns.PatternRegistry;
import mibedex.protocol.Capabilities;
import mibedex.protocol.ClientHello;
import mibedex.protocol.ClientState;
import mibedex.protocol.ConfigSnapshot;
import mibedex.protocol.ProtocolCodec;
import mibedex.protocol.ProtocolException;
import mibedex.protocol.ProtocolFrame;
import mibedex.protocol.ProtocolMessage;
import mibedex.protocol.ServerError;
import mibedex.protocol.ServerHello;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ProtocolClientSession {
    private static final int HELLO_RETRY_TICKS = 20;
    private static final ProtocolCodec CODEC = new ProtocolCodec();
    private static final String CLIENT_BUILD = "mibedex-neoforge-1.21.1";
    private static boolean helloSent;
    private static boolean helloAccepted;
    private static boolean helloResponseReceived;
    private static int helloRetryTicks;
    private static long capabilities;
    private static long configRevision;

    private ProtocolClientSession() {
    }

    public static void reset() {
        helloSent = false;
        helloAccepted = false;
        helloResponseReceived = false;
        helloRetryTicks = 0;
        capabilities = 0L;
        configRevision = 0L;
        ServerConfigMirror.clear();
        UltiminePreviewCache.clear();
    }

    public static void tryStartHandshake() {
        var minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || !minecraft.getConnection().hasChannel(ProtocolPayload.TYPE)) {
            // Tears down only if something was set up, so repeated calls while disconnected do not
            // keep clearing the mirror.
            if (helloSent || helloAccepted || ServerConfigMirror.isActive()) connectionUnavailable();
            return;
        }
        // Any answer, including a malformed or rejected one, stops further hellos until
        // connectionUnavailable or reset clears this flag.
        if (helloResponseReceived) return;
        // Pre-increment means that after a send, calls 1 to 19 return early and the 20th reaches
        // 20, so the hello is resent every 20 calls.
        if (helloSent && ++helloRetryTicks < HELLO_RETRY_TICKS) return;
        // Requested capability bitmask
        var hello = new ClientHello(
                1,
                1,
                0,
                31L,
                CLIENT_BUILD
        );
        // Only a successful send marks the hello as sent and restarts the retry count, so a failed
        // send is retried on the next call.
        if (send(hello)) {
            helloSent = true;
            helloRetryTicks = 0;
        }
    }

    public static boolean sendState(boolean active, String patternId) {
        if (!isReady()) return false;
        // Tags the state with the last applied config revision, which is 0 when no snapshot is
        // held.
        return send(new ClientState(active, configRevision, patternId));
    }

    public static boolean isReady() {
        return helloAccepted && ServerConfigMirror.isActive() && ServerConfigMirror.enabled()
                && Capabilities.supportsMining(capabilities);
    }

    public static void handle(byte[] bytes) {
        ProtocolFrame frame;
        try {
            frame = CODEC.decode(bytes);
        } catch (ProtocolException malformed) {
            // A malformed frame counts as an answer, so hellos stop instead of being resent
            // forever.
            helloResponseReceived = true;
            disableSession();
            return;
        }
        var message = frame.message();
        if (message instanceof ServerHello hello) handleHello(hello);
        else if (message instanceof ConfigSnapshot config) handleConfig(config);
        else if (message instanceof ServerError error) handleError(error);
        else {
            helloResponseReceived = true;
            disableSession();
        }
    }

    private static void handleHello(ServerHello hello) {
        helloResponseReceived = true;
        helloAccepted = hello.accepted();
        capabilities = hello.negotiatedCapabilities();
        // An accepted hello without mining capability still disables the session.
        if (!helloAccepted || !Capabilities.supportsMining(capabilities)) disableSession();
    }

    private static void handleConfig(ConfigSnapshot config) {
        // Snapshots arriving before an accepted hello are ignored.
        if (!helloAccepted || !Capabilities.supportsMining(capabilities)) return;
        // The revision and mirror are updated first, so the pattern clamp, event listeners and
        // state resync all see the new config.
        configRevision = config.revision();
        ServerConfigMirror.applyFromProtocol(config);
        PatternRegistry.clampPatternToAvailable();
        NeoForge.EVENT_BUS.post(new ServerConfigReceivedEvent());
        UltimineClientData.resyncActiveStateToServer();
    }

    private static void handleError(ServerError error) {
        // Error code 5 drops only the config, so the session stays accepted but isReady is false
        // until another snapshot arrives.
        if (error.code() == 5) {
            ServerConfigMirror.clear();
            configRevision = 0L;
        }
        if (error.fatal()) {
            helloResponseReceived = true;
            disableSession();
        }
    }

    private static boolean send(ProtocolMessage message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || !minecraft.getConnection().hasChannel(ProtocolPayload.TYPE)) {
            connectionUnavailable();
            return false;
        }
        try {
            PacketDistributor.sendToServer(new ProtocolPayload(CODEC.encode(ProtocolFrame.current(message))));
            return true;
        } catch (ProtocolException invalidClientMessage) {
            // An encoding failure disables the session but keeps the handshake flags.
            disableSession();
            return false;
        }
    }

    /**
     * Leaves the handshake flags alone, so no new hello is sent until the connection drops or
     * reset is called.
     */
    private static void disableSession() {
        helloAccepted = false;
        capabilities = 0L;
        configRevision = 0L;
        ServerConfigMirror.clear();
    }

    private static void connectionUnavailable() {
        helloSent = false;
        helloResponseReceived = false;
        helloRetryTicks = 0;
        disableSession();
    }
}
