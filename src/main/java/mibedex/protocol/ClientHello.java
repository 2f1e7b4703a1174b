package mibedex.protocol;

/**
 * maximumFrameSize 0 means the client sets no frame limit of its own.
 */
public record ClientHello(
        int minimumVersion,
        int maximumVersion,
        int maximumFrameSize,
        long requestedCapabilities,
        String clientBuild
) implements ProtocolMessage {
    @Override
    public MessageType type() {
        return MessageType.CLIENT_HELLO;
    }
}
