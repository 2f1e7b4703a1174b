package mibedex.handlers;

import mibedex.patterns.MiningPattern;
import mibedex.patterns.PatternRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;

/**
 * Server-side data storage for tracking players' Ultimine activation states
 * and their selected mining patterns (multiplayer support).
 */
public class UltimineServerData {
    /**
     * Entries last until removePlayer; a player with no entry counts as inactive.
     */
    private static final Map<UUID, Boolean> activeStates = new HashMap<>();
    private static final Map<UUID, String> patternSyncIds = new HashMap<>();
    private static final String DEFAULT_PATTERN_ID = "vein";

    public static void setActive(UUID playerId, boolean active) {
        activeStates.put(playerId, active);
    }

    public static boolean isActive(UUID playerId) {
        return activeStates.getOrDefault(playerId, false);
    }

    /** Stores the player's pattern sync id; null or empty ids are ignored. */
    public static void setPatternSyncId(UUID playerId, String syncId) {
        // Ignoring empty ids keeps the previous selection in place.
        if (syncId != null && !syncId.isEmpty()) {
            patternSyncIds.put(playerId, syncId);
        }
    }

    /** Returns the current pattern sync id for the player, defaulting to vein. */
    public static String getPatternSyncId(UUID playerId) {
        // "vein" is used when the player never sent an id or was removed.
        return patternSyncIds.getOrDefault(playerId, DEFAULT_PATTERN_ID);
    }

    /** Resolves the player's equipped pattern id (defaulting to vein) via the pattern registry. */
    public static MiningPattern getMiningPattern(class_1657 player) {
        UUID playerId = player.method_5667();
        String syncId = getPatternSyncId(playerId);
        // Resolved again on every call; a null result makes planOperation skip the operation.
        return PatternRegistry.resolvePatternForServer(syncId);
    }

    /**
     * Both maps are cleared, so a rejoining player starts inactive with the default pattern.
     */
    public static void removePlayer(UUID playerId) {
        activeStates.remove(playerId);
        patternSyncIds.remove(playerId);
    }
}
