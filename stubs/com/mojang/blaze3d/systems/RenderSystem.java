/* Stand-in for Minecraft 1.21.1's RenderSystem: keeps the line width. */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static float lineWidth = 1.0F;

    private RenderSystem() {
    }

    public static void lineWidth(float width) {
        lineWidth = width;
    }

    public static float getShaderLineWidth() {
        return lineWidth;
    }
}
