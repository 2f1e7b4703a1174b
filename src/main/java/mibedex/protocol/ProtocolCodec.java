/*
 * Turns ProtocolFrame values into bytes and back. encode prepends the type id to
 * encodeAfterDiscriminator's output, and decode splits that byte off for decodeAfterDiscriminator,
 * so a transport carrying the type separately can call the halves directly. Each field goes
 * through matching put/get helpers with the same limit on both sides. Any range, length, UTF-8,
 * truncation or trailing-byte failure becomes a ProtocolException. The class keeps no mutable
 * state.
 */
package mibedex.protocol;

import mibedex.network.UltimineStatePacket;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frame layout: type id (u8), protocol version (u8), then the message fields in record order.
 * Integers are big-endian. A string is a u16 count of UTF-8 bytes followed by the bytes; its limit
 * counts characters. The pattern list is a u8 count followed by the strings. Encode checks every
 * limit and range that decode checks, so whatever encodes also decodes.
 */
public final class ProtocolCodec {
    /**
     * The limit counts the type byte: the encoder buffers at most 31999 bytes after it, and the
     * decoder rejects a longer rest, so both stop at 32000 in total.
     */
    public static final int MAX_FRAME_BYTES = 32000;
    private static final int MAX_BUILD_LEN = 64;
    private static final int MAX_ERROR_TEXT_LEN = 256;
    private static final int MAX_PATTERNS = 32;
    /**
     * These are upper bounds for checkRange. NON_NEGATIVE_INT caps 4-byte int fields at
     * Integer.MAX_VALUE, so the (int) casts in decode never produce a negative value.
     */
    private static final long U8 = 0xFFL;
    private static final long U16 = 0xFFFFL;
    private static final long U32 = 0xFFFF_FFFFL;
    private static final long NON_NEGATIVE_INT = Integer.MAX_VALUE;

    /**
     * All validation happens in encodeAfterDiscriminator, so a bad frame throws before this array
     * is built.
     */
    public byte[] encode(ProtocolFrame frame) throws ProtocolException {
        byte[] rest = encodeAfterDiscriminator(frame);
        byte[] bytes = new byte[rest.length + 1];
        bytes[0] = (byte) frame.message().type().id();
        System.arraycopy(rest, 0, bytes, 1, rest.length);
        return bytes;
    }

    /**
     * Encodes everything after the type byte: the version and the message fields.
     */
    public byte[] encodeAfterDiscriminator(ProtocolFrame frame) throws ProtocolException {
        if (frame == null || frame.message() == null) {
            throw new ProtocolException("frame or message is null");
        }
        if (frame.version() != ProtocolFrame.CURRENT_VERSION) {
            throw new ProtocolException("unsupported protocol version " + frame.version());
        }
        // The capacity leaves one byte for the type id that encode prepends. Overrunning it raises
        // BufferOverflowException, which is rethrown as ProtocolException below.
        ByteBuffer out = ByteBuffer.allocate(MAX_FRAME_BYTES - 1);
        try {
            out.put((byte) frame.version());
            ProtocolMessage message = frame.message();
            if (message instanceof ClientHello hello) {
                // A ClientHello whose build is "a" takes 1 version + 1 + 1 + 4 + 8 + 2 + 1 = 18
                // bytes after the type byte.
                putUnsigned(out, hello.minimumVersion(), 1, U8, "minimum version");
                putUnsigned(out, hello.maximumVersion(), 1, U8, "maximum version");
                putUnsigned(out, hello.maximumFrameSize(), 4, NON_NEGATIVE_INT, "maximum frame size");
                // Capabilities are written as a raw signed long with no range check, so every
                // 64-bit value round-trips.
                out.putLong(hello.requestedCapabilities());
                putString(out, hello.clientBuild(), MAX_BUILD_LEN, "client build");
            } else if (message instanceof ServerHello hello) {
                putBoolean(out, hello.accepted());
                putUnsigned(out, hello.version(), 1, U8, "version");
                putUnsigned(out, hello.maximumFrameSize(), 4, NON_NEGATIVE_INT, "maximum frame size");
                out.putLong(hello.negotiatedCapabilities());
                putString(out, hello.endpointBuild(), MAX_BUILD_LEN, "endpoint build");
            } else if (message instanceof ConfigSnapshot config) {
                // The revision is held in a long but written in 4 bytes, so 0..0xFFFFFFFF is
                // accepted and anything negative or larger throws.
                putUnsigned(out, config.revision(), 4, U32, "config revision");
                out.putLong(config.ruleFlags());
                putUnsigned(out, config.maximumBlocks(), 4, NON_NEGATIVE_INT, "maximum blocks");
                putUnsigned(out, config.maximumVeinDepth(), 4, NON_NEGATIVE_INT, "maximum vein depth");
                putUnsigned(out, config.tunnelLength(), 4, NON_NEGATIVE_INT, "tunnel length");
                putUnsigned(out, config.squareSize(), 4, NON_NEGATIVE_INT, "square size");
                List<String> patterns = config.allowedPatterns();
                // The null check must come first, or the size() call below would throw
                // NullPointerException instead of ProtocolException.
                if (patterns == null) {
                    throw new ProtocolException("allowed patterns is null");
                }
                // The count goes in one byte but is capped at 32, matching getPatterns; a list of
                // 33 throws even though a byte could hold 255.
                putUnsigned(out, patterns.size(), 1, MAX_PATTERNS, "allowed pattern count");
                for (String pattern : patterns) {
                    putString(out, pattern, UltimineStatePacket.MAX_PATTERN_ID_LEN, "pattern id");
                }
            } else if (message instanceof ClientState state) {
                putBoolean(out, state.active());
                putUnsigned(out, state.configRevision(), 4, U32, "config revision");
                putString(out, state.patternId(), UltimineStatePacket.MAX_PATTERN_ID_LEN, "pattern id");
            } else if (message instanceof ServerError error) {
                // The error code may use the full 0..65535 and the related type 0..255.
                putUnsigned(out, error.code(), 2, U16, "error code");
                putUnsigned(out, error.relatedType(), 1, U8, "related type");
                putBoolean(out, error.fatal());
                putString(out, error.displayText(), MAX_ERROR_TEXT_LEN, "error text");
            }
        } catch (BufferOverflowException tooLong) {
            throw new ProtocolException("frame exceeds " + MAX_FRAME_BYTES + " bytes");
        }
        // Only the bytes written are returned, not the whole 31999-byte backing array.
        return Arrays.copyOf(out.array(), out.position());
    }

