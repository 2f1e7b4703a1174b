/* Stand-in for Minecraft 1.21.1 (SoundEvent): not the game's code. */
package net.minecraft;

public record class_3414(class_2960 id) {
    @Override
    public String toString() {
        return id.toString();
    }
}
