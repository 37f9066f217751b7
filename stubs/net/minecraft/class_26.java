// Stand-in for Minecraft's PersistentStateManager (class_26): states by id, loaded from and saved to <dir>/<id>.nbt.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final Map<String, Loaded<?>> states = new LinkedHashMap<>();

    private record Loaded<T extends class_18>(class_10741<T> type, T state) {}

    public class_26(Path directory) { this.directory = directory; }

    public Path getDirectory() { return directory; }

    // getOrCreate
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        return ((Loaded<T>) states.computeIfAbsent(type.id(), id -> new Loaded<>(type, load(type)))).state();
    }

    private <T extends class_18> T load(class_10741<T> type) {
        // Files end in .nbt and hold no data version here, whereas Minecraft stores saved data as
        // .dat files with a DataVersion entry.
        Path file = directory.resolve(type.id() + ".nbt");
        if (Files.exists(file)) {
            try {
                class_2520 data = class_2520.readFile(file).method_10580("data");
                if (data != null) return type.codec().parse(class_2509.field_11560, data).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
        }
        return type.constructor().get();
    }

    /** Writes every state this manager holds through its type's codec. */
    public void save() {
        // Clean states are written too here, whereas Minecraft's manager saves only states marked
        // dirty.
        for (Loaded<?> loaded : states.values()) save(loaded);
    }

    private <T extends class_18> void save(Loaded<T> loaded) {
        class_2520 data = loaded.type().codec().encodeStart(class_2509.field_11560, loaded.state()).getOrThrow();
        class_2487 root = new class_2487();
        root.method_10566("data", data);
        try {
            class_2520.writeFile(root, directory.resolve(loaded.type().id() + ".nbt"));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + loaded.type().id(), e);
        }
        loaded.state().setDirty(false);
    }
}
