/*
 * Holds the mod's settings in public static fields, which load fills from mibedex-common.toml in a
 * given directory. load reads each key through typed helpers. These accept a flat key or one
 * nested under a general, mibedex or Mibedex table, clamp numbers to fixed ranges and store
 * defaults for missing keys. Every value is then rewritten as a flat key and the file is saved.
 * reload and reloadFromDisk repeat load using the stored path, and reload also pushes the result
 * through ConfigSync. The getEffective methods return ServerConfigMirror's values while that
 * mirror is active, and these local fields otherwise.
 */
package mibedex.config;

import mibedex.MibedexMod;
import mibedex.handlers.ConfigSync;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/**
 * Mibedex configuration from mibedex-common.toml.
 * Written flat (e.g. maxBlocksPerOperation = 128).
 */
public final class MibedexConfig {

    /**
     * Full path of the toml file, null until load first runs. reload and reloadFromDisk return
     * early while it is null, and otherwise pass its parent back to load, which resolves the same
     * path again.
     */
    private static Path configPath;

    // General
    public static boolean enabled = true;
    /**
     * The numeric fields keep these defaults until load runs, after which each holds a value
     * clamped to the range given in load, e.g. maxBlocksPerOperation to 1..10000.
     */
    public static int maxBlocksPerOperation = 64;
    public static int maxVeinDepth = 64;
    public static int tunnelLength = 32;
    /** When true, blocks that need a tool for drops are skipped unless the player has the correct tool. */
    public static boolean requireTool = false;
    /** When true, extra blocks are only destroyed if the held tool can harvest them (harvest level check). */
    public static boolean respectHarvestLevel = false;
    /** Scales tool damage aggregated from successful vanilla player break attempts. */
    public static double durabilityMultiplier = 1.0;

    // Preview / feedback
    public static boolean showPreview = true;
    public static boolean showHud = true;
    /**
     * Packed ARGB int. The default 0xFFFFFFFF is the int -1, and load accepts the full int range,
     * so no clamping applies to it.
     */
    public static int previewColor = 0xFFFFFFFF;
    public static double previewLineWidth = 2.0;

    /** Ticks to wait between each extra block break (0 = break all in one tick). Higher = slower destruction. Safer for busy servers. */
    public static int breakDelayTicks = 0;
    /** Compatibility key retained without gameplay effect; Mibedex delegates to vanilla player-break feedback. */
    public static boolean enableSound = true;

    /** Compatibility key retained without gameplay effect; Mibedex delegates to vanilla player-break particles. */
    public static boolean showClusterBreakParticles = false;

    // Pattern availability
    public static boolean allowShapeless = true;
    public static boolean allowTunnel = true;
    public static boolean allowSquare = true;
    public static boolean allowStrip = true;
    public static boolean allowColumn = true;

    // Square settings
    public static int squareSize = 3;

    private MibedexConfig() {}

