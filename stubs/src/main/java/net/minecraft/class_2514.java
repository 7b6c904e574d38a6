// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** AbstractNbtNumber: the numeric NBT values (byte, short, int, long, float, double). */
public interface class_2514 extends class_2520 {
    Number numberValue();
}
