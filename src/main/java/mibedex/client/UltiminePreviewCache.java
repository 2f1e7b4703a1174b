/*
 * Holds the set of blocks the current pattern would mine from the aimed-at position. The set is
 * recomputed only when the target, the pattern's sync id or the block limit changes, or on every
 * fifth update call; otherwise the last result is reused.
 */
package mibedex.client;

import mibedex.patterns.MiningPattern;

import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3965;
import net.minecraft.class_746;

public final class UltiminePreviewCache {
  private static final int RECOMPUTE_INTERVAL = 5;

  /**
   * Empty until the first update and again after clear, so getBlockCount returns 0 at those times.
   */
  private static Set<class_2338> blocks = Set.of();
  private static class_2338 targetPos;

  private static class_2338 cachedLookPos;
  private static String cachedPatternId = "";
  private static int cachedMaxBlocks;
  private static int tickCounter;

  private UltiminePreviewCache() {}

  public static void clear() {
    blocks = Set.of();
    targetPos = null;
    cachedLookPos = null;
    cachedPatternId = "";
    cachedMaxBlocks = 0;
    tickCounter = 0;
  }

  public static Set<class_2338> getBlocks() {
    return blocks;
  }

  public static class_2338 getTargetPos() {
    return targetPos;
  }

  public static int getBlockCount() {
    return blocks.size();
  }

  public static void update(
      class_1937 level,
      class_746 player,
      class_3965 blockHit,
      MiningPattern pattern,
      int maxBlocks) {
    class_2338 lookPos = blockHit.method_17777();
    String patternId = pattern.getSyncId();
    tickCounter++;

    // Example: with the same target, pattern and limit, the calls after a recompute bring
    // tickCounter to 1 through 4 and reuse the set, and the fifth call makes it 5 and recomputes.
    // A null cachedLookPos after clear forces a recompute.
    boolean cacheValid =
        cachedLookPos != null
            && cachedLookPos.equals(lookPos)
            && cachedPatternId.equals(patternId)
            && cachedMaxBlocks == maxBlocks
            && tickCounter < RECOMPUTE_INTERVAL;

    if (!cacheValid) {
      cachedLookPos = lookPos;
      cachedPatternId = patternId;
      cachedMaxBlocks = maxBlocks;
      tickCounter = 0;
      targetPos = lookPos;
      blocks = pattern.getBlocksToMine(level, player, blockHit, maxBlocks);
    }
  }
}