    public ProtocolFrame decode(byte[] bytes) throws ProtocolException {
        // An empty array has no type byte to read.
        if (bytes == null || bytes.length == 0) {
            throw new ProtocolException("empty frame");
        }
        // Masking reads the type as 0..255, so the byte 0x85 becomes 133 rather than -123, and it
        // then fails as an unknown type.
        return decodeAfterDiscriminator(bytes[0] & 0xFF, Arrays.copyOfRange(bytes, 1, bytes.length));
    }

    /**
     * Decodes the bytes that follow the type byte; the whole of rest must be consumed.
     */
    public ProtocolFrame decodeAfterDiscriminator(int type, byte[] rest) throws ProtocolException {
        if (rest == null) {
            throw new ProtocolException("frame body is null");
        }
        // The same 32000-byte total that encode keeps is checked here before any parsing.
        if (rest.length + 1 > MAX_FRAME_BYTES) {
            throw new ProtocolException("frame of " + (rest.length + 1) + " bytes exceeds " + MAX_FRAME_BYTES);
        }
        MessageType messageType = null;
        // Type 0 never matches, because every id is at least 1.
        for (MessageType candidate : MessageType.values()) {
            if (candidate.id() == type) {
                messageType = candidate;
            }
        }
        if (messageType == null) {
            throw new ProtocolException("unknown message type " + type);
        }
        ByteBuffer in = ByteBuffer.wrap(rest);
        try {
            // An empty rest underflows on this first read and is reported as a truncated frame.
            int version = in.get() & 0xFF;
            if (version != ProtocolFrame.CURRENT_VERSION) {
                throw new ProtocolException("unsupported protocol version " + version);
            }
            // Java evaluates constructor arguments left to right, which is what reads the fields
            // in wire order; reordering the arguments would misparse the frame.
            ProtocolMessage message = switch (messageType) {
                case CLIENT_HELLO -> new ClientHello(
                        (int) getUnsigned(in, 1, U8, "minimum version"),
                        (int) getUnsigned(in, 1, U8, "maximum version"),
                        (int) getUnsigned(in, 4, NON_NEGATIVE_INT, "maximum frame size"),
                        in.getLong(),
                        getString(in, MAX_BUILD_LEN, "client build"));
                case SERVER_HELLO -> new ServerHello(
                        getBoolean(in),
                        (int) getUnsigned(in, 1, U8, "version"),
                        (int) getUnsigned(in, 4, NON_NEGATIVE_INT, "maximum frame size"),
                        in.getLong(),
                        getString(in, MAX_BUILD_LEN, "endpoint build"));
                case CONFIG_SNAPSHOT -> new ConfigSnapshot(
                        getUnsigned(in, 4, U32, "config revision"),
                        in.getLong(),
                        (int) getUnsigned(in, 4, NON_NEGATIVE_INT, "maximum blocks"),
                        (int) getUnsigned(in, 4, NON_NEGATIVE_INT, "maximum vein depth"),
                        (int) getUnsigned(in, 4, NON_NEGATIVE_INT, "tunnel length"),
                        (int) getUnsigned(in, 4, NON_NEGATIVE_INT, "square size"),
                        getPatterns(in));
                case CLIENT_STATE -> new ClientState(
                        getBoolean(in),
                        getUnsigned(in, 4, U32, "config revision"),
                        getString(in, UltimineStatePacket.MAX_PATTERN_ID_LEN, "pattern id"));
                case SERVER_ERROR -> new ServerError(
                        (int) getUnsigned(in, 2, U16, "error code"),
                        (int) getUnsigned(in, 1, U8, "related type"),
                        getBoolean(in),
                        getString(in, MAX_ERROR_TEXT_LEN, "error text"));
            };
            // Leftover bytes are rejected, so a byte array decodes to exactly one message or
            // fails.
            if (in.hasRemaining()) {
                throw new ProtocolException(in.remaining() + " bytes left over after " + messageType);
            }
            return new ProtocolFrame(version, message);
        } catch (BufferUnderflowException truncated) {
            throw new ProtocolException("truncated " + messageType + " frame");
        }
    }

