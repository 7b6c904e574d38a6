// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// SimpleParticleType: a particle without parameters, by id.
public class class_2400 implements class_2394 {
    private final class_2960 id;

    class_2400(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() { return id.toString(); }
}
