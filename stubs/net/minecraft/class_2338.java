/* Stand-in for Minecraft 1.21.1 (BlockPos): immutable, not the game's code. */
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10062() {
        return this;
    }

    public static class_2338 method_49638(class_2374 pos) {
        return new class_2338((int) Math.floor(pos.method_10216()), (int) Math.floor(pos.method_10214()),
                (int) Math.floor(pos.method_10215()));
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        // Always a new object, where the game returns this for a zero offset; the two are equal
        // either way.
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    public class_2338 method_10079(class_2350 direction, int n) {
        return method_10069(direction.method_10148() * n, direction.method_10164() * n, direction.method_10165() * n);
    }

    public class_2338 method_10093(class_2350 direction) {
        return method_10079(direction, 1);
    }
}
