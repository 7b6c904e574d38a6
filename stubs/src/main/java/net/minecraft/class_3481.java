// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Block tags the mod uses, with their vanilla members given by id (data files on the class path add to them). */
public final class class_3481 {
    private class_3481() {
    }

    // LOGS: every log, wood and stem, stripped or not (the item tag of the same name has the same ids)
    static final String[] LOG_IDS = {
            "minecraft:oak_log", "minecraft:oak_wood", "minecraft:stripped_oak_log",
            "minecraft:stripped_oak_wood", "minecraft:spruce_log", "minecraft:spruce_wood",
            "minecraft:stripped_spruce_log", "minecraft:stripped_spruce_wood", "minecraft:birch_log",
            "minecraft:birch_wood", "minecraft:stripped_birch_log", "minecraft:stripped_birch_wood",
            "minecraft:jungle_log", "minecraft:jungle_wood", "minecraft:stripped_jungle_log",
            "minecraft:stripped_jungle_wood", "minecraft:acacia_log", "minecraft:acacia_wood",
            "minecraft:stripped_acacia_log", "minecraft:stripped_acacia_wood", "minecraft:dark_oak_log",
            "minecraft:dark_oak_wood", "minecraft:stripped_dark_oak_log", "minecraft:stripped_dark_oak_wood",
            "minecraft:pale_oak_log", "minecraft:pale_oak_wood", "minecraft:stripped_pale_oak_log",
            "minecraft:stripped_pale_oak_wood", "minecraft:mangrove_log", "minecraft:mangrove_wood",
            "minecraft:stripped_mangrove_log", "minecraft:stripped_mangrove_wood", "minecraft:cherry_log",
            "minecraft:cherry_wood", "minecraft:stripped_cherry_log", "minecraft:stripped_cherry_wood",
            "minecraft:crimson_stem", "minecraft:crimson_hyphae", "minecraft:stripped_crimson_stem",
            "minecraft:stripped_crimson_hyphae", "minecraft:warped_stem", "minecraft:warped_hyphae",
            "minecraft:stripped_warped_stem", "minecraft:stripped_warped_hyphae"};
    /**
     * In Minecraft a tag key holds only its registry and id, and its members come only from tag
     * files loaded with the data packs; here define is given the vanilla member ids directly, and
     * the logs come as one flat list, while the game's logs tag is built from nested tags.
     */
    public static final class_6862<class_2248> field_15475 = class_6862.define(class_7924.field_41254, "minecraft:logs", LOG_IDS);

    // LEAVES
    public static final class_6862<class_2248> field_15503 = class_6862.define(class_7924.field_41254, "minecraft:leaves",
            "minecraft:oak_leaves", "minecraft:spruce_leaves", "minecraft:birch_leaves",
            "minecraft:jungle_leaves", "minecraft:acacia_leaves", "minecraft:dark_oak_leaves",
            "minecraft:pale_oak_leaves", "minecraft:mangrove_leaves", "minecraft:cherry_leaves",
            "minecraft:azalea_leaves", "minecraft:flowering_azalea_leaves");

    // OVERWORLD_NATURAL_LOGS: the logs trees grow with
    public static final class_6862<class_2248> field_39030 = class_6862.define(class_7924.field_41254, "minecraft:overworld_natural_logs",
            "minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log", "minecraft:jungle_log",
            "minecraft:acacia_log", "minecraft:dark_oak_log", "minecraft:pale_oak_log",
            "minecraft:mangrove_log", "minecraft:cherry_log");

    // DIRT: natural soil blocks
    public static final class_6862<class_2248> field_29822 = class_6862.define(class_7924.field_41254, "minecraft:dirt",
            "minecraft:dirt", "minecraft:grass_block", "minecraft:podzol", "minecraft:coarse_dirt",
            "minecraft:mycelium", "minecraft:rooted_dirt", "minecraft:moss_block",
            "minecraft:pale_moss_block", "minecraft:mud", "minecraft:muddy_mangrove_roots");

    // COAL_ORES
    public static final class_6862<class_2248> field_29193 = class_6862.define(class_7924.field_41254, "minecraft:coal_ores",
            "minecraft:coal_ore", "minecraft:deepslate_coal_ore");

    // IRON_ORES
    public static final class_6862<class_2248> field_28988 = class_6862.define(class_7924.field_41254, "minecraft:iron_ores",
            "minecraft:iron_ore", "minecraft:deepslate_iron_ore");

    // COPPER_ORES
    public static final class_6862<class_2248> field_29195 = class_6862.define(class_7924.field_41254, "minecraft:copper_ores",
            "minecraft:copper_ore", "minecraft:deepslate_copper_ore");

    // GOLD_ORES
    public static final class_6862<class_2248> field_23062 = class_6862.define(class_7924.field_41254, "minecraft:gold_ores",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:nether_gold_ore");

    // REDSTONE_ORES
    public static final class_6862<class_2248> field_28990 = class_6862.define(class_7924.field_41254, "minecraft:redstone_ores",
            "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore");

    // LAPIS_ORES
    public static final class_6862<class_2248> field_28991 = class_6862.define(class_7924.field_41254, "minecraft:lapis_ores",
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore");

    // DIAMOND_ORES
    public static final class_6862<class_2248> field_28989 = class_6862.define(class_7924.field_41254, "minecraft:diamond_ores",
            "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore");

    // EMERALD_ORES
    public static final class_6862<class_2248> field_29194 = class_6862.define(class_7924.field_41254, "minecraft:emerald_ores",
            "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore");
}
