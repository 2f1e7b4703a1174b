/* Stand-in for Minecraft 1.21.1 (VertexConsumerProvider): one recording consumer per layer. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4597 {
    private final Map<class_1921, class_4588> buffers = new HashMap<>();

    public class_4588 getBuffer(class_1921 layer) {
        return buffers.computeIfAbsent(layer, l -> new class_4588());
    }
}
