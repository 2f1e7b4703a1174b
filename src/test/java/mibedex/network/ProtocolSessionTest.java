/*
 * Exercises the session between client and server inside TestGame: the join handshake, the state
 * message carrying the activate key and pattern, error codes for refused frames, a rate limit,
 * revision checks against the config snapshot, and teardown on leaving. Helpers encode messages
 * with ProtocolCodec and hand the frames straight to ProtocolServerEndpoint.handle as if the
 * player sent them. They then decode what lands in the receiving inbound queue. summary() turns
 * replies into strings such as "E5/4" or "S" so whole answers can be compared as lists.
 */
package mibedex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mibedex.TestGame;
import mibedex.config.ServerConfigMirror;
import mibedex.handlers.UltimineServerData;
import mibedex.patterns.PatternRegistry;
import mibedex.protocol.ClientState;
import mibedex.protocol.ConfigSnapshot;
import mibedex.protocol.ProtocolCodec;
import mibedex.protocol.ProtocolFrame;
import mibedex.protocol.ProtocolMessage;
import mibedex.protocol.ServerError;
import mibedex.protocol.ServerHello;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProtocolSessionTest {
    private static final ProtocolCodec CODEC = new ProtocolCodec();
    /**
     * Where the player rejoins; x and z match the eye position assumed in ClientTest's preview
     * check.
     */
    private static final class_243 POS = new class_243(0.5, 64, -2.5);

    @AfterEach
    void veinAgain() {
        for (int i = 0; i < 6 && !"vein".equals(PatternRegistry.getCurrentPatternSyncId()); i++) {
            PatternRegistry.cyclePattern();
        }
    }

    @Test
    void joiningShakesHandsAndMirrorsTheServersConfig() {
        try (TestGame g = new TestGame()) {
            // Changed while no one is connected, so only the join's snapshot can carry it.
            g.client.disconnect();
            g.reload("maxBlocksPerOperation = 100\n");
            g.client.joinServer(g.server, POS);
            // Three ticks let the handshake and snapshot complete before the checks.
            g.tick(3);
            assertTrue(ClientNetwork.isReady());
            assertTrue(ServerConfigMirror.isActive());
            assertEquals(100, ServerConfigMirror.maxBlocksPerOperation());
        }
    }

    @Test
    void activateKeySendsActiveStateAndPatternToTheServer() {
        try (TestGame g = new TestGame()) {
            UUID id = g.player.method_5667();
            // Moving off "vein" first shows that the server's pattern came from the client and not
            // from a default.
            PatternRegistry.cyclePattern();
            String pattern = PatternRegistry.getCurrentPatternSyncId();
            assertNotEquals("vein", pattern);
            g.key(TestGame.ACTIVATE_KEY, true);
            g.tick(1);
            assertTrue(UltimineServerData.isActive(id));
            assertEquals(pattern, UltimineServerData.getPatternSyncId(id));
            g.key(TestGame.ACTIVATE_KEY, false);
            g.tick(1);
            assertFalse(UltimineServerData.isActive(id));
        }
    }

    @Test
    void leavingSettlesTheRunningJobAndDropsSessionAndState() throws Exception {
        try (TestGame g = new TestGame()) {
            // A delay of 5 keeps the job running when the player leaves.
            g.reload("breakDelayTicks = 5\n");
            g.tick(1);
            // Four ores along x 0..3; ores() counts how many remain.
            g.fill(0, 64, 0, 3, 64, 0, class_2248.COAL_ORE);
            g.key(TestGame.ACTIVATE_KEY, true);
            g.tick(1);
            UUID id = g.player.method_5667();
            assertTrue(UltimineServerData.isActive(id));
            g.client.lookAt(new class_2338(0, 64, 0), class_2350.field_11043);
            g.client.mineTarget();
            g.tick(1);
            // The start block (its 2 experience collected, 1 wear) and one extra block are broken.
            assertEquals(2, ores(g));
            assertEquals(2, g.player.totalExperience);
            assertEquals(1, g.player.method_6047().method_7919());

            g.client.disconnect();
            // Leaving settles only what was already broken: two blocks give 4 experience and 2
            // wear, and the two unbroken ores add nothing.
            assertEquals(4, g.player.totalExperience);
            assertEquals(2, g.player.method_6047().method_7919());
            assertFalse(UltimineServerData.isActive(id));

            // The same player on a new connection, before any hello: the old session is gone.
            new class_3244(g.player).peer = new class_634();
            // Code 3 for a state frame (type 4) that arrives with no session.
            assertEquals(List.of("E3/4"), ask(g.player, frame(new ClientState(true, 0, "vein"))));
        }
    }

    @Test
    void endpointRefusesBadFramesWithTheirCodes() throws Exception {
        try (TestGame g = new TestGame()) {
            UUID id = g.player.method_5667();
            g.reload("allowSquare = false\n");
            g.tick(1);
            long revision = currentRevision(g);
            // A matching revision gets no reply and makes the player active.
            assertEquals(List.of(), ask(g.player, frame(new ClientState(true, revision, "vein"))));
            assertTrue(UltimineServerData.isActive(id));

            // A disallowed pattern gets code 6, and the player is made inactive.
            assertEquals(List.of("E6/4"), ask(g.player, frame(new ClientState(true, revision, "square"))));
            assertFalse(UltimineServerData.isActive(id));
            // A truncated state frame; no type can be trusted, so the related type is 0.
            assertEquals(List.of("E1/0"), ask(g.player, new byte[] {4, 1, 1}));
            // A ServerHello (type 2) sent by a client is also refused with code 6.
            assertEquals(List.of("E6/2"), ask(g.player, frame(new ServerHello(true, 1, 32000, 31L, "x"))));
        }
    }

    @Test
    void moreThanFortyStatesWithinTwentyTicksAreRefused() throws Exception {
        try (TestGame g = new TestGame()) {
            UUID id = g.player.method_5667();
            byte[] state = frame(new ClientState(true, currentRevision(g), "vein"));
            // The stale state sent by currentRevision was the first of the 40.
            for (int i = 1; i < 40; i++) {
                assertEquals(List.of(), ask(g.player, state));
            }
            assertTrue(UltimineServerData.isActive(id));
            // The forty-first state is refused with code 7 and clears the active flag.
            assertEquals(List.of("E7/4"), ask(g.player, state));
            assertFalse(UltimineServerData.isActive(id));
            // After 19 server ticks the limit still holds; the twentieth tick lifts it.
            for (int i = 1; i < 20; i++) {
                g.server.tick();
            }
            assertEquals(List.of("E7/4"), ask(g.player, state));
            g.server.tick();
            assertEquals(List.of(), ask(g.player, state));
            assertTrue(UltimineServerData.isActive(id));
        }
    }

    @Test
    void staleRevisionClearsTheMirrorUntilTheFreshSnapshot() throws Exception {
        try (TestGame g = new TestGame()) {
            UUID id = g.player.method_5667();
            ArrayDeque<class_2540> toClient = g.client.method_1562().inbound;
            // The server's config moves on, and the client never sees that snapshot.
            g.reload("");
            // Clearing first means drain() sees only the reply to the state sent below.
            toClient.clear();
            g.key(TestGame.ACTIVATE_KEY, true);
            // The client tick sends the held key's state with its stale revision, and the server
            // tick answers it.
            g.client.tick();
            g.server.tick();
            List<ProtocolMessage> answer = drain(toClient);
            // Code 5 marks the stale revision, and a fresh snapshot follows it at once.
            assertEquals(List.of("E5/4", "S"), summary(answer));
            assertFalse(UltimineServerData.isActive(id));

            // The error alone clears the mirror and readiness until the snapshot arrives.
            push(g, answer.get(0));
            g.client.tick();
            assertFalse(ServerConfigMirror.isActive());
            assertFalse(ClientNetwork.isReady());
            // The snapshot restores the session, and the held key is sent again with its revision.
            push(g, answer.get(1));
            g.tick(1);
            assertTrue(ClientNetwork.isReady());
            assertTrue(UltimineServerData.isActive(id));
        }
    }

    @Test
    void unansweredHelloIsRetriedAndAFatalErrorEndsTheSession() throws Exception {
        try (TestGame g = new TestGame()) {
            g.client.disconnect();
            g.client.joinServer(g.server, POS);
            ArrayDeque<class_2540> toServer = g.client.method_1562().peer.inbound;
            // Joining sends exactly one hello.
            assertEquals(1, toServer.size());
            toServer.clear();
            // While the hello is unanswered, the next 19 calls send nothing.
            for (int i = 1; i < 20; i++) {
                ClientNetwork.tryStartHandshake();
            }
            assertTrue(toServer.isEmpty());
            // The 20th call sends the hello again (nothing else can go out before the session is ready).
            ClientNetwork.tryStartHandshake();
            assertEquals(1, toServer.size());

            g.tick(3);
            assertTrue(ClientNetwork.isReady());
            // The true flag makes this error fatal; after it, 25 client ticks send nothing, unlike
            // the retry above.
            push(g, new ServerError(4, 4, true, "Required mining capability unavailable"));
            g.client.tick();
            assertFalse(ClientNetwork.isReady());
            assertFalse(ServerConfigMirror.isActive());
            for (int i = 0; i < 25; i++) {
                g.client.tick();
            }
            assertTrue(toServer.isEmpty());
        }
    }

    private static int ores(TestGame g) {
        int n = 0;
        for (int x = 0; x <= 3; x++) {
            n += g.world.method_8320(new class_2338(x, 64, 0)).method_26204() == class_2248.COAL_ORE ? 1 : 0;
        }
        return n;
    }

    /** Sends a state with revision 0, which never matches, and reads the revision of the snapshot that follows. */
    private static long currentRevision(TestGame g) throws Exception {
        // Sent with active false, so the revision check alone decides the reply; it still counts
        // toward the rate limit.
        ProtocolServerEndpoint.handle(g.player, frame(new ClientState(false, 0, "vein")));
        List<ProtocolMessage> answer = drain(g.client.method_1562().inbound);
        assertEquals(List.of("E5/4", "S"), summary(answer));
        return ((ConfigSnapshot) answer.get(1)).revision();
    }

    private static byte[] frame(ProtocolMessage message) throws Exception {
        return CODEC.encode(ProtocolFrame.current(message));
    }

    /** Hands the frame to the endpoint as sent by the player and returns the summary of what it answered. */
    private static List<String> ask(class_3222 player, byte[] frame) throws Exception {
        ProtocolServerEndpoint.handle(player, frame);
        // Reads from the inbound queue of the connection's peer, where the endpoint's replies
        // land.
        return summary(drain(player.field_13987.peer.inbound));
    }

    private static void push(TestGame g, ProtocolMessage message) throws Exception {
        // Wraps the frame in a ProtocolPayload and encodes it with the server-to-client registry,
        // so the client decodes it as real traffic.
        g.client.method_1562().inbound.add(PayloadTypeRegistry.playS2C().encode(new ProtocolPayload(frame(message))));
    }

    private static ProtocolMessage decode(class_2540 buf) throws Exception {
        return CODEC.decode(((ProtocolPayload) PayloadTypeRegistry.playS2C().decode(buf)).frame()).message();
    }

    private static List<ProtocolMessage> drain(ArrayDeque<class_2540> queue) throws Exception {
        List<ProtocolMessage> messages = new ArrayList<>();
        // Polls in arrival order and empties the queue, so later drains see only new messages.
        while (!queue.isEmpty()) {
            messages.add(decode(queue.poll()));
        }
        return messages;
    }

    /** "E<code>/<related type>" for a non-fatal error, "S" for a snapshot, else the type. */
    private static List<String> summary(List<ProtocolMessage> messages) {
        List<String> out = new ArrayList<>();
        for (ProtocolMessage m : messages) {
            // A fatal error gets a trailing "!", so "E3/4" and the like are non-fatal.
            out.add(m instanceof ServerError e ? "E" + e.code() + "/" + e.relatedType() + (e.fatal() ? "!" : "")
                    : m instanceof ConfigSnapshot ? "S" : m.type().name());
        }
        return out;
    }
}
