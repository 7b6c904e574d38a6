// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Fluid tags the mod uses, with their vanilla members given by id (data files on the class path add to them). */
public final class class_3486 {
    private class_3486() {
    }

    // WATER
    public static final class_6862<class_3611> field_15517 = class_6862.define(class_7924.FLUID, "minecraft:water",
            "minecraft:water", "minecraft:flowing_water");

    // LAVA
    public static final class_6862<class_3611> field_15518 = class_6862.define(class_7924.FLUID, "minecraft:lava",
            "minecraft:lava", "minecraft:flowing_lava");
}
