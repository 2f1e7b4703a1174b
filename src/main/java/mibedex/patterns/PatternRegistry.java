package mibedex.patterns;

import mibedex.config.MibedexConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * All mining patterns in cycling order, and the client's current selection, kept by sync id.
 */
public final class PatternRegistry {
    private static final MiningPattern VEIN = new VeinPattern();
    private static final MiningPattern SMALL_TUNNEL = new TunnelPattern();
    private static final MiningPattern LARGE_TUNNEL = new TunnelPattern(3, 3);
    private static final MiningPattern SQUARE = new SquarePattern();
    private static final MiningPattern STRIP = new StripPattern();
    private static final MiningPattern COLUMN = new ColumnPattern();

    private static String currentPatternId = VEIN.getSyncId();

    private PatternRegistry() {
    }

    /** The patterns whose switch is on, in cycling order: the server's while the client mirrors it. */
    public static List<MiningPattern> getAvailablePatterns() {
        return patternsAllowed(MibedexConfig.getEffectiveAllowShapeless(), MibedexConfig.getEffectiveAllowTunnel(),
                MibedexConfig.getEffectiveAllowSquare(), MibedexConfig.getEffectiveAllowStrip(),
                MibedexConfig.getEffectiveAllowColumn());
    }

    /**
     * The patterns the server's own config allows. A client in the same JVM (single player) may still
     * mirror older values, which must not reach the server's snapshot.
     */
    public static List<MiningPattern> getServerPatterns() {
        return patternsAllowed(MibedexConfig.allowShapeless, MibedexConfig.allowTunnel, MibedexConfig.allowSquare,
                MibedexConfig.allowStrip, MibedexConfig.allowColumn);
    }

    /** The pattern the server allows with this sync id, or null when none is. */
    public static MiningPattern resolvePatternForServer(String syncId) {
        return find(getServerPatterns(), syncId);
    }

    /** Null when the current pattern is not available. */
    public static MiningPattern getCurrentPattern() {
        return find(getAvailablePatterns(), currentPatternId);
    }

    public static String getCurrentPatternSyncId() {
        return currentPatternId;
    }

    public static void cyclePattern() {
        cycle(1);
    }

    public static void cyclePatternBackward() {
        cycle(-1);
    }

    /** A current pattern that is no longer available becomes the first available one. */
    public static void clampPatternToAvailable() {
        List<MiningPattern> available = getAvailablePatterns();
        if (!available.isEmpty() && getCurrentPattern() == null) {
            currentPatternId = available.get(0).getSyncId();
        }
    }

    private static List<MiningPattern> patternsAllowed(boolean vein, boolean tunnel, boolean square, boolean strip,
            boolean column) {
        List<MiningPattern> patterns = new ArrayList<>();
        if (vein) {
            patterns.add(VEIN);
        }
        if (tunnel) {
            patterns.add(SMALL_TUNNEL);
            patterns.add(LARGE_TUNNEL);
        }
        if (square) {
            patterns.add(SQUARE);
        }
        if (strip) {
            patterns.add(STRIP);
        }
        if (column) {
            patterns.add(COLUMN);
        }
        return patterns;
    }

    private static MiningPattern find(List<MiningPattern> patterns, String syncId) {
        for (MiningPattern pattern : patterns) {
            if (pattern.getSyncId().equals(syncId)) {
                return pattern;
            }
        }
        return null;
    }

    /** Steps through the available patterns, wrapping round; an unavailable current one restarts at the first. */
    private static void cycle(int step) {
        List<MiningPattern> available = getAvailablePatterns();
        if (available.isEmpty()) {
            return;
        }
        int index = available.indexOf(getCurrentPattern());
        int next = index < 0 ? 0 : Math.floorMod(index + step, available.size());
        currentPatternId = available.get(next).getSyncId();
    }
}
