// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

public interface class_9142<O, T> {
    void encode(O buffer, T value);
}
