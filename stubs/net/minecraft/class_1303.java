/* Stand-in for Minecraft 1.21.1 (ExperienceOrbEntity): not the game's code. */
package net.minecraft;

import java.util.UUID;

import net.fabricmc.loader.StandInLauncher;

public class class_1303 extends class_1297 {
    private final int amount;

    public class_1303(class_1937 world, class_243 pos, int amount) {
        super(world, UUID.randomUUID(), pos);
        this.amount = amount;
    }

    public int method_5919() {
        return amount;
    }

    /** spawn: runs the mixin handlers injected at its head first; unless one cancels, adds an orb. */
    public static void method_31493(class_3218 world, class_243 pos, int amount) {
        if (StandInLauncher.runInjections("method_31493", world, pos, amount)) {
            return;
        }
        if (amount > 0) {
            world.addEntity(new class_1303(world, pos, amount));
        }
    }
}
