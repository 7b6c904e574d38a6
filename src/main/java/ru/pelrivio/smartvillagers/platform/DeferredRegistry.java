/*
 * Collects named factories for one registry and namespace, returning a RegistryRef for each at
 * once. Nothing is registered until register(EventBus) runs. References exist immediately, but
 * their registration happens only in that second step.
 */
package ru.pelrivio.smartvillagers.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class DeferredRegistry<T> {
    private final class_2378<T> registry;
    private final String namespace;
    private final List<RegistryRef<T>> entries = new ArrayList<>();

    private DeferredRegistry(class_2378<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegistry<T> create(class_2378<T> registry, String namespace) {
        return new DeferredRegistry<>(registry, namespace);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> DeferredRegistry<T> create(class_5321<? extends class_2378<T>> key, String namespace) {
        // Looks up the registry in class_7923.field_41167 by the key's identifier; the raw cast
        // assumes that entry holds values of type T.
        return new DeferredRegistry<>((class_2378) class_7923.field_41167.method_63535(key.method_29177()), namespace);
    }

    public RegistryRef<T> register(String name, Supplier<T> factory) {
        RegistryRef<T> ref = new RegistryRef<>(registry, class_2960.method_60655(namespace, name), factory);
        entries.add(ref);
        return ref;
    }

    public void register(EventBus bus) {
        // Refs register in the order register(name, factory) was called, and calling this again
        // repeats every registration.
        for (RegistryRef<T> ref : entries) ref.register();
    }

    public List<RegistryRef<T>> getEntries() {
        return entries;
    }
}
