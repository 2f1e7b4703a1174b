package mibedex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.StandInLauncher;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Launches the stand-in loader once per JVM, with an old config/mibedex.toml in the game directory,
 * then drives a server and one joined client as a player would.
 */
public final class TestGame implements AutoCloseable {
    public static final int ACTIVATE_KEY = 96;
    public static final int CYCLE_KEY = 342;
    public static final Path GAME_DIR;
    public static final Path CONFIG_FILE;
    /** mibedex-common.toml as the first start left it. */
    public static final String CONFIG_AFTER_LAUNCH;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("mibedex-game");
            Path configDir = Files.createDirectories(GAME_DIR.resolve("config"));
            Files.writeString(configDir.resolve("mibedex.toml"), "[general]\nshowClusterBreakParticles = true\n");
            StandInLauncher.launch(GAME_DIR);
            CONFIG_FILE = configDir.resolve("mibedex-common.toml");
            CONFIG_AFTER_LAUNCH = Files.readString(CONFIG_FILE);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final MinecraftServer server = new MinecraftServer();
    public final class_3218 world = server.getOverworld();
    public final class_310 client = class_310.method_1551();
    public final class_3222 player;

    /** A started server with the default config, a client joined at pos holding a pickaxe, handshake done. */
    public TestGame(class_243 pos) {
        reload("");
        server.start();
        player = client.joinServer(server, pos);
        player.method_31548().main[0] = new class_1799(class_1792.PICKAXE, 1);
        tick(3);
    }

    public TestGame() {
        this(new class_243(0.5, 64, -2.5));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            server.tick();
        }
    }

    public void key(int code, boolean down) {
        class_304.setKeyPressed(code, down);
    }

    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, class_2248 block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    world.setBlock(new class_2338(x, y, z), block);
                }
            }
        }
    }

    /** Writes the config file and runs /reload, as an admin editing it would. */
    public void reload(String toml) {
        try {
            Files.writeString(CONFIG_FILE, toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.reloadResources();
    }

    @Override
    public void close() {
        key(ACTIVATE_KEY, false);
        key(CYCLE_KEY, false);
        if (client.method_1562() != null) {
            client.disconnect();
        }
        server.stop();
        reload("");
    }
}
