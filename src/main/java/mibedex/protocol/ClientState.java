/*
 * Carries an active flag, a u32 config revision and a pattern id.
 */
package mibedex.protocol;

public record ClientState(boolean active, long configRevision, String patternId) implements ProtocolMessage {
    @Override
    public MessageType type() {
        return MessageType.CLIENT_STATE;
    }
}
