/* Stand-in for Minecraft 1.21.1 (VertexConsumer): records each box drawn into it. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4588 {
    public final List<DrawnBox> boxes = new ArrayList<>();

    /** A box as drawn: moved by the matrix stack, with its colour and the line width in force. */
    public record DrawnBox(class_238 box, float red, float green, float blue, float alpha, float lineWidth) {
    }
}
