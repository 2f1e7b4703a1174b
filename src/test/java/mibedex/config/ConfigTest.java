/*
 * Checks MibedexConfig.load against a temporary directory. A first load writes every key with its
 * default. A second load reads a hand-written file, clamps out-of-range values, accepts a number
 * written as a padded string and a key under a [general] table, then rewrites the file flat with
 * the clamped values. The finally block reloads the game's own config directory so later tests see
 * its values again.
 */
package mibedex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mibedex.TestGame;

import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * Parsing both sides lets files be compared as value maps, independent of key order and
     * spacing.
     */
    static Config toml(String s) {
        return TomlFormat.instance().createParser().parse(s);
    }

    @Test
    void loadWritesDefaultsThenClampsReadsNestedAndStringsWritesFlat() throws Exception {
        Path dir = Files.createTempDirectory("mibedex-cfg"), file = dir.resolve("mibedex-common.toml");
        try {
            MibedexConfig.load(dir);
            assertEquals(toml("enabled=true\nmaxBlocksPerOperation=64\nmaxVeinDepth=64\ntunnelLength=32\n"
                    + "requireTool=false\nrespectHarvestLevel=false\ndurabilityMultiplier=1.0\nshowPreview=true\n"
                    + "showHud=true\npreviewColor=-1\npreviewLineWidth=2.0\nbreakDelayTicks=0\nenableSound=true\n"
                    + "showClusterBreakParticles=false\nallowShapeless=true\nallowTunnel=true\nallowSquare=true\n"
                    + "allowStrip=true\nallowColumn=true\nsquareSize=3\n").valueMap(),
                    toml(Files.readString(file)).valueMap());

            // Expected results: maxBlocksPerOperation 0 becomes 1, maxVeinDepth 9999 becomes 512
            // (the top-level key wins over the nested 3), tunnelLength 7 comes from [general],
            // squareSize 4 becomes 5, " 5 " becomes 5, and durabilityMultiplier 0.01 becomes 0.1.
            Files.writeString(file, "maxBlocksPerOperation = 0\nmaxVeinDepth = 9999\ndurabilityMultiplier = 0.01\n"
                    + "squareSize = 4\nbreakDelayTicks = \" 5 \"\n[general]\ntunnelLength = 7\nmaxVeinDepth = 3\n");
            MibedexConfig.load(dir);
            assertEquals(List.of(1, 512, 7, 5, 5), List.of(MibedexConfig.maxBlocksPerOperation,
                    MibedexConfig.maxVeinDepth, MibedexConfig.tunnelLength, MibedexConfig.squareSize,
                    MibedexConfig.breakDelayTicks));
            assertEquals(0.1, MibedexConfig.durabilityMultiplier);
            Config out = toml(Files.readString(file));
            assertEquals(List.of(1, 512, 7, 5, 5), List.of(out.get("maxBlocksPerOperation"), out.get("maxVeinDepth"),
                    out.get("tunnelLength"), out.get("squareSize"), out.get("breakDelayTicks")));
        } finally {
            // Restores the static config from the game directory, since load replaces global
            // fields.
            MibedexConfig.load(TestGame.GAME_DIR.resolve("config"));
        }
    }

    @Test
    void legacyFileIsTakenOverOnlyWhenNoCurrentFile() throws Exception {
        // At launch showClusterBreakParticles read true while the written default is false, and no
        // mibedex.toml is left in the game's config directory.
        assertFalse(Files.exists(TestGame.GAME_DIR.resolve("config/mibedex.toml")));
        assertEquals(true, toml(TestGame.CONFIG_AFTER_LAUNCH).get("showClusterBreakParticles"));

        Path dir = Files.createTempDirectory("mibedex-both");
        Files.writeString(dir.resolve("mibedex.toml"), "enabled = false\n");
        Files.writeString(dir.resolve("mibedex-common.toml"), "maxVeinDepth = 9\n");
        // With both files present, the migrator must leave each one byte for byte as it was.
        LegacyConfigMigrator.tryMigrate(dir);
        assertEquals("enabled = false\n", Files.readString(dir.resolve("mibedex.toml")));
        assertEquals("maxVeinDepth = 9\n", Files.readString(dir.resolve("mibedex-common.toml")));
    }
}
