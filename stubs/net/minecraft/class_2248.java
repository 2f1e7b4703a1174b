/* Stand-in for Minecraft 1.21.1 (Block): a few block kinds with hardness, tool, drop and experience. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2248 {
    public static final class_2248 AIR = new class_2248("air", 0.0F, false, null, null, 0);
    public static final class_2248 STONE = new class_2248("stone", 1.5F, true, "pickaxe", class_1792.COBBLESTONE, 0);
    public static final class_2248 COAL_ORE = new class_2248("coal_ore", 3.0F, true, "pickaxe", class_1792.COAL, 2);
    public static final class_2248 DIRT = new class_2248("dirt", 0.5F, false, "shovel", class_1792.DIRT, 0);
    public static final class_2248 BEDROCK = new class_2248("bedrock", -1.0F, false, null, null, 0);

    final String name;
    final float hardness;
    final boolean toolRequired;
    final String toolKind;
    final class_1792 drop;
    final int experience;
    private final class_2680 state = new class_2680(this);

    public class_2248(String name, float hardness, boolean toolRequired, String toolKind, class_1792 drop, int experience) {
        this.name = name;
        this.hardness = hardness;
        this.toolRequired = toolRequired;
        this.toolKind = toolKind;
        this.drop = drop;
        this.experience = experience;
    }

    public class_2680 getDefaultState() {
        return state;
    }

    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos, class_2586 blockEntity,
            class_1297 entity, class_1799 tool) {
        // Always one of the block's drop item with tool and entity ignored, where the game rolls
        // the block's loot table.
        List<class_1799> drops = new ArrayList<>();
        if (state.method_26204().drop != null) {
            drops.add(new class_1799(state.method_26204().drop, 1));
        }
        return drops;
    }

    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
        if (!stack.method_7960() && world.method_8450().method_8355(class_1928.field_19392)) {
            // Spawns at the block's centre with no motion and no client-side check, unlike the
            // game's randomly offset drop.
            world.addEntity(new class_1542(world, class_243.method_24953(pos), stack));
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
