/*
 * Drives the client side through a TestGame and checks what the server ends up holding for the
 * player. held() presses ACTIVATE_KEY and CYCLE_KEY and ticks once. scroll() then scrolls, ticks
 * and reads the pattern back from UltimineServerData, so each assertion covers the whole path from
 * input to server state. PatternRegistry is reached only through static calls, so backToVein
 * cycles it back to "vein" after every test. Config changes always go through reload followed by a
 * tick.
 */
package mibedex.client;

import static mibedex.TestGame.ACTIVATE_KEY;
import static mibedex.TestGame.CYCLE_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import mibedex.TestGame;
import mibedex.config.MibedexConfig;
import mibedex.config.ServerConfigMirror;
import mibedex.handlers.UltimineServerData;
import mibedex.patterns.PatternRegistry;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientTest {
    @AfterEach
    void backToVein() {
        // At most six cycles, so the teardown ends even if "vein" is never reached.
        for (int i = 0; i < 6 && !pattern().equals("vein"); i++) {
            PatternRegistry.cyclePattern();
        }
    }

    static String pattern() {
        return PatternRegistry.getCurrentPatternSyncId();
    }

    /** Scrolls, ticks once, and returns the pattern the server holds for the player. */
    static String scroll(TestGame g, double v) {
        // The tick is what lets the scroll reach the server; reading UltimineServerData without it
        // would show the old pattern.
        g.client.mouse.method_1598(0L, 0.0, v);
        g.tick(1);
        return UltimineServerData.getPatternSyncId(g.player.method_5667());
    }

    static TestGame held() {
        TestGame g = new TestGame();
        // Holding both keys is the state in which scrolling cycles patterns; the hotbar steps
        // below show what each key alone does.
        g.key(ACTIVATE_KEY, true);
        g.key(CYCLE_KEY, true);
        g.tick(1);
        return g;
    }

    @Test
    void altScrollCyclesAllowedPatternsElseHotbarMoves() {
        try (TestGame g = held()) {
            var inv = g.client.field_1724.method_31548();
            // From "vein", +1 gives "tunnel_1_1_-1"; -1 returns to "vein", and a further -1 gives
            // "column", so "column" sits just before "vein" in the cycle.
            assertEquals("tunnel_1_1_-1", scroll(g, 1));
            scroll(g, -1);
            assertEquals("column", scroll(g, -1));
            assertEquals("vein", scroll(g, 1));
            // With square disallowed, three +1 steps from "vein" go tunnel_1_1_-1, tunnel_3_3_-1,
            // then strip, skipping square.
            g.reload("allowSquare = false\n");
            g.tick(1);
            scroll(g, 1);
            scroll(g, 1);
            assertEquals("strip", scroll(g, 1));
            // The slot is still 0, so while both keys were held the scrolls changed only the
            // pattern.
            assertEquals(List.of("strip", 0), List.of(pattern(), inv.selectedSlot));
            // Three -1 steps retrace strip to tunnel_3_3_-1, tunnel_1_1_-1, and "vein".
            scroll(g, -1);
            scroll(g, -1);
            assertEquals("vein", scroll(g, -1));
            // With only ACTIVATE_KEY held, the scroll reaches the hotbar instead: +1 from slot 0
            // lands on 8.
            g.key(CYCLE_KEY, false);
            scroll(g, 1);
            assertEquals(8, inv.selectedSlot);
            // With only CYCLE_KEY held, -1 moves the slot from 8 back to 0 and leaves the pattern
            // at "vein", so cycling needs both keys.
            g.key(CYCLE_KEY, true);
            g.key(ACTIVATE_KEY, false);
            scroll(g, -1);
            assertEquals(List.of("vein", 0), List.of(pattern(), inv.selectedSlot));
        }
    }

    @Test
    void hudAndPreviewOnlyWhileKeyHeldAndShown() {
        try (TestGame g = new TestGame()) {
            // Three coal ore in a row along z 0..2, which gives the "~3 blocks" line below.
            g.fill(0, 64, 0, 0, 64, 2, class_2248.COAL_ORE);
            // The color is read with its top byte as alpha: 0x80336699 becomes alpha 0x80, red
            // 0x33, green 0x66, blue 0x99.
            g.reload("previewColor = 0x80336699\npreviewLineWidth = 4.5\n");
            g.tick(1);
            g.client.lookAt(new class_2338(0, 64, 0), class_2350.field_11043);
            g.key(ACTIVATE_KEY, true);
            g.client.render();
            assertEquals(List.of("Mibedex - 1.0.0 (release)", "Pattern: Vein", "~3 blocks"), g.client.lastHud.texts);
            // Boxes are drawn relative to the eyes at (0.5, 65.62, -2.5).
            Set<class_2338> drawn = g.client.lastLines.boxes.stream().map(b -> new class_2338((int) Math.round(
                    b.box().minX + 0.5), (int) Math.round(b.box().minY + 65.62), (int) Math.round(b.box().minZ - 2.5)))
                    .collect(Collectors.toSet());
            assertEquals(Set.of(new class_2338(0, 64, 0), new class_2338(0, 64, 1), new class_2338(0, 64, 2)), drawn);
            for (var b : g.client.lastLines.boxes) {
                // Each channel is the byte divided by 255 as a float; the width is taken unchanged
                // from the config.
                assertEquals(List.of(0x33 / 255f, 0x66 / 255f, 0x99 / 255f, 0x80 / 255f, 4.5f),
                        List.of(b.red(), b.green(), b.blue(), b.alpha(), b.lineWidth()));
            }
            // Holding CYCLE_KEY as well adds a fourth HUD line with the scroll hint.
            g.key(CYCLE_KEY, true);
            g.client.render();
            assertEquals("Alt + scroll", g.client.lastHud.texts.get(3));
            // Releasing ACTIVATE_KEY clears both the HUD and the boxes, even though CYCLE_KEY is
            // still held.
            g.key(ACTIVATE_KEY, false);
            g.client.render();
            assertEquals(List.of(), g.client.lastHud.texts);
            assertEquals(List.of(), g.client.lastLines.boxes);
            g.key(ACTIVATE_KEY, true);
            // With showPreview off, no boxes are drawn, but the HUD keeps all four lines because
            // both keys are down.
            g.reload("showPreview = false\n");
            g.tick(1);
            g.client.render();
            assertEquals(4, g.client.lastHud.texts.size());
            assertEquals(List.of(), g.client.lastLines.boxes);
            g.reload("showHud = false\n");
            g.tick(1);
            g.client.render();
            assertEquals(List.of(), g.client.lastHud.texts);
        }
    }

    @Test
    void reloadSendsSnapshotAndClampsPattern() {
        try (TestGame g = held()) {
            // The reload must reach the client through a tick before the mirror reports the
            // server's limit.
            g.reload("maxBlocksPerOperation = 10\n");
            g.tick(1);
            assertTrue(ServerConfigMirror.isActive());
            assertEquals(List.of(10, 10), List.of(ServerConfigMirror.maxBlocksPerOperation(),
                    MibedexConfig.getEffectiveMaxBlocksPerOperation()));
            assertEquals("column", scroll(g, -1));
            // Once the selected "column" is disallowed, both client and server move to
            // "tunnel_1_1_-1", and the two agree.
            g.reload("allowShapeless = false\nallowColumn = false\n");
            g.tick(1);
            assertEquals(List.of("tunnel_1_1_-1", "tunnel_1_1_-1"),
                    List.of(pattern(), UltimineServerData.getPatternSyncId(g.player.method_5667())));
        }
    }
}
