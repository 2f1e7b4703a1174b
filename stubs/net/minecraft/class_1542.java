/* Stand-in for Minecraft 1.21.1 (ItemEntity): not the game's code. */
package net.minecraft;

import java.util.UUID;

/**
 * Lacks the game's pickup delay and age.
 */
public class class_1542 extends class_1297 {
    private class_1799 stack;

    public class_1542(class_1937 world, class_243 pos, class_1799 stack) {
        super(world, UUID.randomUUID(), pos);
        this.stack = stack;
    }

    public class_1799 method_6983() {
        return stack;
    }

    public void method_6979(class_1799 stack) {
        this.stack = stack;
    }
}
