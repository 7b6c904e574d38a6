// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Item tags the mod uses, with their vanilla members given by id (data files on the class path add to them). */
public final class class_3489 {
    private class_3489() {
    }

    // LOGS
    public static final class_6862<class_1792> field_15539 = class_6862.define(class_7924.field_41197, "minecraft:logs", class_3481.LOG_IDS);

    // PLANKS
    public static final class_6862<class_1792> field_15537 = class_6862.define(class_7924.field_41197, "minecraft:planks",
            "minecraft:oak_planks", "minecraft:spruce_planks", "minecraft:birch_planks",
            "minecraft:jungle_planks", "minecraft:acacia_planks", "minecraft:dark_oak_planks",
            "minecraft:pale_oak_planks", "minecraft:mangrove_planks", "minecraft:cherry_planks",
            "minecraft:bamboo_planks", "minecraft:crimson_planks", "minecraft:warped_planks");

    // FISHES: raw and cooked fish
    public static final class_6862<class_1792> field_15527 = class_6862.define(class_7924.field_41197, "minecraft:fishes",
            "minecraft:cod", "minecraft:cooked_cod", "minecraft:salmon", "minecraft:cooked_salmon",
            "minecraft:pufferfish", "minecraft:tropical_fish");

    // BANNERS (inferred from SupplyOrders.exportable: items never exported)
    public static final class_6862<class_1792> field_15528 = class_6862.define(class_7924.field_41197, "minecraft:banners",
            "minecraft:white_banner", "minecraft:orange_banner", "minecraft:magenta_banner",
            "minecraft:light_blue_banner", "minecraft:yellow_banner", "minecraft:lime_banner",
            "minecraft:pink_banner", "minecraft:gray_banner", "minecraft:light_gray_banner",
            "minecraft:cyan_banner", "minecraft:purple_banner", "minecraft:blue_banner",
            "minecraft:brown_banner", "minecraft:green_banner", "minecraft:red_banner",
            "minecraft:black_banner");

    // AXES
    public static final class_6862<class_1792> field_42612 = class_6862.define(class_7924.field_41197, "minecraft:axes",
            "minecraft:wooden_axe", "minecraft:stone_axe", "minecraft:copper_axe", "minecraft:iron_axe",
            "minecraft:golden_axe", "minecraft:diamond_axe", "minecraft:netherite_axe");

    // HOES
    public static final class_6862<class_1792> field_42613 = class_6862.define(class_7924.field_41197, "minecraft:hoes",
            "minecraft:wooden_hoe", "minecraft:stone_hoe", "minecraft:copper_hoe", "minecraft:iron_hoe",
            "minecraft:golden_hoe", "minecraft:diamond_hoe", "minecraft:netherite_hoe");

    // PICKAXES
    public static final class_6862<class_1792> field_42614 = class_6862.define(class_7924.field_41197, "minecraft:pickaxes",
            "minecraft:wooden_pickaxe", "minecraft:stone_pickaxe", "minecraft:copper_pickaxe",
            "minecraft:iron_pickaxe", "minecraft:golden_pickaxe", "minecraft:diamond_pickaxe",
            "minecraft:netherite_pickaxe");
}
