/* Stand-in for Fabric Loader's FabricLoader: the game directory and the loaded mod. */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final String modId;
    private final String version;

    private FabricLoader(Path gameDir, String modId, String version) {
        this.gameDir = gameDir;
        this.modId = modId;
        this.version = version;
    }

    /** Set once by the stand-in launcher. */
    public static void init(Path gameDir, String modId, String version) {
        instance = new FabricLoader(gameDir, modId, version);
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    /** The game directory's config/, created when missing. */
    public Path getConfigDir() {
        try {
            return Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Only the mod read from fabric.mod.json is known here; Fabric Loader also has containers
        // for every other loaded mod, such as minecraft and fabricloader.
        return id.equals(modId) ? Optional.of(() -> () -> () -> version) : Optional.empty();
    }

    public interface ModContainer {
        ModMetadata getMetadata();
    }

    public interface ModMetadata {
        Version getVersion();
    }

    public interface Version {
        String getFriendlyString();
    }
}
