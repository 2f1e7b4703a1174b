/*
 * Pairs a message with a version; current() stamps the only version ProtocolCodec accepts.
 */
package mibedex.protocol;

public record ProtocolFrame(int version, ProtocolMessage message) {
    public static final int CURRENT_VERSION = 1;

    public static ProtocolFrame current(ProtocolMessage message) {
        return new ProtocolFrame(CURRENT_VERSION, message);
    }
}
