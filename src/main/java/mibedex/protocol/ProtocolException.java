package mibedex.protocol;

/**
 * Thrown when a frame cannot be encoded or decoded; the message says what was wrong.
 */
public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }
}
