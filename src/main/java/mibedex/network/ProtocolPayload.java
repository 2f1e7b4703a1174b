/*
 * Wraps one encoded frame as the payload on the mibedex:protocol channel. Bytes are copied on the
 * way in and on the way out, so a payload's frame stays fixed after construction. STREAM_CODEC
 * writes the frame and reads every remaining readable byte back as a frame, checking the size
 * limit when reading and again in the constructor.
 */
package mibedex.network;

import mibedex.protocol.ProtocolCodec;

import java.util.Arrays;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Opaque Mibedex-owned Fabric transport wrapper; codec and semantics live separately. */
public final class ProtocolPayload implements class_8710 {
    /**
     * Channel id shared by client and server for every Mibedex frame.
     */
    public static final class_8710.class_9154<ProtocolPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60654("mibedex:protocol"));
    /**
     * Pairs the private write and read below; read takes the frame length from the bytes left
     * readable in the buffer.
     */
    public static final class_9139<class_2540, ProtocolPayload> STREAM_CODEC =
            class_9139.method_56437(ProtocolPayload::write, ProtocolPayload::read);

    private final byte[] frame;

    public ProtocolPayload(byte[] frame) {
        // Null and anything above MAX_FRAME_BYTES are rejected, while an empty array is allowed.
        if (frame == null || frame.length > ProtocolCodec.MAX_FRAME_BYTES) {
            throw new IllegalArgumentException("Invalid Mibedex protocol frame");
        }
        // The copy keeps the caller's array and this payload independent.
        this.frame = Arrays.copyOf(frame, frame.length);
    }

    public byte[] frame() {
        return Arrays.copyOf(frame, frame.length);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static void write(class_2540 buffer, ProtocolPayload payload) {
        buffer.method_52983(payload.frame);
    }

    private static ProtocolPayload read(class_2540 buffer) {
        int length = buffer.readableBytes();
        // This check runs before allocation, so an oversized buffer fails without creating the
        // array.
        if (length > ProtocolCodec.MAX_FRAME_BYTES) {
            throw new IllegalArgumentException("Mibedex protocol frame exceeds 32000 bytes");
        }
        byte[] frame = new byte[length];
        buffer.method_52979(frame);
        return new ProtocolPayload(frame);
    }
}
