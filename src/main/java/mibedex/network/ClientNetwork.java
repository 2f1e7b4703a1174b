/*
 * Runs the client side of the protocol session. tryStartHandshake sends a ClientHello and, while
 * no reply has arrived, sends it again every HELLO_RETRY_TICKS calls. handle decodes incoming
 * frames and updates the shared static flags. A ServerHello records acceptance and the negotiated
 * capability mask. A ConfigSnapshot fills ServerConfigMirror and then triggers the pattern clamp,
 * the callbacks and a state resync. Errors and unexpected input disable the session.
 * sendStateToServer forwards the mining toggle only once isReady holds.
 */
package mibedex.network;

import mibedex.MibedexMod;
import mibedex.client.UltimineClientData;
import mibedex.config.ServerConfigMirror;
import mibedex.events.ServerConfigReceivedCallbacks;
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

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client half of the Mibedex handshake. All session state is static, so there is one session per
 * client, and reset() returns it to "never connected".
 */
public final class ClientNetwork {
    /**
     * This counts calls to tryStartHandshake once a hello is out: the hello is sent again on the
     * 20th call that still finds no response.
     */
    private static final int HELLO_RETRY_TICKS = 20;
    private static final ProtocolCodec CODEC = new ProtocolCodec();
    private static boolean helloSent;
    private static boolean helloAccepted;
    /**
     * Set by any reply and by undecodable or unexpected frames. Once it is true, tryStartHandshake
     * stops sending hellos until reset clears it.
     */
    private static boolean helloResponseReceived;
    private static int helloRetryTicks;
    private static long capabilities;
    /**
     * Revision of the last applied snapshot. It is echoed in every ClientState so the server can
     * spot a stale config, and it stays 0 until a snapshot arrives.
     */
    private static long configRevision;

