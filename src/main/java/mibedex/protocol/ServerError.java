package mibedex.protocol;

/**
 * relatedType is the MessageType id the error refers to, or 0 when none could be read.
 */
public record ServerError(int code, int relatedType, boolean fatal, String displayText) implements ProtocolMessage {
    @Override
    public MessageType type() {
        return MessageType.SERVER_ERROR;
    }
}
