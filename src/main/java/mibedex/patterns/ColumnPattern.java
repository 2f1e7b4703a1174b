/*
 * Collects a straight run of positions above and below the targeted block that share its block
 * type, so they can be mined together. getBlocksToMine checks the start, adds it, then runs
 * collectColumn once toward field_11036 and once toward field_11033. Both runs fill one shared
 * set, so maxBlocks caps the whole column, and the first run can use up the limit before the
 * second one starts.
 */
package mibedex.patterns;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Simple column pattern that mines blocks in a vertical line.
 */
public class ColumnPattern implements MiningPattern {

    @Override
    public String getName() {
        return "Column";
    }

    @Override
    public String getSyncId() {
        return "column";
    }

    @Override
    public Set<class_2338> getBlocksToMine(class_1937 level, class_1657 player, class_3965 hitResult, int maxBlocks) {
        Set<class_2338> blocks = new HashSet<>();
        class_2338 startPos = hitResult.method_17777();
        class_2680 targetState = level.method_8320(startPos);
        
        // Returns an empty set, not null, when the start state passes method_26215 or has negative
        // hardness.
        if (targetState.method_26215() || !canMineBlock(level, player, startPos, targetState)) {
            return blocks;
        }

        // Add the starting block
        blocks.add(startPos);

        // Collect blocks upward
        collectColumn(level, player, startPos, targetState, class_2350.field_11036, blocks, maxBlocks);
        
        // Collect blocks downward
        collectColumn(level, player, startPos, targetState, class_2350.field_11033, blocks, maxBlocks);

        // The start is added before any limit check, so with maxBlocks of 0 or less the set still
        // holds that one position.
        return blocks;
    }

    private void collectColumn(class_1937 level, class_1657 player, class_2338 startPos, class_2680 targetState, 
                              class_2350 direction, Set<class_2338> blocks, int maxBlocks) {
        class_2338 pos = startPos;
        
        // Each run ends at the first position that is a different block, passes method_26215, or
        // has negative hardness, so a column never skips a gap. With maxBlocks 3, the first run
        // can add up to 2 positions, leaving none for the second run.
        while (blocks.size() < maxBlocks) {
            pos = pos.method_10093(direction);
            class_2680 state = level.method_8320(pos);
            
            // Stop if we hit a different block type or can't mine this block
            if (state.method_26215() || state.method_26204() != targetState.method_26204() || !canMineBlock(level, player, pos, state)) {
                break;
            }
            
            blocks.add(pos);
        }
    }

    private boolean canMineBlock(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        if (state.method_26215()) {
            return false;
        }
        
        float hardness = state.method_26214(level, pos);
        // Only negative hardness is refused; zero passes.
        return hardness >= 0.0F;
    }
}
