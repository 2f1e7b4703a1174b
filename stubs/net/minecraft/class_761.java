/* Stand-in for Minecraft 1.21.1 (WorldRenderer): drawBox records the box instead of drawing it. */
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_761 {
    public static void method_22982(class_4587 matrices, class_4588 consumer, class_238 box,
            float red, float green, float blue, float alpha) {
        double[] t = matrices.translation();
        consumer.boxes.add(new class_4588.DrawnBox(box.method_989(t[0], t[1], t[2]), red, green, blue, alpha,
                RenderSystem.getShaderLineWidth()));
    }
}
