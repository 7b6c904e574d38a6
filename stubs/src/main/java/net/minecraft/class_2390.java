// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// DustParticleEffect: a coloured dust particle (0xRRGGBB) of a given scale.
public class class_2390 implements class_2394 {
    private final int color;
    private final float scale;

    public class_2390(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public int color() { return color; }
}
