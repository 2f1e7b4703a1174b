/*
 * Mines as a player would through TestGame, then checks which places became air, what the player
 * received and how much the tool wore. Each test builds the stone region with ore where needed.
 * on() presses ACTIVATE_KEY, cfg() changes config, select() scrolls to a pattern and mine() breaks
 * the start block O. broken() lists every air place in the region for comparison with an expected
 * set. Pattern selection is cycled back to "vein" after each test because PatternRegistry is
 * static.
 */
package mibedex.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mibedex.TestGame;
import mibedex.patterns.PatternRegistry;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Mining through the mod as a player does: stone at x -3..3, y 60..68, z 0..8, the start block at 0 64 0. */
class MiningTest {
    private static final class_2338 O = new class_2338(0, 64, 0);
    /**
     * Extends past the stone region on every side, so the entity searches cover anything left
     * around it.
     */
    private static final class_238 ALL = new class_238(-9, 50, -9, 9, 80, 20);

    @AfterEach
    void veinAgain() {
        // Keeps cycling until "vein" comes round again; it has no step limit.
        while (!"vein".equals(PatternRegistry.getCurrentPatternSyncId())) {
            PatternRegistry.cyclePattern();
        }
    }

    @Test
    void veinMinesTheConnectedOreAndSettlesOnce() {
        try (TestGame g = new TestGame()) {
            cfg(g, "durabilityMultiplier = 0.5\n");
            // (2,65,1) touches (1,65,0) only along an edge, so the vein also reaches blocks that
            // do not share a face.
            Set<class_2338> vein = ore(g, O, p(1, 64, 0), p(1, 65, 0), p(2, 65, 1), p(0, 63, 0));
            on(g);
            mine(g, O);
            assertEquals(vein, broken(g));
            // All five drops end up in the inventory.
            assertEquals(5, g.player.method_31548().count(class_1792.COAL));
            // No class_1542 or class_1303 entities remain near the region after the break.
            assertTrue(g.world.method_18467(class_1542.class, ALL).isEmpty());
            assertTrue(g.world.method_18467(class_1303.class, ALL).isEmpty());
            // Ten experience is 2 for each of the five ores.
            assertEquals(10, g.player.totalExperience);
            // One sound for the whole operation, not one per block.
            assertEquals(1, g.world.sounds.size());
            // 5 blocks at 0.5, settled once: 2, not the player's own 1 plus 2, nor 5.
            assertEquals(2, g.player.method_6047().method_7919());
        }
    }

    @Test
    void delayedMiningBreaksOneBlockEveryDelayPlusOneTicksAndSettlesAtTheEnd() {
        try (TestGame g = new TestGame()) {
            // With a delay of 2, each later block takes 3 ticks.
            cfg(g, "breakDelayTicks = 2\n");
            ore(g, O, p(0, 64, 1), p(0, 64, 2), p(0, 64, 3));
            on(g);
            g.client.lookAt(O, class_2350.field_11043);
            g.client.mineTarget();
            // Seven ticks are enough to see the last block go.
            int[] left = new int[7];
            for (int i = 0; i < 7; i++) {
                // Checked before the seventh tick, while one ore is still standing.
                if (i == 6) {
                    // Before the last block nothing is settled: only the start block's own orb and wear.
                    assertEquals(2, g.player.totalExperience);
                    assertEquals(0, g.world.sounds.size());
                    assertEquals(1, g.player.method_6047().method_7919());
                }
                g.tick(1);
                left[i] = 4 - broken(g).size();
            }
            // Trace: the start block goes with the click and the next one on tick 0, leaving 2.
            // The next breaks on tick 3 and the last on tick 6, three ticks apart.
            assertArrayEquals(new int[] {2, 2, 2, 1, 1, 1, 0}, left);
            // Four ores at 2 each give 8, and four blocks at the default multiplier give 4 wear,
            // all settled with a single sound.
            assertEquals(8, g.player.totalExperience);
            assertEquals(1, g.world.sounds.size());
            assertEquals(4, g.player.method_6047().method_7919());
        }
    }

