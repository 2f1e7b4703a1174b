/* Stand-in for Minecraft 1.21.1 (BlockState): one shared state per block kind; not the game's code. */
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_26215() {
        return block == class_2248.AIR;
    }

    public float method_26214(class_1937 world, class_2338 pos) {
        return block.hardness;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_29291() {
        return block.toolRequired;
    }

    /** onStacksDropped: spawns the block's experience when the tile-drop rule is on. */
    public void method_26180(class_3218 world, class_2338 pos, class_1799 tool, boolean dropExperience) {
        if (dropExperience && block.experience > 0 && world.method_8450().method_8355(class_1928.field_19392)) {
            class_1303.method_31493(world, class_243.method_24953(pos), block.experience);
        }
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
