package mibedex.protocol;

/**
 * A refused hello carries version 0, frame size 0 and no capabilities.
 */
public record ServerHello(
        boolean accepted,
        int version,
        int maximumFrameSize,
        long negotiatedCapabilities,
        String endpointBuild
) implements ProtocolMessage {
    @Override
    public MessageType type() {
        return MessageType.SERVER_HELLO;
    }
}