    @Test
    void eachPatternMinesItsShape() {
        try (TestGame g = new TestGame()) {
            // A tunnel length of 4 makes each tunnel reach z 0..3 from the start block.
            cfg(g, "tunnelLength = 4\n");
            on(g);
            // Each row is reached by one scroll step from the row before, so the rows must stay in
            // cycle order.
            Object[][] cases = {
                {"tunnel_1_1_-1", box(0, 64, 0, 0, 64, 3)},
                {"tunnel_3_3_-1", box(-1, 63, 0, 1, 65, 3)},
                {"square", box(-1, 63, 0, 1, 65, 0)},
                {"strip", box(0, 63, 0, 0, 64, 3)},
                {"column", box(0, 62, 0, 0, 65, 0)},
            };
            for (Object[] c : cases) {
                // Refilling overwrites the air left by the previous case.
                stone(g);
                // Dirt ends the column's run of stone both ways.
                g.world.setBlock(p(0, 61, 0), class_2248.DIRT);
                g.world.setBlock(p(0, 66, 0), class_2248.DIRT);
                g.player.method_31548().main[0] = new class_1799(class_1792.PICKAXE, 1);
                // One step forward from the previous case's pattern; the first case starts from
                // "vein".
                select(g, 1);
                assertEquals(c[0], PatternRegistry.getCurrentPatternSyncId());
                mine(g, O);
                // The pattern id is the failure message, so a mismatch names the case.
                assertEquals(c[1], broken(g), (String) c[0]);
            }
            // The square lies on the clicked top face even when the look is nearer to south.
            stone(g);
            // Four steps from "column" go vein, tunnel_1_1_-1, tunnel_3_3_-1, then square.
            select(g, 4);
            g.client.lookAt(p(0, 64, 1), class_2350.field_11036);
            g.player.setRotation(0.0F, 30.0F);
            g.client.mineTarget();
            g.tick(1);
            // The square lies flat at y 64 around (0,64,1): x -1..1, z 0..2.
            assertEquals(box(-1, 64, 0, 1, 64, 2), broken(g));
        }
    }

    @Test
    void creativeAndNoTileDropsGiveNoRewards() {
        try (TestGame g = new TestGame()) {
            // First game: the method_31549 flag is set, and the blocks still break but yield no
            // drops, wear or experience.
            g.player.method_31549().field_7477 = true;
            Set<class_2338> vein = ore(g, O, p(0, 64, 1), p(0, 64, 2));
            on(g);
            mine(g, O);
            assertEquals(vein, broken(g));
            assertEquals(0, g.player.method_31548().count(class_1792.COAL));
            assertEquals(0, g.player.method_6047().method_7919());
            assertEquals(0, g.player.totalExperience);
        }
        try (TestGame g = new TestGame()) {
            // Second game: with game rule field_19392 off, nothing is dropped or earned and no
            // sound plays.
            g.world.method_8450().set(class_1928.field_19392, false);
            Set<class_2338> vein = ore(g, O, p(0, 64, 1), p(0, 64, 2));
            on(g);
            mine(g, O);
            assertEquals(vein, broken(g));
            assertEquals(0, g.player.method_31548().count(class_1792.COAL));
            assertEquals(0, g.player.totalExperience);
            assertEquals(0, g.world.sounds.size());
        }
    }

    @Test
    void blocksTheToolCannotHarvestOrHarderThanTheStartAreLeft() {
        try (TestGame g = new TestGame()) {
            on(g);
            // Three steps from "vein" reach "square". On the north face of O that square spans x
            // -1..1, y 63..65, z 0, and it holds all three special places.
            select(g, 3);
            class_2338 dirt1 = p(-1, 65, 0), dirt2 = p(1, 63, 0), coal = p(1, 65, 0);
            // requireTool with an empty hand: stone needs a tool and stays; dirt needs none and goes.
            cfg(g, "requireTool = true\n");
            face(g, dirt1, dirt2, coal);
            g.player.method_31548().selectedSlot = 1;
            mine(g, O);
            // The stone start block is broken anyway; only the extra blocks are filtered.
            assertEquals(Set.of(O, dirt1, dirt2), broken(g));
            // respectHarvestLevel with a pickaxe: dirt suits a shovel and stays; stone goes; coal ore
            // (3.0) is harder than stone (1.5) plus 0.1 and stays.
            cfg(g, "respectHarvestLevel = true\n");
            face(g, dirt1, dirt2, coal);
            g.player.method_31548().selectedSlot = 0;
            mine(g, O);
            // The whole square minus the two dirt blocks and the coal ore.
            Set<class_2338> expected = box(-1, 63, 0, 1, 65, 0);
            expected.removeAll(Set.of(dirt1, dirt2, coal));
            assertEquals(expected, broken(g));
        }
    }

