/*
 * Picks up item and experience-orb entities around a block for a player, leaving alone any whose
 * UUIDs were recorded beforehand. snapshot records the UUIDs present in a box around the block,
 * and collect later searches the same box, moves new items into the inventory and new orbs'
 * experience into the player, then removes those entities.
 */
package mibedex.handlers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Collects only item/XP entities that appeared because a broken block dropped them.
 * Entities already present when the operation was planned are snapshotted and left alone.
 */
final class RewardVacuum {
    /**
     * The block's cube grown by this much on every side; for the block at (0,0,0) the box spans
     * -0.75 to 1.75 on each axis.
     */
    private static final double CAPTURE_RADIUS = 0.75;

    private RewardVacuum() {
    }

    static Set<UUID> snapshot(class_3218 level, class_2338 pos) {
        class_238 bounds = new class_238(pos).method_1014(CAPTURE_RADIUS);
        Set<UUID> entities = new HashSet<>();
        for (class_1542 item : level.method_18467(class_1542.class, bounds)) {
            entities.add(item.method_5667());
        }
        for (class_1303 orb : level.method_18467(class_1303.class, bounds)) {
            entities.add(orb.method_5667());
        }
        return entities;
    }

    static void collect(class_3218 level, class_3222 player, class_2338 pos, Set<UUID> existingEntities) {
        // Creative players collect nothing, so their drops stay on the ground.
        if (player.method_31549().field_7477) {
            return;
        }
        class_238 bounds = new class_238(pos).method_1014(CAPTURE_RADIUS);
        for (class_1542 item : level.method_18467(class_1542.class, bounds)) {
            if (existingEntities.contains(item.method_5667())) {
                continue;
            }
            // The inserted copy shrinks by what fits: an empty copy discards the entity, otherwise
            // the entity keeps the remainder.
            class_1799 remainder = item.method_6983().method_7972();
            player.method_31548().method_7394(remainder);
            if (remainder.method_7960()) {
                item.method_31472();
            } else {
                item.method_6979(remainder);
            }
        }
        for (class_1303 orb : level.method_18467(class_1303.class, bounds)) {
            if (existingEntities.contains(orb.method_5667())) {
                continue;
            }
            player.method_7255(orb.method_5919());
            orb.method_31472();
        }
    }
}
