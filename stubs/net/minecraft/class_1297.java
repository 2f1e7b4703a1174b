/* Stand-in for Minecraft 1.21.1 (Entity): UUID, position, rotation and removal; not the game's code. */
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean removed;

    public class_1297(class_1937 world, UUID uuid, class_243 pos) {
        this.world = world;
        this.uuid = uuid;
        setPosition(pos);
    }

    public class_1937 getWorld() {
        return world;
    }

    public void setPosition(class_243 pos) {
        x = pos.field_1352;
        y = pos.field_1351;
        z = pos.field_1350;
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public UUID method_5667() {
        return uuid;
    }

    /** The look vector from pitch and yaw, as the game computes it. */
    public class_243 method_5720() {
        // Uses double-precision Math.sin and Math.cos, whereas the game uses float angles and
        // MathHelper's lookup table, so results can differ in the last digits.
        double f = Math.toRadians(pitch);
        double g = Math.toRadians(-yaw);
        return new class_243(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }

    public boolean method_5805() {
        return !removed;
    }

    public void method_31472() {
        removed = true;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }
}
