/* Stand-in for Minecraft 1.21.1 (SoundEvents): not the game's code. */
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14627 = new class_3414(class_2960.method_60654("entity.experience_orb.pickup"));

    private class_3417() {
    }
}
