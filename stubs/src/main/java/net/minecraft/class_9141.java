// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

public interface class_9141<I, T> {
    T decode(I buffer);
}
