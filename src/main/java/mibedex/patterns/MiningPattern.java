package mibedex.patterns;

import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Base interface for all mining patterns.
 */
public interface MiningPattern {
    
    /**
     * Gets the display name of this pattern.
     */
    String getName();
    
    /**
     * Gets the identifier used to sync this pattern.
     */
    String getSyncId();
    
    /**
     * Gets all block positions that should be mined for this pattern.
     * 
     * @param level The world
     * @param player The player performing the mining
     * @param hitResult The block hit result from the player's crosshair
     * @param maxBlocks Maximum number of blocks to return
     * @return Set of block positions to mine
     */
    Set<class_2338> getBlocksToMine(class_1937 level, class_1657 player, class_3965 hitResult, int maxBlocks);
    
    /**
     * Default implementation for hardness checking.
     */
    default boolean canMineByHardness(class_1937 level, class_2680 blockState, class_2338 blockPos, 
                                    class_2680 startState, class_2338 startPos) {
        // Empty states and negative hardness are rejected before the tolerance comparison below.
        if (blockState.method_26215() || blockState.method_26214(level, blockPos) < 0.0F) {
            return false;
        }
        
        // A block passes only if it is at most 0.1 harder than the start block. For example, a
        // start hardness of 1.5 admits up to 1.6. The start's own hardness is not checked against
        // zero here.
        float startHardness = startState.method_26214(level, startPos);
        float blockHardness = blockState.method_26214(level, blockPos);
        
        // Allow blocks no harder than the start block, with a small tolerance
        return blockHardness <= startHardness + 0.1F;
    }
}
