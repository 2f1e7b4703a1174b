/* Stand-in for Minecraft 1.21.1 (MatrixStack): translations only. */
package net.minecraft;

import java.util.ArrayDeque;

public class class_4587 {
    private final ArrayDeque<double[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new double[3]);
    }

    public void method_22903() {
        stack.push(stack.peek().clone());
    }

    /**
     * Sums offsets into a vector, where the game multiplies them into a full matrix.
     */
    public void method_22904(double x, double y, double z) {
        double[] top = stack.peek();
        top[0] += x;
        top[1] += y;
        top[2] += z;
    }

    public void method_22909() {
        stack.pop();
    }

    public double[] translation() {
        return stack.peek();
    }
}
