// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// Difficulty, in id order.
public enum class_1267 {
    field_5801, // PEACEFUL
    field_5805, // EASY
    field_5802, // NORMAL
    field_5807  // HARD
}
