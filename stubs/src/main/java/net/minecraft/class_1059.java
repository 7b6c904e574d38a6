// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** SpriteAtlasTexture: only the block atlas id is used. */
public class class_1059 {
    // BLOCK_ATLAS_TEXTURE
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
}
