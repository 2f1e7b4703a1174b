package mibedex.protocol;

/**
 * Capability bits 0x1..0x10 (31 in all) are exchanged in the hello; only mining is named.
 */
public final class Capabilities {
    public static final long MINING = 0x1L;

    private Capabilities() {
    }

    public static boolean supportsMining(long capabilities) {
        return (capabilities & MINING) != 0;
    }
}
