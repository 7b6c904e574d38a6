/*
 * Pairs a registry, an id and a factory so an object is created and registered only when register
 * is called. Until then get throws, while getKey and getId work from the start. register is
 * package-private, so only this package can trigger it.
 */
package ru.pelrivio.smartvillagers.platform;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.object.builder.v1.world.poi.PointOfInterestHelper;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4158;
import net.minecraft.class_5321;

/**
 * Holds an id + factory and registers on demand. After
 * {@link #register()} completes, {@link #get()} is available.
 */
public final class RegistryRef<T> implements Supplier<T> {
    private final class_2960 id;
    private final class_2378<T> registry;
    private final Supplier<T> factory;
    private T value;

    RegistryRef(class_2378<T> registry, class_2960 id, Supplier<T> factory) {
        this.registry = registry;
        this.id = id;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    void register() {
        // The null check makes repeated register calls return without effect once a value is
        // stored, so the factory runs at most once on success.
        if (value == null) {
            T created = factory.get();
            // PoI-типы регистрируются через Fabric helper
            if (created instanceof class_4158 poiType) {
                // class_4158 values bypass the registry field and are registered through
                // PointOfInterestHelper from three of their components.
                value = (T) PointOfInterestHelper.register(id, poiType.comp_816(), poiType.comp_817(), poiType.comp_815());
            } else {
                value = class_2378.method_10230(registry, id, created);
            }
        }
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Not initialized: " + id);
        }
        return value;
    }

    /**
     * Built only from the registry's key and the id, so it does not require register to have run.
     */
    public class_5321<T> getKey() {
        return class_5321.method_29179(registry.method_46765(), id);
    }

    public class_2960 getId() {
        return id;
    }
}
