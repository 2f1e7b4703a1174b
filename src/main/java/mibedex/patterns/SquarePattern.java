package mibedex.patterns;

import mibedex.config.MibedexConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Square pattern that mines blocks in a square shape based on the clicked face.
 * The size of the square is controlled by the mod's settings.
 */
public class SquarePattern implements MiningPattern {

        @Override
        public String getName() {
                // Read from config on every call, so the name can change while the sync id stays
                // "square".
                int size = MibedexConfig.getEffectiveSquareSize();
                return String.format("%dx%d Square", size, size);
        }

        @Override
        public String getSyncId() {
                return "square";
        }

        @Override
        public Set<class_2338> getBlocksToMine(class_1937 level, class_1657 player, class_3965 hitResult, int maxBlocks) {
                Set<class_2338> blocks = new HashSet<>();
                class_2338 centerPos = hitResult.method_17777();
                // The center is not pre-checked. It is added only if it passes the same tests as
                // every other cell, and it is also the hardness reference.
                class_2680 startState = level.method_8320(centerPos);
                class_2350 face = hitResult.method_17780();

                // Get the square size from config
                int size = MibedexConfig.getEffectiveSquareSize();
                // Integer division: size 3 gives radius 1 (3x3), and size 4 also gives radius 1,
                // so even sizes mine the next smaller odd square. Sizes 0 and 1 give radius 0
                // (center only). Size -1 gives radius -1, so nothing is mined.
                int radius = (size - 1) / 2;

                // Get the plane directions based on the clicked face
                class_2350[] planeDirs = getPlaneDirections(face);
                if (planeDirs == null) {
                        return blocks;
                }

                class_2350 dir1 = planeDirs[0];
                class_2350 dir2 = planeDirs[1];

                // Both loops stop once maxBlocks is reached. A cut-off square keeps the cells with
                // the lowest i (furthest along negative dir1) first.
                for (int i = -radius; i <= radius && blocks.size() < maxBlocks; i++) {
                        for (int j = -radius; j <= radius && blocks.size() < maxBlocks; j++) {
                                class_2338 pos = centerPos.method_10079(dir1, i).method_10079(dir2, j);
                                // Any block type qualifies here; only emptiness and the hardness
                                // tolerance filter cells.
                                class_2680 state = level.method_8320(pos);

                                // Always check if we can mine the block by hardness
                                if (!state.method_26215() && canMineBlock(level, player, pos, state) &&
                                                canMineByHardness(level, state, pos, startState, centerPos)) {
                                        blocks.add(pos);
                                }
                        }
                }

                return blocks;
        }

        /**
         * Returns the two directions that lie on the mining plane of the clicked face.
         */
        private class_2350[] getPlaneDirections(class_2350 face) {
                // Both faces of one axis map to the same pair of directions, so the square is
                // identical whichever side is clicked.
                return switch (face) {
                        case field_11043, field_11035 -> 
                                // When clicking north or south, mine the XY plane (east and up)
                                new class_2350[]{class_2350.field_11034, class_2350.field_11036};
                        case field_11034, field_11039 -> 
                                // When clicking east or west, mine the YZ plane (north and up)
                                new class_2350[]{class_2350.field_11043, class_2350.field_11036};
                        case field_11036, field_11033 -> 
                                // When clicking top or bottom, mine the horizontal plane
                                new class_2350[]{class_2350.field_11043, class_2350.field_11034};
                        // Reached only for a value outside the six constants listed.
                        default -> throw new IllegalStateException("Unexpected face: " + face);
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
