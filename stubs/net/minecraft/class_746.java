/* Stand-in for Minecraft 1.21.1 (ClientPlayerEntity): not the game's code. */
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public class_746(class_638 world, UUID uuid, class_243 pos) {
        super(world, uuid, pos);
    }
}
