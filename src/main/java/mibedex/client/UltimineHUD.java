/*
 * Draws a text overlay in the top-left of the HUD while the activation key is held and both the
 * effective enable flag and showHud allow it. Each frame it refreshes the preview cache from the
 * current block hit. It then draws the watermark, the pattern name and the estimated block count
 * taken from that cache, and adds a cycling hint while the cycle key is also held.
 */
package mibedex.client;

import mibedex.config.MibedexConfig;
import mibedex.patterns.MiningPattern;
import mibedex.patterns.PatternRegistry;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;

/**
 * Renders in-game HUD overlay for Ultimine mode. Shows the currently active pattern in the
 * top-left corner while the vein miner key is held down.
 */
public final class UltimineHUD {
  private static final int WATERMARK_COLOR = 0xFF55EEFF;
  private static final int PATTERN_COLOR = 0xFFFFFFFF;
  private static final int COUNT_COLOR = 0xFFBBBBBB;
  private static final int HINT_COLOR = 0xFF888888;
  private static final int MARGIN = 10;
  /**
   * Each line advances by LINE_HEIGHT + LINE_GAP = 11, so starting from MARGIN 10 the lines sit at
   * y 10, 21, 32 and 43.
   */
  private static final int LINE_HEIGHT = 9;
  private static final int LINE_GAP = 2;

  private UltimineHUD() {}

  public static void register() {
    HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> render(guiGraphics));
  }

  private static void render(class_332 guiGraphics) {
    // Turning off either the effective enabled flag or showHud hides the whole overlay.
    if (!MibedexConfig.getEffectiveEnabled() || !MibedexConfig.showHud) {
      return;
    }

    class_310 mc = class_310.method_1551();
    if (mc.field_1724 == null || mc.field_1687 == null) {
      return;
    }

    // Only show HUD when Ultimine key is held
    if (Keybinds.ACTIVATE_VEIN_MINER == null || !Keybinds.ACTIVATE_VEIN_MINER.method_1434()) {
      return;
    }

    MiningPattern pattern = PatternRegistry.getCurrentPattern();
    if (pattern == null) {
      return;
    }

    // Runs on every drawn frame; the cache itself limits how often the pattern search reruns.
    updatePreviewCache(mc);
    class_327 font = mc.field_1772;
    int x = MARGIN;
    int y = MARGIN;

    guiGraphics.method_51439(
        font,
        class_2561.method_43470(MibedexHudBranding.getWatermarkLine()),
        x,
        y,
        WATERMARK_COLOR,
        true);
    y += LINE_HEIGHT + LINE_GAP;

    // Line 1: Active pattern name
    guiGraphics.method_51439(
        font, class_2561.method_43470("Pattern: " + pattern.getName()), x, y, PATTERN_COLOR, true);
    y += LINE_HEIGHT + LINE_GAP;

    // Line 2: Estimated block count
    guiGraphics.method_51439(
        font,
        class_2561.method_43470(formatBlockCount(UltiminePreviewCache.getBlockCount())),
        x,
        y,
        COUNT_COLOR,
        true);
    y += LINE_HEIGHT + LINE_GAP;

    // Line 3: Hint
    if (Keybinds.CYCLE_PATTERN != null && Keybinds.CYCLE_PATTERN.method_1434()) {
      guiGraphics.method_51439(font, class_2561.method_43470("Alt + scroll"), x, y, HINT_COLOR, false);
    }
  }

  private static void updatePreviewCache(class_310 mc) {
    class_239 hitResult = mc.field_1765;
    // Any hit type other than the one later cast to class_3965 clears the cache, so the shown
    // count drops to 0 while nothing of that kind is targeted.
    if (hitResult == null || hitResult.method_17783() != class_239.class_240.field_1332) {
      UltiminePreviewCache.clear();
      return;
    }

    MiningPattern pattern = PatternRegistry.getCurrentPattern();
    if (pattern == null) {
      UltiminePreviewCache.clear();
      return;
    }

    UltiminePreviewCache.update(
        mc.field_1687,
        mc.field_1724,
        (class_3965) hitResult,
        pattern,
        MibedexConfig.getEffectiveMaxBlocksPerOperation());
  }

  private static String formatBlockCount(int count) {
    // A count at or over the effective limit is marked as capped; for example, a limit of 64 and a
    // count of 64 give "~64 blocks (max)".
    if (count >= MibedexConfig.getEffectiveMaxBlocksPerOperation()) {
      return String.format("~%d blocks (max)", count);
    }
    return String.format("~%d blocks", count);
  }
}
