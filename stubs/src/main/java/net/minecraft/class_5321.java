// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RegistryKey: the id of a registry plus the id of a value in it. Keys are interned, so the same
 * pair always gives the same object and keys can be compared with ==.
 */
public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60656("root");
    private static final Map<Pair, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();

    private record Pair(class_2960 registry, class_2960 value) {
    }

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
        return (class_5321<T>) INSTANCES.computeIfAbsent(new Pair(registry, value),
                pair -> new class_5321<>(pair.registry(), pair.value()));
    }

    // of(registry key, value id)
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return intern(registry.value, value);
    }

    // ofRegistry(registry id): the key of a registry itself, in the root registry
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) {
        return intern(ROOT, registry);
    }

    // getValue
    public class_2960 method_29177() {
        return value;
    }

    /** The id of the registry this key belongs to (minecraft:root for registry keys). */
    public class_2960 registryId() {
        return registry;
    }

    /** Whether this key belongs to the given registry. */
    public boolean isOf(class_5321<? extends class_2378<?>> registryKey) {
        return registry.equals(registryKey.value);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