    /**
     * Reads mibedex-common.toml from configDir and clamps each value to its range. Missing keys get
     * their defaults written, and the file is saved. This must run once before reload or
     * reloadFromDisk do anything.
     */
    public static void load(Path configDir) {
        configPath = configDir.resolve("mibedex-common.toml");
        // sync() makes loading and saving run on the calling thread, autosave writes the file
        // after changes, and REPLACE overwrites the whole file on each write.
        CommentedFileConfig config = CommentedFileConfig.builder(configPath)
            .sync()
            .autosave()
            .writingMode(WritingMode.REPLACE)
            .build();
        config.load();

        enabled = getBool(config, "enabled", true, "Enable Mibedex multi-block mining.");
        maxBlocksPerOperation = getInt(config, "maxBlocksPerOperation", 64, 1, 10000,
            "Maximum number of blocks that can be broken in a single operation. Higher values may cause lag.");
        maxVeinDepth = getInt(config, "maxVeinDepth", 64, 1, 512,
            "Maximum depth for vein mining (how many blocks deep to search for connected blocks).");
        tunnelLength = getInt(config, "tunnelLength", 32, 1, 256,
            "Maximum length for tunnel patterns.");
        requireTool = getBool(config, "requireTool", false,
            "If true, blocks that require a tool for drops are skipped unless the player holds the correct tool (not creative).");
        respectHarvestLevel = getBool(config, "respectHarvestLevel", false,
            "If true, extra blocks are skipped when the held tool cannot harvest them for drops (tier / harvest check; not creative).");
        durabilityMultiplier = getDouble(config, "durabilityMultiplier", 1.0, 0.1, 10.0,
            "Scales aggregate tool damage by successfully mined blocks (1.0 = one durability attempt per block).");
        showPreview = getBool(config, "showPreview", true,
            "Show preview outline of blocks that will be mined.");
        showHud = getBool(config, "showHud", true,
            "Show the on-screen Mibedex HUD while vein miner is active.");
        // A TOML value above the int range, such as 4294967295 for 0xFFFFFFFF, is narrowed by
        // intValue to its low 32 bits, giving -1, which has the same ARGB bits.
        previewColor = getInt(config, "previewColor", 0xFFFFFFFF, Integer.MIN_VALUE, Integer.MAX_VALUE,
            "Color for preview outline (ARGB format). Default is white (0xFFFFFFFF).");
        previewLineWidth = getDouble(config, "previewLineWidth", 2.0, 0.5, 10.0,
            "Width of preview outline lines.");
        breakDelayTicks = getInt(config, "breakDelayTicks", 0, 0, 20,
            "Ticks to wait between each extra block (0 = break all extras in one tick). Higher spreads server work for busy servers.");
        enableSound = getBool(config, "enableSound", true,
            "Deprecated compatibility key. Native player breaks now own their sounds.");
        showClusterBreakParticles = getBool(config, "showClusterBreakParticles", false,
            "Deprecated compatibility key. Native player breaks now own their particles.");

        allowShapeless = getBool(config, "allowShapeless", true,
            "Allow shapeless/vein mining pattern.");
        allowTunnel = getBool(config, "allowTunnel", true,
            "Allow tunnel patterns.");
        allowSquare = getBool(config, "allowSquare", true,
            "Allow square/area patterns.");
        allowStrip = getBool(config, "allowStrip", true,
            "Allow strip/line mining pattern.");
        allowColumn = getBool(config, "allowColumn", true,
            "Allow vertical column mining pattern.");

        // squareSize has its own helper because it must come out odd, and it writes its result
        // back even when the key was present.
        squareSize = getOddSquareSize(config);
        // Clamped values, and values found only under a nested table, reach the flat keys only
        // here, because the helpers themselves store nothing but missing defaults.
        writeFlat(config);
        // save runs after writeFlat so the file holds the final flat values. close ends this file
        // config, so each later load builds a new one.
        config.save();
        config.close();
        MibedexMod.LOGGER.info("Mibedex config loaded (maxBlocksPerOperation={}, maxVeinDepth={}, tunnelLength={}, squareSize={})",
            maxBlocksPerOperation, maxVeinDepth, tunnelLength, squareSize);
    }

    /**
     * Rereads the file and then, when MibedexMod reports a running server, sends the reloaded
     * values to all players through ConfigSync. With no server, only the local fields change.
     */
    public static void reload() {
        if (configPath == null) return;
        load(configPath.getParent());
        MinecraftServer server = MibedexMod.getServer();
        if (server != null) {
            ConfigSync.sendToAll(server);
        }
    }

    /**
     * The same reread as reload, but it never calls ConfigSync, so only the local fields are
     * refreshed.
     */
    public static void reloadFromDisk() {
        if (configPath == null) return;
        load(configPath.getParent());
    }

