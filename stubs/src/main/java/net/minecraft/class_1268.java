// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Hand. */
public enum class_1268 {
    field_5808, // MAIN_HAND
    field_5810; // OFF_HAND
}
