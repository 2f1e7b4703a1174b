/* Stand-in for Minecraft 1.21.1 (ItemStack): count, damage and max damage; not the game's code. */
package net.minecraft;

public class class_1799 {
    private final class_1792 item;
    private int count;
    private int damage;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return item.maxCount;
    }

    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        return copy;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public boolean method_7963() {
        return item != null && item.maxDamage > 0;
    }

    public int method_7919() {
        return damage;
    }

    public void method_7974(int damage) {
        this.damage = damage;
    }

    /** Damages the stack; it breaks (empties) when the damage reaches the maximum. */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        // The entity and slot are ignored, so there is no creative or Unbreaking check as in the
        // game, and breaking empties the whole stack where the game takes away one item.
        if (!method_7963() || amount <= 0) {
            return;
        }
        damage += amount;
        if (damage >= item.maxDamage) {
            count = 0;
            damage = 0;
        }
    }

    public boolean method_7951(class_2680 state) {
        return !method_7960() && item.toolKind != null && item.toolKind.equals(state.method_26204().toolKind);
    }

    @Override
    public String toString() {
        return count + " " + item + (damage > 0 ? " (damage " + damage + ")" : "");
    }
}
