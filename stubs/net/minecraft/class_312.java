/* Stand-in for Minecraft 1.21.1 (Mouse): scrolling moves the hotbar slot unless a mixin cancels. */
package net.minecraft;

import net.fabricmc.loader.StandInLauncher;

public class class_312 {
    private final class_310 client;

    public class_312(class_310 client) {
        this.client = client;
    }

    public void method_1598(long window, double horizontal, double vertical) {
        if (StandInLauncher.runInjections("method_1598", window, horizontal, vertical)) {
            return;
        }
        if (client.field_1724 != null && vertical != 0.0) {
            class_1661 inventory = client.field_1724.method_31548();
            // One slot per event, unlike the game, which accumulates scroll amounts.
            inventory.selectedSlot = Math.floorMod(inventory.selectedSlot - (int) Math.signum(vertical), 9);
        }
    }
}
