package mibedex.patterns;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;

public final class BlockMatchHelper {
    private BlockMatchHelper() {
    }

    // Same block and same dropped damage value, so variants of one block count as different types.
    public static boolean isSameExactType(IBlockState firstState, IBlockState secondState) {
        // A null state never matches anything, even when both states are null.
        if (firstState == null || secondState == null) {
            return false;
        }
        Block firstBlock = firstState.func_177230_c();
        Block secondBlock = secondState.func_177230_c();
        // Blocks are compared by reference; different blocks never match.
        if (firstBlock != secondBlock) {
            return false;
        }
        return firstBlock.func_180651_a(firstState) == secondBlock.func_180651_a(secondState);
    }
}
