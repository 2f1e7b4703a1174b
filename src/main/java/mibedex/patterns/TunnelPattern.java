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
 * Tunnel pattern that mines blocks in a tunnel shape.
 * Center of the tunnel is at the clicked position and the tunnel extends
 * forward based on player view.
 * Uses the configured tunnel length unless a length is given.
 */
public class TunnelPattern implements MiningPattern {
    private final int width;
    private final int height;
    private final int length;

    public TunnelPattern() {
        // -1 (any length of 0 or less) means the configured tunnel length is read at mining time.
        this(1, 1, -1);
    }

    public TunnelPattern(int width, int height) {
        this(width, height, -1);
    }

    public TunnelPattern(int width, int height, int length) {
        this.width = width;
        this.height = height;
        this.length = length;
    }

    @Override
    public String getName() {
        if (width == 1 && height == 1) {
            return "Small Tunnel";
        } else if (width == 3 && height == 3) {
            // With no fixed length, the name shows the config value at call time.
            return String.format("Large Tunnel (%d)", length > 0 ? length : MibedexConfig.getEffectiveTunnelLength());
        } else {
            return String.format("Tunnel %dx%d", width, height);
        }
    }

    @Override
    public String getSyncId() {
        // Config-driven tunnels carry -1 in the id, so "tunnel_3_3_-1" and "tunnel_3_3_16" stay
        // distinct even when they mine the same blocks.
        return "tunnel_" + width + "_" + height + "_" + length;
    }

    @Override
    public Set<class_2338> getBlocksToMine(class_1937 level, class_1657 player, class_3965 hitResult, int maxBlocks) {
        Set<class_2338> blocks = new HashSet<>();
        class_2338 startPos = hitResult.method_17777();
        // The start is never checked for emptiness. Its state is still the hardness reference, and
        // the clicked block is added only if it passes like any other cell.
        class_2680 startState = level.method_8320(startPos);
        class_2350 face = hitResult.method_17780();

        // Determine direction of the tunnel based on player view
        class_2350 forward = getForwardDirection(player, face);
        if (forward == null) {
            return blocks;
        }

        // Get length from config or use provided length, capped by the block limit
        int tunnelLength = this.length > 0 ? this.length : MibedexConfig.getEffectiveTunnelLength();
        // Width and height must be positive, because a zero product throws ArithmeticException.
        // Example: 3x3 with maxBlocks 64 allows at most 7 slices (63 blocks).
        int length = Math.min(tunnelLength, maxBlocks / (width * height));

        // Get two directions perpendicular to forward and each other
        class_2350[] crossSectionDirs = getCrossSectionDirections(forward);
        class_2350 right = crossSectionDirs[0];  // horizontal axis
        // For vertical forward directions this axis is field_11043, so height then spans a
        // horizontal direction.
        class_2350 up = crossSectionDirs[1];     // second cross-section axis

        // Mine in the forward direction for the specified length
        for (int i = 0; i < length && blocks.size() < maxBlocks; i++) {
            // Calculate position along the tunnel
            class_2338 tunnelStart = startPos.method_10079(forward, i);
            
            // Mine the width × height area at this position
            int widthOffset = -(width - 1) / 2; // Center the width
            // The minus applies before the division. Width 3 gives -1, so offsets run -1..1. Width
            // 4 gives -3/2 = -1, so offsets run -1..2 and the extra column falls on the positive
            // side.
            int heightOffset = -(height - 1) / 2; // Center the height
            
            for (int w = 0; w < width && blocks.size() < maxBlocks; w++) {
                for (int h = 0; h < height && blocks.size() < maxBlocks; h++) {
                    // Calculate the actual position considering direction
                    class_2338 pos = tunnelStart;
                    
                    // Offset right/left from the center line
                    if (width > 1) {
                        pos = tunnelStart.method_10079(right, widthOffset + w);
                    }
                    
                    // Offset up/down from the center line
                    if (height > 1) {
                        pos = pos.method_10079(up, heightOffset + h);
                    }
                    
                    class_2680 state = level.method_8320(pos);

                    // Check if we can mine this block
                    if (!state.method_26215() && canMineBlock(level, player, pos, state) &&
                            canMineByHardness(level, state, pos, startState, startPos)) {
                        blocks.add(pos);
                    }
                }
            }
        }

        return blocks;
    }

    /**
     * Determines the direction to mine forward based on player view.
     */
    private class_2350 getForwardDirection(class_1657 player, class_2350 face) {
        // Get player's look direction
        class_243 lookVec = player.method_5720();
        
        // Convert to nearest axis-aligned direction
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
     * Returns the two directions that lie perpendicular to the forward direction
     * and each other, forming the plane of the tunnel cross-section.
     */
    private class_2350[] getCrossSectionDirections(class_2350 forward) {
        // Get the two directions perpendicular to forward
        return switch (forward) {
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
