/* Stand-in for Minecraft 1.21.1 (World): block states by position, entities, time, rules; not the game's code. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    private final Map<class_2338, class_2680> blocks;
    private final boolean client;
    private final List<class_1297> entities = new ArrayList<>();
    private final class_1928 gameRules = new class_1928();
    public final class_5819 field_9229 = new class_5819();
    /** Each sound played, as "sound at x y z". */
    public final List<String> sounds = new ArrayList<>();
    long time;

    protected class_1937(Map<class_2338, class_2680> blocks, boolean client) {
        this.blocks = blocks;
        this.client = client;
    }

    Map<class_2338, class_2680> blocks() {
        return blocks;
    }

    public boolean method_8608() {
        return client;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2248.AIR.getDefaultState());
    }

    public class_2586 method_8321(class_2338 pos) {
        // Always null in this stub; the game returns the block entity stored at the position.
        return null;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        return blocks.remove(pos) != null;
    }

    public void setBlock(class_2338 pos, class_2248 block) {
        if (block == class_2248.AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, block.getDefaultState());
        }
    }

    public long method_8510() {
        return time;
    }

    public abstract MinecraftServer method_8503();

    public class_1928 method_8450() {
        return gameRules;
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch) {
        // Only records the sound as text; the game plays it for nearby players.
        sounds.add(sound + " at " + x + " " + y + " " + z);
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    /** Entities of the class, still in the world, whose position lies in the box. */
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        entities.removeIf(e -> !e.method_5805());
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities) {
            // Tests each entity's position point, where the game tests its bounding box against
            // the box.
            if (type.isInstance(e) && box.contains(e.method_23317(), e.method_23318(), e.method_23321())) {
                found.add(type.cast(e));
            }
        }
        return found;
    }
}
