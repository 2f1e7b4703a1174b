/*
 * Gathers blocks of the targeted block's type that connect to it through any of the 26 surrounding
 * positions, nearest first. getBlocksToMine runs a best-first search: a priority queue ordered by
 * straight-line distance from the start hands out positions, each one's neighbours are scanned,
 * and matching unvisited ones are queued and kept as candidates. The search stops when the queue
 * empties, when the number of polled positions reaches the larger of the configured vein depth and
 * maxBlocks, or when the candidates reach maxBlocks. Candidates are then sorted by distance and
 * cut to maxBlocks, with BlockPosWithDistance carrying each position's distance for both
 * orderings.
 */
package mibedex.patterns;

import mibedex.config.MibedexConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Vein mining pattern that finds and mines connected blocks of the same type.
 * Uses settings for maximum vein depth.
 */
public class VeinPattern implements MiningPattern {

    @Override
    public String getName() {
        return "Vein";
    }

    @Override
    public String getSyncId() {
        return "vein";
    }

    @Override
    public Set<class_2338> getBlocksToMine(class_1937 level, class_1657 player, class_3965 hitResult, int maxBlocks) {
        Set<class_2338> blocks = new HashSet<>();
        class_2338 startPos = hitResult.method_17777();
        class_2680 targetState = level.method_8320(startPos);

        if (targetState.method_26215() || !canMineBlock(level, player, startPos, targetState)) {
            return blocks;
        }

        // Search outward from the start, nearest blocks first
        PriorityQueue<BlockPosWithDistance> queue = new PriorityQueue<>(
                Comparator.comparingDouble(BlockPosWithDistance::getDistance));

        // A position is marked when it is queued, so each is queued at most once. Neighbours that
        // do not match are never marked, so they may be read again from a later polled position.
        Set<class_2338> visited = new HashSet<>();
        Set<class_2338> candidates = new HashSet<>();

        queue.add(new BlockPosWithDistance(startPos, 0));
        visited.add(startPos);
        candidates.add(startPos);

        int maxDepth = MibedexConfig.getEffectiveMaxVeinDepth();
        // This budget counts polled positions, not neighbour reads, and each poll reads up to 26
        // neighbours. For example, a depth of 16 and maxBlocks of 64 give a budget of 64.
        int searchBudget = Math.max(maxDepth, maxBlocks); // Limit how many blocks we'll check

        int checked = 0;
        // The size check runs once per poll, so a single poll can add up to 26 candidates and pass
        // maxBlocks; the final cut trims the result back to the limit.
        while (!queue.isEmpty() && checked < searchBudget && candidates.size() < maxBlocks) {
            BlockPosWithDistance current = queue.poll();
            class_2338 currentPos = current.getPos();
            checked++;

            // Check all neighbors
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0)
                            continue;

                        class_2338 neighbor = currentPos.method_10069(dx, dy, dz);

                        if (visited.contains(neighbor))
                            continue;

                        class_2680 neighborState = level.method_8320(neighbor);
                        // Matching compares the block from method_26204, not the full state, so
                        // states of one block with different properties join the same vein.
                        if (neighborState.method_26204() == targetState.method_26204() &&
                                canMineBlock(level, player, neighbor, neighborState)) {

                            visited.add(neighbor);

                            // Calculate distance from the start (for prioritization)
                            double distance = getDistance(startPos, neighbor);
                            // Distance is measured from the start, not from the current position,
                            // so the search grows roughly as a sphere around the start. A
                            // neighbour at offset (1,1,1) scores about 1.73 and is polled before
                            // one at (2,0,0), which scores 2.
                            queue.add(new BlockPosWithDistance(neighbor, distance));
                            candidates.add(neighbor);
                        }
                    }
                }
            }
        }

        // Sort candidates by distance to prioritize closer blocks
        List<BlockPosWithDistance> sortedCandidates = new ArrayList<>();
        // Distances are worked out again because the candidate set keeps only positions.
        for (class_2338 pos : candidates) {
            double distance = getDistance(startPos, pos);
            sortedCandidates.add(new BlockPosWithDistance(pos, distance));
        }
        // Candidates come from a HashSet, so which of several equally distant positions survive
        // the cut is not fixed.
        sortedCandidates.sort(Comparator.comparingDouble(BlockPosWithDistance::getDistance));

        // Add blocks up to the limit
        for (int i = 0; i < Math.min(sortedCandidates.size(), maxBlocks); i++) {
            blocks.add(sortedCandidates.get(i).getPos());
        }

        return blocks;
    }

    private double getDistance(class_2338 pos1, class_2338 pos2) {
        int dx = pos2.method_10263() - pos1.method_10263();
        int dy = pos2.method_10264() - pos1.method_10264();
        int dz = pos2.method_10260() - pos1.method_10260();
        // Straight-line distance; an offset of (2,1,2) gives sqrt(9) = 3.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private boolean canMineBlock(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        // Basic checks for block mining
        if (state.method_26215()) {
            return false;
        }

        float hardness = state.method_26214(level, pos);
        // Only negative hardness is refused; zero passes.
        return hardness >= 0.0F;
    }

    /**
     * Immutable pair of a position and its distance from the start, used as the ordering key in
     * both the queue and the final sort.
     */
    private static class BlockPosWithDistance {
        private final class_2338 pos;
        private final double distance;

        public BlockPosWithDistance(class_2338 pos, double distance) {
            this.pos = pos;
            this.distance = distance;
        }

        public class_2338 getPos() {
            return pos;
        }

        public double getDistance() {
            return distance;
        }
    }
}