    private static List<String> getPatterns(ByteBuffer in) throws ProtocolException {
        // A count above 32 throws before any string is read.
        int count = (int) getUnsigned(in, 1, MAX_PATTERNS, "allowed pattern count");
        List<String> patterns = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            patterns.add(getString(in, UltimineStatePacket.MAX_PATTERN_ID_LEN, "pattern id"));
        }
        // The result is unmodifiable; getString never returns null, so List.copyOf cannot reject
        // an element.
        return List.copyOf(patterns);
    }

    private static void putUnsigned(ByteBuffer out, long value, int bytes, long max, String field)
            throws ProtocolException {
        checkRange(value, max, field);
        // Writes the most significant byte first. For example, 300 in 2 bytes writes 0x01 at shift
        // 8, then 0x2C at shift 0. checkRange has already ensured no bits lie above the width.
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.put((byte) (value >>> shift));
        }
    }

    private static long getUnsigned(ByteBuffer in, int bytes, long max, String field) throws ProtocolException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            // Masking with 0xFF stops bytes of 0x80 or above from sign-extending. Reading 0x01
            // then 0x2C gives (1 << 8) | 44 = 300, and 4 bytes top out at 0xFFFFFFFF, which a long
            // holds without going negative.
            value = value << 8 | (in.get() & 0xFF);
        }
        return checkRange(value, max, field);
    }

    private static long checkRange(long value, long max, String field) throws ProtocolException {
        // The negative test only matters when encoding, because a decoded value is never below
        // zero.
        if (value < 0 || value > max) {
            throw new ProtocolException(field + " " + value + " is outside 0.." + max);
        }
        return value;
    }

    private static void putBoolean(ByteBuffer out, boolean value) {
        out.put((byte) (value ? 1 : 0));
    }

    private static boolean getBoolean(ByteBuffer in) throws ProtocolException {
        byte value = in.get();
        // Accepting only 0 and 1 gives each boolean a single encoding.
        if (value != 0 && value != 1) {
            throw new ProtocolException("boolean byte " + value + " is neither 0 nor 1");
        }
        return value == 1;
    }

    /**
     * A character takes at most 3 UTF-8 bytes, so the byte count is capped at three times the limit.
     */
    private static void putString(ByteBuffer out, String value, int limit, String field) throws ProtocolException {
        if (value == null) {
            throw new ProtocolException(field + " is null");
        }
        // length() counts UTF-16 units, so a surrogate pair counts as two characters.
        if (value.length() > limit) {
            throw new ProtocolException(field + " is longer than " + limit + " characters");
        }
        ByteBuffer utf8;
        try {
            // A fresh encoder reports an unpaired surrogate as an error instead of replacing it.
            utf8 = StandardCharsets.UTF_8.newEncoder().encode(CharBuffer.wrap(value));
        } catch (CharacterCodingException invalid) {
            throw new ProtocolException(field + " is not valid Unicode");
        }
        // With the 256-character error text, up to 768 bytes are allowed, well inside the u16
        // prefix. A string that passed the character check cannot exceed this.
        putUnsigned(out, utf8.remaining(), 2, limit * 3L, field + " length");
        out.put(utf8);
    }

    private static String getString(ByteBuffer in, int limit, String field) throws ProtocolException {
        // The prefix is range-checked before allocation, so no array larger than limit × 3 bytes
        // is ever created.
        byte[] utf8 = new byte[(int) getUnsigned(in, 2, limit * 3L, field + " length")];
        // If fewer bytes remain than the prefix promises, this read underflows and the frame is
        // reported as truncated.
        in.get(utf8);
        String value;
        try {
            // A fresh decoder reports malformed bytes as an error instead of substituting
            // replacement characters.
            value = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(utf8)).toString();
        } catch (CharacterCodingException invalid) {
            throw new ProtocolException(field + " is not valid UTF-8");
        }
        // The byte cap alone is not enough: with the 64-character build limit, 192 ASCII bytes
        // pass the length check but decode to 192 characters and are rejected here.
        if (value.length() > limit) {
            throw new ProtocolException(field + " is longer than " + limit + " characters");
        }
        return value;
    }
}
