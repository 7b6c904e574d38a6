/*
 * Returns an entity's persistent compound by casting it to PersistentData; an entity that does not
 * implement it causes a ClassCastException.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

public final class EntityData {
    private EntityData() {}

    public static class_2487 get(class_1297 entity) {
        return ((PersistentData) entity).smartvillagers$data();
    }
}
