// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Registry: values by id, in registration order (the order gives the raw ids). */
public interface class_2378<T> extends class_7225.class_7226<T>, Iterable<T> {
    // getId: the id of a registered value, null when it is not registered
    class_2960 method_10221(T value);

    // get(id): the value, null when missing
    T method_63535(class_2960 id);

    // get(raw id), null when out of range
    T method_10200(int rawId);

    // containsId
    boolean method_10250(class_2960 id);

    // getKeys
    Set<class_5321<T>> method_42021();

    // iterateEntries(tag): the registered entries whose id is in the tag, in registration order
    Iterable<class_6880<T>> method_40286(class_6862<T> tag);

    // getEntry(value): the entry of a registered value (a direct entry when it is not registered)
    class_6880<T> method_47983(T value);

    /** The entry registered under the key, if any. */
    Optional<class_6880<T>> entry(class_5321<T> key);

    /** Adds a value under an id; the same value again under the same id is a no-op. */
    <V extends T> V add(class_2960 id, V value);

    // register(registry, id, value): adds the value and returns it
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        return registry.add(id, value);
    }

    /** register(registry, key, value) */
    static <V, T extends V> T register(class_2378<V> registry, class_5321<V> key, T value) {
        return registry.add(key.method_29177(), value);
    }

    /** A plain registry kept in memory. */
    class Simple<T> implements class_2378<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_6880<T>> entries = new IdentityHashMap<>();
        private final List<T> byRawId = new ArrayList<>();
        private final Map<T, Integer> rawIds = new IdentityHashMap<>();

        public Simple(class_5321<? extends class_2378<T>> key) {
            this.key = key;
        }

        @Override
        public class_5321<? extends class_2378<T>> method_46765() {
            return key;
        }

        @Override
        public synchronized <V extends T> V add(class_2960 id, V value) {
            if (value == null) {
                throw new IllegalArgumentException("Null value registered as " + id + " in " + key.method_29177());
            }
            T existing = byId.get(id);
            if (existing == value) {
                return value;
            }
            if (existing != null) {
                throw new IllegalStateException("Duplicate id " + id + " in registry " + key.method_29177());
            }
            if (entries.containsKey(value)) {
                throw new IllegalStateException("Value registered twice in " + key.method_29177() + ": " + id
                        + " and " + method_10221(value));
            }
            byId.put(id, value);
            rawIds.put(value, byRawId.size());
            byRawId.add(value);
            entries.put(value, class_6880.of(class_5321.method_29179(key, id), value));
            return value;
        }

        /** The id of a value, null when it is not registered. */
        public synchronized class_2960 idOrNull(T value) {
            class_6880<T> entry = entries.get(value);
            return entry == null ? null : entry.key().get().method_29177();
        }

        @Override
        public class_2960 method_10221(T value) {
            return idOrNull(value);
        }

        @Override
        public synchronized T method_63535(class_2960 id) {
            return id == null ? null : byId.get(id);
        }

        @Override
        public synchronized T method_10200(int rawId) {
            return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId) : null;
        }

        /** The raw id of a value (its registration index), -1 when missing. */
        public synchronized int rawId(T value) {
            Integer raw = rawIds.get(value);
            return raw == null ? -1 : raw;
        }

        @Override
        public synchronized boolean method_10250(class_2960 id) {
            return byId.containsKey(id);
        }

        @Override
        public synchronized Set<class_5321<T>> method_42021() {
            Set<class_5321<T>> keys = new LinkedHashSet<>();
            for (class_2960 id : byId.keySet()) {
                keys.add(class_5321.method_29179(key, id));
            }
            return Collections.unmodifiableSet(keys);
        }

        @Override
        public synchronized Iterable<class_6880<T>> method_40286(class_6862<T> tag) {
            List<class_6880<T>> result = new ArrayList<>();
            for (Map.Entry<class_2960, T> e : byId.entrySet()) {
                if (tag.containsId(e.getKey())) {
                    result.add(entries.get(e.getValue()));
                }
            }
            return result;
        }

        @Override
        public synchronized class_6880<T> method_47983(T value) {
            class_6880<T> entry = entries.get(value);
            return entry != null ? entry : class_6880.direct(value);
        }

        @Override
        public synchronized Optional<class_6880<T>> entry(class_5321<T> entryKey) {
            if (!entryKey.registryId().equals(key.method_29177())) {
                return Optional.empty();
            }
            T value = byId.get(entryKey.method_29177());
            return value == null ? Optional.empty() : Optional.of(entries.get(value));
        }

        /** Number of registered values. */
        public synchronized int size() {
            return byRawId.size();
        }

        @Override
        public synchronized Iterator<T> iterator() {
            return List.copyOf(byRawId).iterator();
        }

        @Override
        public String toString() {
            return "Registry[" + key.method_29177() + "]";
        }
    }
}
