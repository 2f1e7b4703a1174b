package mibedex.config;

import mibedex.MibedexMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Takes over config/mibedex.toml, the older file name, as mibedex-common.toml.
 */
public final class LegacyConfigMigrator {
    private LegacyConfigMigrator() {
    }

    /**
     * Moves the old file only when the new one does not exist yet; load then reads its settings,
     * nested sections included, and writes them flat. A failure is logged and start-up goes on.
     */
    public static void tryMigrate(Path configDir) {
        Path legacy = configDir.resolve("mibedex.toml");
        Path current = configDir.resolve("mibedex-common.toml");
        if (!Files.exists(legacy) || Files.exists(current)) {
            return;
        }
        try {
            Files.move(legacy, current);
            MibedexMod.LOGGER.info("Mibedex: moved legacy config {} to {}", legacy, current);
        } catch (IOException e) {
            MibedexMod.LOGGER.warn("Mibedex: could not move legacy config {}", legacy, e);
        }
    }
}
