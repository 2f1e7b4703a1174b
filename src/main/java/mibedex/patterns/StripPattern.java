package mibedex.patterns;

import mibedex.config.MibedexConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Strip pattern that mines a 1x2 area starting at the clicked position.
 * The depth of the mining is determined by the tunnel length setting.
 * The pattern mines in the direction the player is looking; the second block
 * of each slice lies on the negative side of the height axis.
 */
public class StripPattern implements MiningPattern {
    // Area dimensions (width x height)
    private static final int WIDTH = 1;  // Standard width
    /**
     * Each slice holds HEIGHT blocks: the clicked row plus HEIGHT - 1 steps against the height
     * axis.
     */
    private static final int HEIGHT = 2; // Standard height

    @Override
    public String getName() {
        return "Strip";
    }

    @Override
    public String getSyncId() {
        return "strip";
    }

    @Override
    public Set<class_2338> getBlocksToMine(class_1937 level, class_1657 player, class_3965 hitResult, int maxBlocks) {
        Set<class_2338> blocks = new HashSet<>();
        class_2338 startPos = hitResult.method_17777();
        class_2680 startState = level.method_8320(startPos);

        // Determine the "forward" direction (the direction the player is facing)
        class_2350 forward = getForwardDirection(player);
        // An empty start state yields nothing. Forward comes from the look vector alone; the
        // clicked face is not consulted.
        if (forward == null || startState.method_26215()) {
            return blocks;
        }

        // Get the tunnel length from config, capped by the block limit
        int tunnelLength = MibedexConfig.getEffectiveTunnelLength();
        // Halving maxBlocks lets every slice fit whole. maxBlocks 9 allows at most 4 slices (8
        // blocks), and maxBlocks 1 gives length 0, so nothing is mined.
        int length = Math.min(tunnelLength, maxBlocks / 2);

        // Determine the cross-section directions (perpendicular to forward)
        class_2350[] crossSectionDirs = getCrossSectionDirections(forward);
        // For forward field_11036 or field_11033 this axis is field_11043, so the second block of
        // each slice then lies horizontally.
        class_2350 up = crossSectionDirs[1]; // Second axis is used for height

        // Mine in the forward direction for the specified length
        for (int i = 0; i < length && blocks.size() < maxBlocks; i++) {
            // Calculate position along the strip
            class_2338 tunnelStart = startPos.method_10079(forward, i);
            
            // h = 0 is the row of the clicked block; h = 1 is one step along the negative height
            // axis.
            for (int h = 0; h < HEIGHT && blocks.size() < maxBlocks; h++) {
                // Step from the clicked row along the negative height axis
                class_2338 pos = tunnelStart.method_10079(up, -h);
                class_2680 state = level.method_8320(pos);

                // Check if we can mine this block
                if (!state.method_26215() && canMineBlock(level, player, pos, state) &&
                    canMineByHardness(level, state, pos, startState, startPos)) {
                    blocks.add(pos);
                }
            }
        }

        return blocks;
    }

    /**
     * Gets the direction the player is facing (where they're looking).
     */
    private class_2350 getForwardDirection(class_1657 player) {
        // Get the player's look direction
        class_243 lookVec = player.method_5720();
        
        // Find the closest axis-aligned direction
        double maxDot = -1;
        // The comparison is strict, so on a tie the direction that comes first in values() wins.
        class_2350 bestDir = null;
        
        for (class_2350 dir : class_2350.values()) {
            class_243 dirVec = new class_243(dir.method_10148(), dir.method_10164(), dir.method_10165());
            double dot = lookVec.method_1026(dirVec);
            if (dot > maxDot) {
                maxDot = dot;
                bestDir = dir;
            }
        }
        
        return bestDir;
    }
    
    /**
     * Returns the two directions that lie perpendicular to the forward direction.
     */
    private class_2350[] getCrossSectionDirections(class_2350 forward) {
        // Get the two directions perpendicular to forward
        return switch (forward) {
            // Must stay in step with TunnelPattern's table so both patterns orient their slices
            // the same way.
            case field_11043, field_11035 -> new class_2350[]{class_2350.field_11034, class_2350.field_11036};
            case field_11034, field_11039 -> new class_2350[]{class_2350.field_11043, class_2350.field_11036};
            case field_11036, field_11033 -> new class_2350[]{class_2350.field_11034, class_2350.field_11043};
            default -> throw new IllegalStateException("Unexpected forward: " + forward);
        };
    }

    private boolean canMineBlock(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        // Basic checks for block mining
        if (state.method_26215()) {
            return false;
        }

        float hardness = state.method_26214(level, pos);
        return hardness >= 0.0F;
    }
}
