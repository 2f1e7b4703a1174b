/*
 * Hooks render to run after translucent geometry each frame. It draws nothing unless the effective
 * enable flag and showPreview are on, the activate key is held and the preview cache has a target.
 * Otherwise it unpacks the ARGB previewColor and shifts the matrices by the negated camera
 * position. It then outlines one unit box per cached block.
 */
package mibedex.client;

import mibedex.config.MibedexConfig;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_761;

/**
 * Draws the outline of every block in the preview cache while the activate key is held.
 */
public final class UltimineRenderer {
    private UltimineRenderer() {
    }

    public static void register() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(UltimineRenderer::render);
    }

    private static void render(WorldRenderContext context) {
        if (!MibedexConfig.getEffectiveEnabled() || !MibedexConfig.showPreview) {
            return;
        }
        // The null check covers the case where the key binding has not been assigned yet.
        if (Keybinds.ACTIVATE_VEIN_MINER == null || !Keybinds.ACTIVATE_VEIN_MINER.method_1434()) {
            return;
        }
        if (UltiminePreviewCache.getTargetPos() == null || context.consumers() == null) {
            return;
        }

        // previewColor is ARGB.
        int color = MibedexConfig.previewColor;
        // For example, 0x80FF8000 gives alpha 128/255 ≈ 0.50, red 1.0, green ≈ 0.50 and blue 0.
        float alpha = (color >>> 24 & 0xFF) / 255.0F;
        float red = (color >> 16 & 0xFF) / 255.0F;
        float green = (color >> 8 & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        class_243 camera = context.camera().method_19326();
        class_4587 matrices = context.matrixStack();
        class_4588 lines = context.consumers().getBuffer(class_1921.method_23594());

        // The configured width holds only around this loop and is reset to 1.0 afterwards, so
        // later line drawing keeps the default width.
        RenderSystem.lineWidth((float) MibedexConfig.previewLineWidth);
        // This push and the pop after the loop stop the camera translation from reaching anything
        // drawn later.
        matrices.method_22903();
        // Boxes are in world coordinates; the camera sits at the origin.
        matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        for (class_2338 pos : UltiminePreviewCache.getBlocks()) {
            class_761.method_22982(matrices, lines, new class_238(pos), red, green, blue, alpha);
        }
        matrices.method_22909();
        RenderSystem.lineWidth(1.0F);
    }
}
