/*
 * Entities must implement this for the cast in EntityData.get to succeed.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_2487;

public interface PersistentData {
    class_2487 smartvillagers$data();
}
