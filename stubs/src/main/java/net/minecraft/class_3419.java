// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// SoundCategory: the volume group a sound plays in.
public enum class_3419 {
    field_15245, // BLOCKS
    field_15254  // NEUTRAL
}