    private ClientNetwork() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(ProtocolPayload.TYPE, (payload, context) -> {
            byte[] frame = payload.frame();
            MibedexMod.LOGGER.info("Received Mibedex protocol frame ({} bytes)", frame.length);
            // Decoding and every state change run as a task handed to the client's execute, not
            // inside the receiver callback itself.
            context.client().execute(() -> handle(frame));
        });
    }

    /**
     * Also clears helloSent, helloResponseReceived and the retry counter, which disableSession
     * leaves alone. With the channel open, the next tryStartHandshake therefore sends a fresh
     * hello.
     */
    public static void reset() {
        helloSent = false;
        helloAccepted = false;
        helloResponseReceived = false;
        helloRetryTicks = 0;
        capabilities = 0L;
        configRevision = 0L;
        ServerConfigMirror.clear();
    }

    public static void tryStartHandshake() {
        if (!ClientPlayNetworking.canSend(ProtocolPayload.TYPE)) {
            // The channel is not available: drop any session state left over from a previous connection.
            if (helloSent || helloAccepted || ServerConfigMirror.isActive()) {
                reset();
            }
            return;
        }
        // Any reply ends hello sending, even a refusal or a fatal error.
        if (helloResponseReceived) {
            return;
        }
        // The increment only runs after a hello has gone out, so the first call sends at once.
        // Later calls wait until the counter reaches HELLO_RETRY_TICKS.
        if (helloSent && ++helloRetryTicks < HELLO_RETRY_TICKS) {
            return;
        }

        ClientHello hello = new ClientHello(
                ProtocolFrame.CURRENT_VERSION,
                ProtocolFrame.CURRENT_VERSION,
                0,
                31L,
                "mibedex-fabric-1.21.1"
        );
        // A failed send leaves the flags and the counter unchanged, so the next call tries again
        // immediately instead of waiting a full retry period.
        if (send(hello)) {
            helloSent = true;
            helloRetryTicks = 0;
        }
    }

    /**
     * Returns false without sending until the session is ready.
     */
    public static boolean sendStateToServer(boolean active, String patternId) {
        if (!isReady()) {
            return false;
        }
        return send(new ClientState(active, configRevision, patternId));
    }

    public static boolean isReady() {
        // All four conditions must hold: an accepted hello, an applied snapshot, that snapshot
        // reporting enabled, and mining support in the negotiated mask.
        return helloAccepted && ServerConfigMirror.isActive() && ServerConfigMirror.enabled()
                && Capabilities.supportsMining(capabilities);
    }

    private static void handle(byte[] bytes) {
        ProtocolFrame frame;
        try {
            frame = CODEC.decode(bytes);
        } catch (ProtocolException malformed) {
            MibedexMod.LOGGER.warn("Rejected malformed Mibedex protocol frame: {}", malformed.getMessage());
            // A frame that cannot be decoded counts as a response, so hello retries stop and the
            // session stays disabled until reset.
            helloResponseReceived = true;
            disableSession();
            return;
        }

        ProtocolMessage message = frame.message();
        if (message instanceof ServerHello hello) {
            helloResponseReceived = true;
            MibedexMod.LOGGER.info("Mibedex protocol hello response: accepted={}, endpoint={}, capabilities={}",
                    hello.accepted(), hello.endpointBuild(), hello.negotiatedCapabilities());
            helloAccepted = hello.accepted();
            capabilities = hello.negotiatedCapabilities();
            // A refused hello, or one without mining support, disables the session and drops any
            // mirrored config.
            if (!helloAccepted || !Capabilities.supportsMining(capabilities)) {
                disableSession();
            }
            return;
        }
        if (message instanceof ConfigSnapshot config) {
            // Snapshots that arrive before an accepted hello with mining support are ignored, so a
            // config alone can never make isReady true.
            if (!helloAccepted || !Capabilities.supportsMining(capabilities)) {
                return;
            }
            configRevision = config.revision();
            MibedexMod.LOGGER.info("Mibedex server configuration received (revision {})", configRevision);
            // The revision is stored and the mirror filled first, so the pattern clamp, the
            // callbacks and the resync all see the new values.
            ServerConfigMirror.applyFromProtocol(config);
            PatternRegistry.clampPatternToAvailable();
            ServerConfigReceivedCallbacks.fire();
            UltimineClientData.resyncActiveStateToServer();
            return;
        }
        if (message instanceof ServerError error) {
            MibedexMod.LOGGER.warn("Mibedex server error {}: {}", error.code(), error.displayText());
            // Code 5: the server's configuration changed since the last snapshot.
            if (error.code() == 5) {
                // Clearing the mirror makes isReady false until the next snapshot is applied,
                // which the server sends right after this error. The hello stays accepted.
                ServerConfigMirror.clear();
                configRevision = 0L;
            }
            // Only fatal errors end the session; non-fatal ones leave it usable.
            if (error.fatal()) {
                helloResponseReceived = true;
                disableSession();
            }
            return;
        }

        // Any other message type is treated like a malformed frame.
        MibedexMod.LOGGER.warn("Rejected unexpected server-to-client Mibedex message: {}", message.type());
        helloResponseReceived = true;
        disableSession();
    }

    /**
     * Returns true only once the payload has been passed to ClientPlayNetworking.send. A closed
     * channel resets the whole session, and an encoding failure disables it.
     */
    private static boolean send(ProtocolMessage message) {
        if (!ClientPlayNetworking.canSend(ProtocolPayload.TYPE)) {
            reset();
            return false;
        }
        try {
            byte[] frame = CODEC.encode(ProtocolFrame.current(message));
            ClientPlayNetworking.send(new ProtocolPayload(frame));
            if (message instanceof ClientHello) {
                MibedexMod.LOGGER.info("Sent Mibedex protocol hello ({} bytes)", frame.length);
            } else {
                MibedexMod.LOGGER.debug("Sent Mibedex protocol message {} ({} bytes)", message.type(), frame.length);
            }
            return true;
        } catch (ProtocolException invalidClientMessage) {
            MibedexMod.LOGGER.warn("Could not encode Mibedex protocol message {}: {}",
                    message.type(), invalidClientMessage.getMessage());
            disableSession();
            return false;
        }
    }

    /**
     * Keeps helloSent and helloResponseReceived, so no new hello is sent until reset runs.
     */
    private static void disableSession() {
        helloAccepted = false;
        capabilities = 0L;
        configRevision = 0L;
        ServerConfigMirror.clear();
    }
}
