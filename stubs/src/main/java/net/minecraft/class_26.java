// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import org.slf4j.Logger;

// PersistentStateManager: a world's saved data, read from and written to <directory>/<id>.dat as
// gzipped NBT {data: <the codec's encoding>}.
public class class_26 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path directory;
    private final Map<String, Loaded<?>> loaded = new LinkedHashMap<>();

    private record Loaded<T extends class_18>(class_10741<T> type, T state) {
        class_2520 encode() {
            return type.codec().encodeStart(class_2509.field_11560, state).getOrThrow();
        }
    }

    public class_26(Path directory) {
        this.directory = directory;
    }

    // getOrCreate: the loaded data, else the saved file decoded, else a fresh one.
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        Loaded<?> entry = loaded.get(type.id());
        if (entry == null) {
            T state = read(type);
            entry = new Loaded<>(type, state == null ? type.constructor().get() : state);
            loaded.put(type.id(), entry);
        }
        return (T) entry.state();
    }

    private <T extends class_18> T read(class_10741<T> type) {
        Path file = directory.resolve(type.id() + ".dat");
        if (!Files.isRegularFile(file)) return null;
        try {
            class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
            return type.codec().parse(class_2509.field_11560, root.method_10580("data")).getOrThrow();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load saved data {}", file, e);
            return null;
        }
    }

    // Writes every dirty data with its codec.
    public void save() {
        for (Loaded<?> entry : loaded.values()) {
            if (!entry.state().isDirty()) continue;
            try {
                Files.createDirectories(directory);
                class_2487 root = new class_2487();
                root.method_10566("data", entry.encode());
                class_2507.method_30614(root, directory.resolve(entry.type().id() + ".dat"));
                entry.state().setDirty(false);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not save data {}", entry.type().id(), e);
            }
        }
    }
}
