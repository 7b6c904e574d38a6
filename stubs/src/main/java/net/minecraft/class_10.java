// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NavigationType: how a path is travelled. */
public enum class_10 {
    field_50, // LAND
    field_48, // WATER
    field_51; // AIR
}
