/* Stand-in for Minecraft 1.21.1 (PlayerInventory): 36 slots, the first 9 the hotbar; not the game's code. */
package net.minecraft;

public class class_1661 {
    public final class_1799[] main = new class_1799[36];
    public int selectedSlot;

    public class_1661() {
        for (int i = 0; i < main.length; i++) {
            main[i] = new class_1799(null, 0);
        }
    }

    public class_1799 getMainHandStack() {
        return main[selectedSlot];
    }

    /** Moves what fits into the slots, leaves the rest in the stack, and is true only when all went in. */
    public boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < main.length && !stack.method_7960(); i++) {
                class_1799 slot = main[i];
                if (pass == 0 && !slot.method_7960() && slot.getItem() == stack.getItem() && !slot.method_7963()) {
                    int moved = Math.min(stack.getCount(), slot.getMaxCount() - slot.getCount());
                    slot.setCount(slot.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                } else if (pass == 1 && slot.method_7960()) {
                    int moved = Math.min(stack.getCount(), stack.getMaxCount());
                    class_1799 placed = stack.method_7972();
                    placed.setCount(moved);
                    main[i] = placed;
                    stack.setCount(stack.getCount() - moved);
                }
            }
        }
        return stack.method_7960();
    }

    public int count(class_1792 item) {
        int total = 0;
        for (class_1799 slot : main) {
            total += !slot.method_7960() && slot.getItem() == item ? slot.getCount() : 0;
        }
        return total;
    }
}
