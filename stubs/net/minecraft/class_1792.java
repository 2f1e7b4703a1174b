/* Stand-in for Minecraft 1.21.1 (Item): a few item kinds, not the game's code. */
package net.minecraft;

public class class_1792 {
    public static final class_1792 PICKAXE = new class_1792("pickaxe", 1, 59, "pickaxe");
    public static final class_1792 SHOVEL = new class_1792("shovel", 1, 59, "shovel");
    public static final class_1792 COBBLESTONE = new class_1792("cobblestone", 64, 0, null);
    public static final class_1792 COAL = new class_1792("coal", 64, 0, null);
    public static final class_1792 DIRT = new class_1792("dirt", 64, 0, null);

    final String name;
    final int maxCount;
    final int maxDamage;
    /** The kind of block this tool suits ("pickaxe" or "shovel"); null for items that are no tool. */
    final String toolKind;

    public class_1792(String name, int maxCount, int maxDamage, String toolKind) {
        this.name = name;
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
        this.toolKind = toolKind;
    }

    @Override
    public String toString() {
        return name;
    }
}
