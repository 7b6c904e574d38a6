// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtElement: one typed NBT value. */
public interface class_2520 {
    /** copy: a deep copy (immutable values return themselves). */
    class_2520 method_10707();
}
