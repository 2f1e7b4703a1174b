/*
 * Holds the last configuration received from the server, plus an active flag that MibedexConfig's
 * getEffective methods check before choosing these values over the local ones. applyFromProtocol
 * unpacks a ConfigSnapshot into applyFromServer, which stores every value and sets the flag. clear
 * only drops the flag, so the stored values stay but are no longer read through MibedexConfig.
 */
package mibedex.config;

import mibedex.protocol.ConfigSnapshot;

import java.util.List;

/**
 * Client-side mirror of the configuration synced from the server.
 */
public final class ServerConfigMirror {

    /**
     * False until applyFromServer runs, and false again after clear. While it is false,
     * MibedexConfig's getEffective methods return local values instead of the ones below.
     */
    private static boolean active = false;

    /**
     * These defaults match MibedexConfig's local defaults.
     */
    private static boolean enabled = true;
    private static int maxBlocksPerOperation = 64;
    private static int maxVeinDepth = 64;
    private static int tunnelLength = 32;
    private static boolean requireTool = false;
    private static boolean respectHarvestLevel = false;
    private static boolean allowShapeless = true;
    private static boolean allowTunnel = true;
    private static boolean allowSquare = true;
    private static boolean allowStrip = true;
    private static boolean allowColumn = true;
    private static int squareSize = 3;

    private ServerConfigMirror() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void applyFromServer(boolean enabled, int maxBlocks, int maxDepth, int tunnelLen,
                                      boolean requireTool, boolean respectHarvestLevel,
                                      boolean allowShapeless, boolean allowTunnel, boolean allowSquare,
                                      boolean allowStrip, boolean allowColumn, int squareSize) {
        // Values are stored exactly as sent, with no clamping. From this point MibedexConfig's
        // effective getters return them.
        active = true;
        ServerConfigMirror.enabled = enabled;
        maxBlocksPerOperation = maxBlocks;
        maxVeinDepth = maxDepth;
        tunnelLength = tunnelLen;
        ServerConfigMirror.requireTool = requireTool;
        ServerConfigMirror.respectHarvestLevel = respectHarvestLevel;
        ServerConfigMirror.allowShapeless = allowShapeless;
        ServerConfigMirror.allowTunnel = allowTunnel;
        ServerConfigMirror.allowSquare = allowSquare;
        ServerConfigMirror.allowStrip = allowStrip;
        ServerConfigMirror.allowColumn = allowColumn;
        ServerConfigMirror.squareSize = squareSize;
    }

    public static void applyFromProtocol(ConfigSnapshot snapshot) {
        List<String> allowed = snapshot.allowedPatterns();
        // Tunnel is allowed when any pattern id starts with "tunnel_", while the other patterns
        // need an exact id, and "vein" maps to the shapeless setting. For example, a list of only
        // "vein" and some "tunnel_" ids yields shapeless and tunnel true, and square, strip and
        // column false.
        boolean allowTunnel = allowed.stream().anyMatch(id -> id.startsWith("tunnel_"));
        // Bit 0x2 of ruleFlags sets requireTool and bit 0x4 sets respectHarvestLevel; this call
        // reads no other bits.
        applyFromServer(
                snapshot.isEnabled(),
                snapshot.maximumBlocks(),
                snapshot.maximumVeinDepth(),
                snapshot.tunnelLength(),
                (snapshot.ruleFlags() & 0x2L) != 0,
                (snapshot.ruleFlags() & 0x4L) != 0,
                allowed.contains("vein"),
                allowTunnel,
                allowed.contains("square"),
                allowed.contains("strip"),
                allowed.contains("column"),
                snapshot.squareSize());
    }

    public static void clear() {
        // The stored values are left in place, and the next applyFromServer overwrites all of
        // them.
        active = false;
    }

    public static boolean enabled() {
        return enabled;
    }

    public static int maxBlocksPerOperation() {
        return maxBlocksPerOperation;
    }

    public static int maxVeinDepth() {
        return maxVeinDepth;
    }

    public static int tunnelLength() {
        return tunnelLength;
    }

    public static boolean requireTool() {
        return requireTool;
    }

    public static boolean respectHarvestLevel() {
        return respectHarvestLevel;
    }

    public static boolean allowShapeless() {
        return allowShapeless;
    }

    public static boolean allowTunnel() {
        return allowTunnel;
    }

    public static boolean allowSquare() {
        return allowSquare;
    }

    public static boolean allowStrip() {
        return allowStrip;
    }

    public static boolean allowColumn() {
        return allowColumn;
    }

    public static int squareSize() {
        return squareSize;
    }
}