    @Test
    void dropsThatDoNotFitLieAtTheirBlock() {
        try (TestGame g = new TestGame()) {
            // Slots 1..35 get full stacks of dirt, so none of the coal can be stored.
            for (int i = 1; i < 36; i++) {
                g.player.method_31548().main[i] = new class_1799(class_1792.DIRT, 64);
            }
            Set<class_2338> vein = ore(g, O, p(0, 64, 1), p(0, 64, 2));
            on(g);
            mine(g, O);
            assertEquals(vein, broken(g));
            assertEquals(0, g.player.method_31548().count(class_1792.COAL));
            for (class_2338 pos : vein) {
                // Searches only the box of that one place, so each drop must lie at its own block.
                List<class_1542> items = g.world.method_18467(class_1542.class, new class_238(pos));
                assertEquals(1, items.size(), pos.toString());
                assertEquals(class_1792.COAL, items.get(0).method_6983().getItem());
            }
        }
    }

    @Test
    void itemsLyingThereBeforeTheBreakAreLeftAlone() {
        try (TestGame g = new TestGame()) {
            ore(g, O, p(0, 64, 1));
            // A class_1542 holding one dirt already lies at O before the break.
            class_2248.method_9577(g.world, O, new class_1799(class_1792.DIRT, 1));
            class_1542 lying = g.world.method_18467(class_1542.class, ALL).get(0);
            on(g);
            mine(g, O);
            assertEquals(2, g.player.method_31548().count(class_1792.COAL));
            // Collection takes only what this break dropped: the earlier entity remains and no
            // dirt reaches the inventory.
            assertEquals(List.of(lying), g.world.method_18467(class_1542.class, ALL));
            assertEquals(0, g.player.method_31548().count(class_1792.DIRT));
        }
    }

    private static class_2338 p(int x, int y, int z) {
        return new class_2338(x, y, z);
    }

    /**
     * Bounds are inclusive on every axis, so box(0,64,0,0,64,3) holds 4 places.
     */
    private static Set<class_2338> box(int x1, int y1, int z1, int x2, int y2, int z2) {
        Set<class_2338> set = new HashSet<>();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    set.add(p(x, y, z));
                }
            }
        }
        return set;
    }

    /** Edits the config and runs /reload; the client takes the new values and sends its state again. */
    private static void cfg(TestGame g, String toml) {
        g.reload(toml);
        g.tick(1);
    }

    private static void on(TestGame g) {
        g.key(TestGame.ACTIVATE_KEY, true);
        // The tick sends the active state to the server before anything is mined.
        g.tick(1);
    }

    private static void stone(TestGame g) {
        // Refilling the whole region also serves to reset it between cases.
        g.fill(-3, 60, 0, 3, 68, 8, class_2248.STONE);
    }

    /** Stone with coal ore at the given places; returns them. */
    private static Set<class_2338> ore(TestGame g, class_2338... ores) {
        stone(g);
        for (class_2338 pos : ores) {
            g.world.setBlock(pos, class_2248.COAL_ORE);
        }
        return Set.of(ores);
    }

    /** Stone with dirt at the first two places and coal ore at the third. */
    private static void face(TestGame g, class_2338 dirt1, class_2338 dirt2, class_2338 coal) {
        ore(g, coal);
        g.world.setBlock(dirt1, class_2248.DIRT);
        g.world.setBlock(dirt2, class_2248.DIRT);
    }

    /** Steps the pattern forward by scrolling with both keys held, as a player does. */
    private static void select(TestGame g, int steps) {
        // Cycling needs ACTIVATE_KEY held too, so callers run on() first. Releasing CYCLE_KEY and
        // ticking then sends the new pattern.
        g.key(TestGame.CYCLE_KEY, true);
        for (int i = 0; i < steps; i++) {
            g.client.mouse.method_1598(0L, 0.0, 1.0);
        }
        g.key(TestGame.CYCLE_KEY, false);
        g.tick(1);
    }

    private static void mine(TestGame g, class_2338 pos) {
        // The face passed here sets the plane used by "square", so the square cases depend on it.
        g.client.lookAt(pos, class_2350.field_11043);
        g.client.mineTarget();
        g.tick(1);
    }

    /** The places in the stone's region that are air now. */
    private static Set<class_2338> broken(TestGame g) {
        Set<class_2338> air = new HashSet<>();
        // Only the stone region is scanned, so air outside it is never reported.
        for (class_2338 pos : box(-3, 60, 0, 3, 68, 8)) {
            if (g.world.method_8320(pos).method_26215()) {
                air.add(pos);
            }
        }
        return air;
    }
}
