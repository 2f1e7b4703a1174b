/*
 * Pins down ProtocolCodec's wire format and ProtocolNegotiator's rules. Every message type
 * round-trips through encode/decode and through the split form that takes the first byte apart.
 * Decode refuses empty, truncated, padded, oversized or malformed frames with a ProtocolException.
 * Encode refuses values outside the ranges decode accepts. The negotiator must find version 1 in
 * the client's range, AND the capability masks together and keep the smaller frame limit.
 */
package mibedex.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProtocolCodecTest {
    private final ProtocolCodec codec = new ProtocolCodec();

    /**
     * Edge values for each type: revision 0xFFFF_FFFF, a non-ASCII pattern, empty strings and
     * lists, and code 65535.
     */
    private static final List<ProtocolMessage> MESSAGES = List.of(
            new ClientHello(1, 1, 0, 31L, "mibedex-fabric-1.21.1"),
            new ServerHello(true, 1, 32000, 0x11L, "mibedex-fabric-1.21.1"),
            new ServerHello(false, 0, 0, 0L, ""),
            new ConfigSnapshot(0xFFFF_FFFFL, 5L, 10000, 512, 256, 9, List.of("vein", "tunnel_1x2", "sqüare")),
            new ConfigSnapshot(1L, 0L, 0, 0, 0, 0, List.of()),
            new ClientState(true, 0x8000_0001L, "vein"),
            new ClientState(false, 0L, ""),
            new ServerError(65535, 0, true, "Invalid Mibedex protocol frame"));

    /** ClientState(false, revision 7, "vein"): type, version, active, revision, length, "vein". */
    private static final byte[] STATE = {4, 1, 0, 0, 0, 0, 7, 0, 4, 'v', 'e', 'i', 'n'};

    @Test
    void everyMessageTypeRoundTrips() throws ProtocolException {
        for (ProtocolMessage message : MESSAGES) {
            byte[] bytes = codec.encode(ProtocolFrame.current(message));
            // Byte 0 is the type id and byte 1 the version, which is 1 for the current frame.
            assertEquals(message.type().id(), bytes[0]);
            assertEquals(1, bytes[1]);
            ProtocolFrame decoded = codec.decode(bytes);
            assertEquals(1, decoded.version());
            assertEquals(message, decoded.message());
            // The split form is the same bytes minus the first.
            byte[] rest = codec.encodeAfterDiscriminator(ProtocolFrame.current(message));
            assertArrayEquals(Arrays.copyOfRange(bytes, 1, bytes.length), rest);
            assertEquals(message, codec.decodeAfterDiscriminator(bytes[0], rest).message());
        }
        assertArrayEquals(STATE, codec.encode(ProtocolFrame.current(new ClientState(false, 7L, "vein"))));
    }

    @Test
    void decodeRefusesEmptyUnknownTypeAndUnknownVersion() {
        assertRefused(new byte[0]);
        // Type 0 and type 6 are unknown, and versions 0 and 2 are refused.
        assertRefused(withByte(STATE, 0, 0));
        assertRefused(withByte(STATE, 0, 6));
        assertRefused(withByte(STATE, 1, 0));
        assertRefused(withByte(STATE, 1, 2));
        assertThrows(ProtocolException.class, () -> codec.decodeAfterDiscriminator(9, new byte[] {1}));
    }

    @Test
    void decodeRefusesTruncatedBodiesAndLeftoverBytes() throws ProtocolException {
        for (ProtocolMessage message : MESSAGES) {
            byte[] bytes = codec.encode(ProtocolFrame.current(message));
            // Every shorter prefix is refused, and so is one extra zero byte.
            for (int length = 1; length < bytes.length; length++) {
                assertRefused(Arrays.copyOf(bytes, length));
            }
            assertRefused(Arrays.copyOf(bytes, bytes.length + 1));
        }
    }

    @Test
    void decodeRefusesBadBooleansLongStringsAndBadUtf8() {
        // The active byte must be 0 or 1.
        assertRefused(withByte(STATE, 2, 2));
        // Keeps the first 8 bytes (the high length byte stays 0), sets the low length byte to 65
        // and adds 65 letters, one over the 64 allowed.
        byte[] longId = new byte[9 + 65];
        System.arraycopy(STATE, 0, longId, 0, 8);
        longId[8] = 65;
        Arrays.fill(longId, 9, longId.length, (byte) 'a');
        assertRefused(longId);
        // 0xFF can never appear in valid UTF-8.
        assertRefused(withByte(STATE, 9, 0xFF));
        // A ConfigSnapshot claiming 33 patterns.
        byte[] config = new byte[2 + 4 + 8 + 16 + 1];
        config[0] = 3;
        config[1] = 1;
        // The final count byte is 33, while 32 is the most allowed.
        config[config.length - 1] = 33;
        assertTrue(assertRefused(config).contains("pattern count"));
    }

    @Test
    void decodeRefusesFramesOver32000Bytes() throws ProtocolException {
        // STATE padded with zeros to 32001 bytes: the size check fires before the leftover-bytes
        // check, as the message shows.
        byte[] frame = Arrays.copyOf(STATE, 32001);
        assertTrue(assertRefused(frame).contains("32000"));
        // The split form counts the type byte too, so 32000 bytes after it are still too many.
        byte[] rest = Arrays.copyOfRange(frame, 1, frame.length);
        assertTrue(assertThrows(ProtocolException.class, () -> codec.decodeAfterDiscriminator(4, rest))
                .getMessage().contains("32000"));
        assertEquals(new ClientState(false, 7L, "vein"),
                codec.decodeAfterDiscriminator(4, Arrays.copyOfRange(STATE, 1, STATE.length)).message());
    }

    @Test
    void encodeRefusesWhatDecodeWouldRefuse() {
        // Out of range: a revision over 32 bits or negative, a negative count, 33 patterns, null
        // strings or entries, strings over 64, a first hello field of 256, a 257-character error
        // text, and a related type of 256.
        List<ProtocolMessage> invalid = List.of(
                new ClientState(true, 0x1_0000_0000L, "vein"),
                new ClientState(true, -1L, "vein"),
                new ConfigSnapshot(0x1_0000_0000L, 1L, 64, 64, 32, 3, List.of("vein")),
                new ConfigSnapshot(-1L, 1L, 64, 64, 32, 3, List.of("vein")),
                new ConfigSnapshot(1L, 1L, -1, 64, 32, 3, List.of("vein")),
                new ConfigSnapshot(1L, 1L, 64, 64, 32, 3, Collections.nCopies(33, "vein")),
                new ConfigSnapshot(1L, 1L, 64, 64, 32, 3, Arrays.asList("vein", null)),
                new ClientState(true, 1L, null),
                new ClientState(true, 1L, "a".repeat(65)),
                new ClientHello(256, 1, 0, 31L, "build"),
                new ClientHello(1, 1, 0, 31L, "b".repeat(65)),
                new ServerError(1, 0, false, "e".repeat(257)),
                new ServerError(1, 256, false, "text"));
        for (ProtocolMessage message : invalid) {
            assertThrows(ProtocolException.class, () -> codec.encode(ProtocolFrame.current(message)),
                    message::toString);
        }
        assertThrows(ProtocolException.class, () -> codec.encode(ProtocolFrame.current(null)));
        assertThrows(ProtocolException.class,
                () -> codec.encode(new ProtocolFrame(2, new ClientState(true, 1L, "vein"))));
    }

    @Test
    void negotiatorRequiresVersionOneAndIntersectsTheGrant() {
        // The client's range 2..3 excludes version 1, so the refusal carries zero capabilities and
        // zero frame size.
        ServerHello refused = ProtocolNegotiator.negotiate(new ClientHello(2, 3, 0, 31L, "x"), 31L, 32000, "s");
        assertFalse(refused.accepted());
        assertEquals(0L, refused.negotiatedCapabilities());
        assertEquals(0, refused.maximumFrameSize());
        assertFalse(ProtocolNegotiator.negotiate(new ClientHello(0, 0, 0, 31L, "x"), 31L, 32000, "s").accepted());
        // Capabilities are ANDed, 0b10101 & 0b00111 = 0b00101. A client limit of 0 leaves the
        // server's 32000, 1000 wins as the smaller, and 50000 is cut to 32000.
        ServerHello noClientLimit = ProtocolNegotiator.negotiate(new ClientHello(1, 1, 0, 0b10101L, "x"),
                0b00111L, 32000, "server");
        assertTrue(noClientLimit.accepted());
        assertEquals(1, noClientLimit.version());
        assertEquals(0b00101L, noClientLimit.negotiatedCapabilities());
        assertEquals(32000, noClientLimit.maximumFrameSize());
        assertEquals(1000, ProtocolNegotiator.negotiate(new ClientHello(0, 5, 1000, 31L, "x"), 31L, 32000, "s")
                .maximumFrameSize());
        assertEquals(32000, ProtocolNegotiator.negotiate(new ClientHello(1, 2, 50000, 31L, "x"), 31L, 32000, "s")
                .maximumFrameSize());
    }

    private String assertRefused(byte[] frame) {
        // Returns the message so callers can check its wording.
        return assertThrows(ProtocolException.class, () -> codec.decode(frame)).getMessage();
    }

    private static byte[] withByte(byte[] bytes, int index, int value) {
        // Cloning leaves the shared STATE untouched for the other tests.
        byte[] copy = bytes.clone();
        copy[index] = (byte) value;
        return copy;
    }
}
