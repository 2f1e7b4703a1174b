/*
 * Builds a 7×7×7 stone cube, turns five positions into coal ore, starts the server and joins one
 * client holding a pickaxe. With key 96 held, it aims at the first ore, renders a frame and mines
 * it. It then prints how much ore is left, the player's coal and held item, experience, sound
 * count, HUD texts and each preview box. Every tick call steps the client before the server, and
 * the key is released before disconnecting and stopping.
 */
package example;

import java.nio.file.Path;

import net.fabricmc.loader.StandInLauncher;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4588;
import net.minecraft.server.MinecraftServer;

/**
 * The host's part only: launches the stand-in loader, starts a server with a small vein of coal ore
 * in stone, joins one client holding a pickaxe, and breaks one ore with the activate key held.
 */
public final class VeinMiningExample {
    public static void main(String[] args) throws Exception {
        StandInLauncher.launch(Path.of("run"));
        MinecraftServer server = new MinecraftServer();
        class_3218 world = server.getOverworld();
        // x and z run from -3 to 3 and y from 60 to 66, giving 343 stone blocks that enclose every
        // vein position.
        for (int x = -3; x <= 3; x++) {
            for (int y = 60; y <= 66; y++) {
                for (int z = -3; z <= 3; z++) {
                    world.setBlock(new class_2338(x, y, z), class_2248.STONE);
                }
            }
        }
        // Five ore positions: vein[0] is the one aimed at, and the other four disappear only if
        // breaking it spreads to them.
        class_2338[] vein = {new class_2338(0, 63, 0), new class_2338(1, 63, 0), new class_2338(1, 64, 0),
                new class_2338(2, 64, 1), new class_2338(0, 62, 0)};
        for (class_2338 pos : vein) {
            world.setBlock(pos, class_2248.COAL_ORE);
        }
        server.start();

        class_310 client = class_310.method_1551();
        class_3222 player = client.joinServer(server, new class_243(0.5, 64, -2.5));
        // Slot 0 gets a pickaxe in the server player's inventory and also, on the next line, in
        // the inventory of client.field_1724.
        player.method_31548().main[0] = new class_1799(class_1792.PICKAXE, 1);
        client.field_1724.method_31548().main[0] = new class_1799(class_1792.PICKAXE, 1);
        tick(server, client, 5);

        // Key 96 is the same code TestGame names ACTIVATE_KEY, and it stays down through render
        // and mining.
        class_304.setKeyPressed(96, true);
        // Aiming comes before render and mineTarget so that both act on vein[0].
        client.lookAt(vein[0], class_2350.field_11043);
        tick(server, client, 2);
        client.render();
        client.mineTarget();
        tick(server, client, 2);

        // Counts the vein positions that still hold coal ore; 0 of 5 means the single break
        // removed all of them.
        int left = 0;
        for (class_2338 pos : vein) {
            left += world.method_8320(pos).method_26204() == class_2248.COAL_ORE ? 1 : 0;
        }
        System.out.println("Coal ore left of " + vein.length + ": " + left);
        System.out.println("Inventory: coal " + player.method_31548().count(class_1792.COAL)
                + ", held " + player.method_6047());
        System.out.println("Experience: " + player.totalExperience + ", sounds " + world.sounds.size());
        System.out.println("HUD: " + client.lastHud.texts);
        System.out.println("Preview boxes: " + client.lastLines.boxes.size());
        for (class_4588.DrawnBox box : client.lastLines.boxes) {
            System.out.printf("  box at %.2f %.2f %.2f, line width %.1f%n",
                    box.box().minX, box.box().minY, box.box().minZ, box.lineWidth());
        }
        class_304.setKeyPressed(96, false);
        client.disconnect();
        server.stop();
    }

    /**
     * Each iteration ticks the client first and then the server.
     */
    private static void tick(MinecraftServer server, class_310 client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            server.tick();
        }
    }
}
