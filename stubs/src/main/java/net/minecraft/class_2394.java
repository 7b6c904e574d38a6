// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ParticleEffect: a particle to show, with its parameters.
public interface class_2394 {
}
