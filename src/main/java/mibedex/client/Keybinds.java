/*
 * Creates the mod's two key bindings, one for activation and one for pattern cycling, in one
 * shared category. Both fields stay null until register runs, which is why readers elsewhere
 * null-check them before asking whether a key is held.
 */
package mibedex.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class Keybinds {
  public static class_304 ACTIVATE_VEIN_MINER;
  public static class_304 CYCLE_PATTERN;

  private Keybinds() {}

  /**
   * Each binding goes through KeyBindingHelper, and the instance it returns is what the field
   * keeps.
   */
  public static void register() {
    // Default key: 96 = GLFW.GLFW_KEY_GRAVE_ACCENT (`)
    ACTIVATE_VEIN_MINER =
        KeyBindingHelper.registerKeyBinding(
            new class_304(
                "key.mibedex.activate",
                class_3675.class_307.field_1668,
                96,
                "category.mibedex.main"));

    // Default key: Left Alt
    CYCLE_PATTERN =
        KeyBindingHelper.registerKeyBinding(
            new class_304(
                "key.mibedex.cycle_pattern",
                class_3675.class_307.field_1668,
                342, // GLFW_KEY_LEFT_ALT
                "category.mibedex.main"));
  }
}
