// Stand-in for the host's Fabric Loader (not the real library): written from the mod's callers.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The loader's view of the running game: here only where config files live. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Directory from {@code fabric.configDir}, default {@code ./config}; created if missing. */
    public Path getConfigDir() {
        String dir = System.getProperty("fabric.configDir");
        Path path = (dir == null || dir.isBlank() ? Path.of("config") : Path.of(dir)).toAbsolutePath().normalize();
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot create config directory " + path, e);
        }
        return path;
    }
}
