package mibedex.protocol;

/**
 * Ids start at 1; 0 is reserved for "no type could be read".
 */
public enum MessageType {
    CLIENT_HELLO(1),
    SERVER_HELLO(2),
    CONFIG_SNAPSHOT(3),
    CLIENT_STATE(4),
    SERVER_ERROR(5);

    private final int id;

    MessageType(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }
}
