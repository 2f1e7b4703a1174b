/* Stand-in for Minecraft 1.21.1 (LivingEntity): not the game's code. */
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    protected class_1309(class_1937 world, UUID uuid, class_243 pos) {
        super(world, uuid, pos);
    }

    public abstract class_1799 method_6047();
}
