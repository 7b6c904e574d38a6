// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BlockRenderType: INVISIBLE blocks have no block model of their own (air, fluids, block-entity drawn). */
public enum class_2464 {
    field_11455, // INVISIBLE
    field_11458; // MODEL
}
