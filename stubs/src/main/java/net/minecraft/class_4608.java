// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** OverlayTexture: packed overlay coordinates. */
public final class class_4608 {
    private class_4608() {
    }

    // DEFAULT_UV: u 0, v 10 packed as u | v << 16
    public static final int field_21444 = 10 << 16;
}
