/* Stand-in for Minecraft 1.21.1 (PlayerEntity): abilities, inventory and experience; not the game's code. */
package net.minecraft;

import java.util.UUID;

/**
 * Only the single shown path differs from the game here: experience goes to a plain counter.
 */
public abstract class class_1657 extends class_1309 {
    private final class_1656 abilities = new class_1656();
    private final class_1661 inventory = new class_1661();
    public int totalExperience;

    protected class_1657(class_1937 world, UUID uuid, class_243 pos) {
        super(world, uuid, pos);
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.getMainHandStack();
    }

    /**
     * Adds to the total alone; the game's addExperience also updates score, level and progress.
     */
    public void method_7255(int experience) {
        totalExperience += experience;
    }
}
