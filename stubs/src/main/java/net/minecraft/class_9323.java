// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** ComponentMap: an immutable snapshot of component values by type. */
public final class class_9323 {
    public static final class_9323 EMPTY = new class_9323(Map.of());

    private final Map<class_9331<?>, Object> values;

    /**
     * Built straight from a map here, whereas in the game ComponentMap is an interface whose
     * instances come from its builder.
     */
    public class_9323(Map<class_9331<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean contains(class_9331<?> type) {
        return values.containsKey(type);
    }

    public Set<class_9331<?>> getTypes() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_9323 map && values.equals(map.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** Entries sorted by type id, e.g. {minecraft:custom_name=>..., minecraft:damage=>3}. */
    @Override
    public String toString() {
        Map<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<class_9331<?>, Object> entry : values.entrySet()) sorted.put(entry.getKey().getId(), entry.getValue());
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (out.length() > 1) out.append(", ");
            out.append(entry.getKey()).append("=>").append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