    /** Enabled state: the server-synced value while the mirror is active, otherwise the local config. */
    public static boolean getEffectiveEnabled() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.enabled() : enabled;
    }

    /**
     * Like every getEffective method, this returns the mirror's value as the server sent it,
     * without the clamping load applies, so it may lie outside the local range.
     */
    public static int getEffectiveMaxBlocksPerOperation() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.maxBlocksPerOperation() : maxBlocksPerOperation;
    }

    public static int getEffectiveMaxVeinDepth() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.maxVeinDepth() : maxVeinDepth;
    }

    public static int getEffectiveTunnelLength() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.tunnelLength() : tunnelLength;
    }

    public static boolean getEffectiveAllowShapeless() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.allowShapeless() : allowShapeless;
    }

    public static boolean getEffectiveAllowTunnel() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.allowTunnel() : allowTunnel;
    }

    public static boolean getEffectiveAllowSquare() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.allowSquare() : allowSquare;
    }

    public static boolean getEffectiveAllowStrip() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.allowStrip() : allowStrip;
    }

    public static boolean getEffectiveAllowColumn() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.allowColumn() : allowColumn;
    }

    public static int getEffectiveSquareSize() {
        return ServerConfigMirror.isActive() ? ServerConfigMirror.squareSize() : squareSize;
    }

    /**
     * Writes every field under its flat key, so a file that held values in a general table gains
     * flat keys carrying the same, now clamped, values.
     */
    private static void writeFlat(CommentedFileConfig config) {
        set(config, "enabled", enabled);
        set(config, "maxBlocksPerOperation", maxBlocksPerOperation);
        set(config, "maxVeinDepth", maxVeinDepth);
        set(config, "tunnelLength", tunnelLength);
        set(config, "requireTool", requireTool);
        set(config, "respectHarvestLevel", respectHarvestLevel);
        set(config, "durabilityMultiplier", durabilityMultiplier);
        set(config, "showPreview", showPreview);
        set(config, "showHud", showHud);
        set(config, "previewColor", previewColor);
        set(config, "previewLineWidth", previewLineWidth);
        set(config, "breakDelayTicks", breakDelayTicks);
        set(config, "enableSound", enableSound);
        set(config, "showClusterBreakParticles", showClusterBreakParticles);
        set(config, "allowShapeless", allowShapeless);
        set(config, "allowTunnel", allowTunnel);
        set(config, "allowSquare", allowSquare);
        set(config, "allowStrip", allowStrip);
        set(config, "allowColumn", allowColumn);
        set(config, "squareSize", squareSize);
    }

    private static void set(CommentedFileConfig config, String key, Object value) {
        config.set(key, value);
    }

    /** Get raw value: flat key, or one level of nesting (e.g. [general]). */
    private static Object rawGet(CommentedConfig config, String key) {
        // A flat key wins over any nested copy. The prefixes are then tried in the order general,
        // mibedex, Mibedex, and the first hit is returned.
        if (config.contains(key)) {
            return config.get(key);
        }
        // NightConfig splits these dotted paths at each dot, so general.enabled means the key
        // enabled inside a [general] table.
        String[] nested = { "general." + key, "mibedex." + key, "Mibedex." + key };
        for (String path : nested) {
            if (config.contains(path)) {
                return config.get(path);
            }
        }
        // null means no copy was found, which every caller treats as a missing key and answers
        // with the default.
        return null;
    }

    private static boolean getBool(CommentedFileConfig config, String key, boolean def, String comment) {
        // The comment is attached to the flat key even when the value is read from a nested table.
        config.setComment(key, comment);
        Object raw = rawGet(config, key);
        if (raw == null) {
            // Only the default is stored here. A value that is present gets written back later by
            // writeFlat.
            config.set(key, def);
            return def;
        }
        if (raw instanceof Boolean b) return b;
        // Other types are read by their text, so only a case-insensitive "true" gives true; for
        // example 1 or "yes" give false.
        return Boolean.parseBoolean(String.valueOf(raw));
    }

    private static int getInt(CommentedFileConfig config, String key, int def, int min, int max, String comment) {
        config.setComment(key, comment);
        Object raw = rawGet(config, key);
        if (raw == null) {
            config.set(key, def);
            return def;
        }
        // Text is trimmed first, so " 200 " reads as 200. Non-numeric text makes parseInt throw
        // NumberFormatException, which propagates out of load before anything is saved.
        int value = raw instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(raw).trim());
        // Clamps to min..max; e.g. maxVeinDepth 1000 with range 1..512 becomes 512, and 0 becomes
        // 1. The default branch above skips this because every default lies in its range.
        return Math.max(min, Math.min(max, value));
    }

    private static double getDouble(CommentedFileConfig config, String key, double def, double min, double max, String comment) {
        config.setComment(key, comment);
        Object raw = rawGet(config, key);
        if (raw == null) {
            config.set(key, def);
            return def;
        }
        // Same clamping as getInt but for doubles; e.g. durabilityMultiplier 0 becomes 0.1 and 25
        // becomes 10.0.
        double value = raw instanceof Number n ? n.doubleValue() : Double.parseDouble(String.valueOf(raw).trim());
        return Math.max(min, Math.min(max, value));
    }

    private static int getOddSquareSize(CommentedFileConfig config) {
        config.setComment("squareSize", "Size of square patterns (3x3, 5x5, etc.). Must be an odd number.");
        Object raw = rawGet(config, "squareSize");
        // 3 is used when the key is absent and also serves as the lower bound below.
        int value = 3;
        if (raw != null) {
            value = raw instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(raw).trim());
        }
        // Clamps to 3..15 before rounding up to odd, and since 15 is odd the increment cannot
        // exceed it. For example 1 becomes 3, 4 becomes 5, 14 becomes 15 and 40 becomes 15.
        if (value < 3) value = 3;
        if (value > 15) value = 15;
        if ((value & 1) == 0) value++;
        // Unlike the other helpers, this stores the value even when one was present, so an even
        // size in the file is replaced by the rounded odd one.
        config.set("squareSize", value);
        return value;
    }
}
