// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * Items: the vanilla items the mod names, each registered under its id when this class loads.
 * Block items whose block the mod names are tied to that block; other block items find their
 * block by id on first use. Tools carry kind, tier (0 wood, 1 stone, 2 iron, 3 diamond), speed and
 * durability.
 */
public final class class_1802 {
    private class_1802() {
    }

    /**
     * No food component is set on this or on any other edible item here, so beef, bread, apples
     * and the other foods stay plain items, while the game gives each food its nutrition and
     * saturation values.
     */
    public static final class_1792 field_8046 = item("beef"); // BEEF
    public static final class_1792 field_8054 = item("gunpowder"); // GUNPOWDER
    /**
     * Only durability is set, as for every armor piece here, while the game's armor also takes its
     * protection, toughness and wear slot from its material.
     */
    public static final class_1792 field_8058 = damageable("diamond_chestplate", 528); // DIAMOND_CHESTPLATE
    /**
     * Tools here carry only kind, tier, speed and durability, while the game's tools also take
     * attack damage, attack speed, enchantability and a repair item from their material.
     */
    public static final class_1792 field_8062 = tool("stone_axe", class_1792.ToolKind.AXE, 1, 4.0F, 131); // STONE_AXE
    public static final class_1792 field_8071 = item("golden_carrot"); // GOLDEN_CARROT
    public static final class_1792 field_8074 = block("flower_pot"); // FLOWER_POT
    public static final class_1792 field_8077 = block("barrier"); // BARRIER
    public static final class_1792 field_8085 = block("cyan_stained_glass_pane"); // CYAN_STAINED_GLASS_PANE
    /**
     * A plain item in this stub, while the game's spawn egg is a spawn-egg item that spawns a
     * villager when used.
     */
    public static final class_1792 field_8086 = item("villager_spawn_egg"); // VILLAGER_SPAWN_EGG
    /**
     * A plain damageable item in this stub, while the game uses a bow item that draws and fires
     * arrows. The crossbow, shield, fishing rod and flint and steel here are likewise plain items
     * with only their durability.
     */
    public static final class_1792 field_8102 = damageable("bow", 384); // BOW
    public static final class_1792 field_8106 = block("chest", class_2246.field_10034); // CHEST
    public static final class_1792 field_8107 = item("arrow"); // ARROW
    public static final class_1792 field_8110 = block("gravel"); // GRAVEL
    /**
     * A plain item in this stub, while in the game cocoa beans are a block item that places the
     * cocoa block. Sweet berries, glow berries, redstone and string are plain here too, though in
     * the game they place a bush, cave vines, redstone wire and tripwire.
     */
    public static final class_1792 field_8116 = item("cocoa_beans"); // COCOA_BEANS
    public static final class_1792 field_8118 = block("oak_planks", class_2246.field_10161); // OAK_PLANKS
    public static final class_1792 field_8121 = block("ladder", class_2246.field_9983); // LADDER
    public static final class_1792 field_8125 = block("jungle_log", class_2246.field_10306); // JUNGLE_LOG
    public static final class_1792 field_8129 = block("rail"); // RAIL
    public static final class_1792 field_8131 = item("lime_dye"); // LIME_DYE
    public static final class_1792 field_8141 = block("glass_pane", class_2246.field_10285); // GLASS_PANE
    public static final class_1792 field_8143 = item("item_frame"); // ITEM_FRAME
    public static final class_1792 field_8145 = item("flint"); // FLINT
    public static final class_1792 field_8153 = item("feather"); // FEATHER
    public static final class_1792 field_8155 = item("quartz"); // QUARTZ
    /**
     * A plain registered item in this stub, while the game registers air as the item of the air
     * block.
     */
    public static final class_1792 field_8162 = item("air"); // AIR
    public static final class_1792 field_8170 = block("birch_log", class_2246.field_10511); // BIRCH_LOG
    public static final class_1792 field_8175 = item("saddle", 1); // SADDLE
    public static final class_1792 field_8176 = item("cooked_beef"); // COOKED_BEEF
    public static final class_1792 field_8179 = planting("carrot", class_2246.field_10609); // CARROT
    public static final class_1792 field_8186 = item("beetroot"); // BEETROOT
    public static final class_1792 field_8191 = block("birch_planks", class_2246.field_10148); // BIRCH_PLANKS
    public static final class_1792 field_8197 = block("red_concrete"); // RED_CONCRETE
    public static final class_1792 field_8208 = item("mushroom_stew", 1); // MUSHROOM_STEW
    public static final class_1792 field_8209 = item("salmon"); // SALMON
    public static final class_1792 field_8229 = item("bread"); // BREAD
    public static final class_1792 field_8230 = block("redstone_lamp"); // REDSTONE_LAMP
    public static final class_1792 field_8239 = block("hopper"); // HOPPER
    public static final class_1792 field_8245 = item("rabbit_hide"); // RABBIT_HIDE
    public static final class_1792 field_8247 = block("trapped_chest", class_2246.field_10380); // TRAPPED_CHEST
    public static final class_1792 field_8250 = tool("diamond_shovel", class_1792.ToolKind.SHOVEL, 3, 8.0F, 1561); // DIAMOND_SHOVEL
    public static final class_1792 field_8251 = item("compass"); // COMPASS
    public static final class_1792 field_8255 = damageable("shield", 336); // SHIELD
    public static final class_1792 field_8261 = item("cooked_porkchop"); // COOKED_PORKCHOP
    public static final class_1792 field_8264 = item("red_dye"); // RED_DYE
    public static final class_1792 field_8270 = block("grass_block"); // GRASS_BLOCK
    public static final class_1792 field_8276 = item("string"); // STRING
    public static final class_1792 field_8279 = item("apple"); // APPLE
    public static final class_1792 field_8280 = block("glass", class_2246.field_10033); // GLASS
    public static final class_1792 field_8281 = block("obsidian"); // OBSIDIAN
    public static final class_1792 field_8287 = item("experience_bottle"); // EXPERIENCE_BOTTLE
    public static final class_1792 field_8308 = item("rabbit_stew", 1); // RABBIT_STEW
    public static final class_1792 field_8317 = planting("wheat_seeds", class_2246.field_10293); // WHEAT_SEEDS
    public static final class_1792 field_8323 = item("golden_apple"); // GOLDEN_APPLE
    public static final class_1792 field_8324 = item("bone_meal"); // BONE_MEAL
    public static final class_1792 field_8345 = item("blue_dye"); // BLUE_DYE
    public static final class_1792 field_8347 = item("cooked_mutton"); // COOKED_MUTTON
    public static final class_1792 field_8360 = item("written_book", 16); // WRITTEN_BOOK
    public static final class_1792 field_8366 = block("tripwire_hook"); // TRIPWIRE_HOOK
    public static final class_1792 field_8371 = tool("iron_sword", class_1792.ToolKind.SWORD, 2, 6.0F, 250); // IRON_SWORD
    public static final class_1792 field_8373 = item("cooked_cod"); // COOKED_COD
    public static final class_1792 field_8377 = tool("diamond_pickaxe", class_1792.ToolKind.PICKAXE, 3, 8.0F, 1561); // DIAMOND_PICKAXE
    public static final class_1792 field_8378 = damageable("fishing_rod", 64); // FISHING_ROD
    public static final class_1792 field_8387 = tool("stone_pickaxe", class_1792.ToolKind.PICKAXE, 1, 4.0F, 131); // STONE_PICKAXE
    public static final class_1792 field_8389 = item("porkchop"); // PORKCHOP
    public static final class_1792 field_8396 = damageable("iron_leggings", 225); // IRON_LEGGINGS
    public static final class_1792 field_8399 = damageable("crossbow", 465); // CROSSBOW
    public static final class_1792 field_8403 = tool("iron_pickaxe", class_1792.ToolKind.PICKAXE, 2, 6.0F, 250); // IRON_PICKAXE
    public static final class_1792 field_8407 = item("paper"); // PAPER
    public static final class_1792 field_8423 = item("cookie"); // COOKIE
    public static final class_1792 field_8428 = item("bowl"); // BOWL
    public static final class_1792 field_8429 = item("cod"); // COD
    public static final class_1792 field_8448 = item("name_tag"); // NAME_TAG
    public static final class_1792 field_8449 = item("ender_eye"); // ENDER_EYE
    public static final class_1792 field_8465 = block("crafting_table", class_2246.field_9980); // CRAFTING_TABLE
    public static final class_1792 field_8466 = block("ender_chest"); // ENDER_CHEST
    public static final class_1792 field_8469 = item("glass_bottle"); // GLASS_BOTTLE
    public static final class_1792 field_8475 = tool("iron_axe", class_1792.ToolKind.AXE, 2, 6.0F, 250); // IRON_AXE
    public static final class_1792 field_8477 = item("diamond"); // DIAMOND
    public static final class_1792 field_8479 = item("sugar"); // SUGAR
    public static final class_1792 field_8491 = block("dandelion"); // DANDELION
    public static final class_1792 field_8497 = item("melon_slice"); // MELON_SLICE
    public static final class_1792 field_8504 = item("rabbit"); // RABBIT
    public static final class_1792 field_8509 = item("cooked_salmon"); // COOKED_SALMON
    public static final class_1792 field_8511 = item("rotten_flesh"); // ROTTEN_FLESH
    public static final class_1792 field_8512 = item("baked_potato"); // BAKED_POTATO
    public static final class_1792 field_8515 = item("beetroot_soup", 1); // BEETROOT_SOUP
    public static final class_1792 field_8523 = damageable("iron_chestplate", 240); // IRON_CHESTPLATE
    public static final class_1792 field_8529 = item("book"); // BOOK
    public static final class_1792 field_8530 = block("redstone_torch"); // REDSTONE_TORCH
    public static final class_1792 field_8535 = block("sponge"); // SPONGE
    public static final class_1792 field_8544 = item("cooked_chicken"); // COOKED_CHICKEN
    public static final class_1792 field_8550 = item("bucket", 16); // BUCKET
    public static final class_1792 field_8551 = item("dried_kelp"); // DRIED_KELP
    public static final class_1792 field_8554 = block("wet_sponge"); // WET_SPONGE
    public static final class_1792 field_8556 = tool("diamond_axe", class_1792.ToolKind.AXE, 3, 8.0F, 1561); // DIAMOND_AXE
    public static final class_1792 field_8557 = item("clock"); // CLOCK
    public static final class_1792 field_8567 = planting("potato", class_2246.field_10247); // POTATO
    public static final class_1792 field_8583 = block("oak_log", class_2246.field_10431); // OAK_LOG
    public static final class_1792 field_8586 = block("red_banner", 16); // RED_BANNER
    public static final class_1792 field_8600 = item("stick"); // STICK
    public static final class_1792 field_8601 = item("glowstone_dust"); // GLOWSTONE_DUST
    public static final class_1792 field_8606 = item("bone"); // BONE
    public static final class_1792 field_8609 = tool("iron_hoe", class_1792.ToolKind.HOE, 2, 6.0F, 250); // IRON_HOE
    public static final class_1792 field_8614 = item("phantom_membrane"); // PHANTOM_MEMBRANE
    public static final class_1792 field_8620 = item("iron_ingot"); // IRON_INGOT
    public static final class_1792 field_8621 = item("brick"); // BRICK
    public static final class_1792 field_8626 = block("tnt"); // TNT
    public static final class_1792 field_8634 = item("ender_pearl", 16); // ENDER_PEARL
    public static final class_1792 field_8635 = item("poisonous_potato"); // POISONOUS_POTATO
    public static final class_1792 field_8638 = block("cauldron"); // CAULDRON
    public static final class_1792 field_8652 = block("dark_oak_log", class_2246.field_10010); // DARK_OAK_LOG
    public static final class_1792 field_8660 = damageable("iron_boots", 195); // IRON_BOOTS
    public static final class_1792 field_8665 = item("charcoal"); // CHARCOAL
    public static final class_1792 field_8674 = item("writable_book", 1); // WRITABLE_BOOK
    public static final class_1792 field_8675 = item("gold_nugget"); // GOLD_NUGGET
    public static final class_1792 field_8680 = item("spider_eye"); // SPIDER_EYE
    public static final class_1792 field_8684 = block("spruce_log", class_2246.field_10037); // SPRUCE_LOG
    public static final class_1792 field_8687 = item("emerald"); // EMERALD
    public static final class_1792 field_8689 = block("dead_bush"); // DEAD_BUSH
    public static final class_1792 field_8695 = item("gold_ingot"); // GOLD_INGOT
    public static final class_1792 field_8696 = item("clay_ball"); // CLAY_BALL
    public static final class_1792 field_8699 = tool("iron_shovel", class_1792.ToolKind.SHOVEL, 2, 6.0F, 250); // IRON_SHOVEL
    public static final class_1792 field_8713 = item("coal"); // COAL
    public static final class_1792 field_8719 = item("lead"); // LEAD
    public static final class_1792 field_8721 = block("light_weighted_pressure_plate"); // LIGHT_WEIGHTED_PRESSURE_PLATE
    public static final class_1792 field_8725 = item("redstone"); // REDSTONE
    public static final class_1792 field_8726 = item("chicken"); // CHICKEN
    public static final class_1792 field_8733 = block("emerald_block"); // EMERALD_BLOCK
    public static final class_1792 field_8740 = block("brewing_stand", class_2246.field_10333); // BREWING_STAND
    public static final class_1792 field_8741 = item("pumpkin_pie"); // PUMPKIN_PIE
    public static final class_1792 field_8743 = damageable("iron_helmet", 165); // IRON_HELMET
    public static final class_1792 field_8745 = item("leather"); // LEATHER
    public static final class_1792 field_8748 = item("mutton"); // MUTTON
    public static final class_1792 field_8750 = block("chipped_anvil"); // CHIPPED_ANVIL
    public static final class_1792 field_8752 = item("cooked_rabbit"); // COOKED_RABBIT
    public static final class_1792 field_8759 = item("lapis_lazuli"); // LAPIS_LAZULI
    public static final class_1792 field_8776 = tool("stone_shovel", class_1792.ToolKind.SHOVEL, 1, 4.0F, 131); // STONE_SHOVEL
    public static final class_1792 field_8777 = item("slime_ball"); // SLIME_BALL
    public static final class_1792 field_8782 = block("anvil"); // ANVIL
    public static final class_1792 field_8786 = block("cobweb"); // COBWEB
    public static final class_1792 field_8788 = block("oak_sign", class_2246.field_10121, 16); // OAK_SIGN
    public static final class_1792 field_8794 = item("ink_sac"); // INK_SAC
    public static final class_1792 field_8802 = tool("diamond_sword", class_1792.ToolKind.SWORD, 3, 8.0F, 1561); // DIAMOND_SWORD
    public static final class_1792 field_8803 = item("egg", 16); // EGG
    public static final class_1792 field_8805 = damageable("diamond_helmet", 363); // DIAMOND_HELMET
    public static final class_1792 field_8810 = block("torch", class_2246.field_10336); // TORCH
    public static final class_1792 field_8820 = block("acacia_log", class_2246.field_10533); // ACACIA_LOG
    public static final class_1792 field_8831 = block("dirt"); // DIRT
    public static final class_1792 field_8839 = block("lime_concrete"); // LIME_CONCRETE
    public static final class_1792 field_8846 = item("glistering_melon_slice"); // GLISTERING_MELON_SLICE
    public static final class_1792 field_8857 = block("comparator"); // COMPARATOR
    public static final class_1792 field_8861 = item("wheat"); // WHEAT
    public static final class_1792 field_8865 = block("lever"); // LEVER
    /**
     * Shears get one flat mining speed of 1 here, while the game's shears mine cobweb, leaves,
     * wool and vines faster than that base speed.
     */
    public static final class_1792 field_8868 = tool("shears", class_1792.ToolKind.SHEARS, 0, 1.0F, 238); // SHEARS
    public static final class_1792 field_8871 = block("gray_stained_glass_pane"); // GRAY_STAINED_GLASS_PANE
    public static final class_1792 field_8873 = damageable("chainmail_chestplate", 240); // CHAINMAIL_CHESTPLATE
    public static final class_1792 field_8879 = block("red_stained_glass_pane"); // RED_STAINED_GLASS_PANE
    public static final class_1792 field_8884 = damageable("flint_and_steel", 64); // FLINT_AND_STEEL
    public static final class_1792 field_8892 = item("painting"); // PAINTING
    public static final class_1792 field_8895 = item("map"); // MAP
    public static final class_1792 field_16307 = block("barrel", class_2246.field_16328); // BARREL
    public static final class_1792 field_16308 = block("smithing_table"); // SMITHING_TABLE
    public static final class_1792 field_16309 = block("smoker", class_2246.field_16334); // SMOKER
    public static final class_1792 field_16311 = block("grindstone"); // GRINDSTONE
    public static final class_1792 field_16315 = block("bell", class_2246.field_16332); // BELL
    public static final class_1792 field_16539 = block("lantern"); // LANTERN
    public static final class_1792 field_16998 = item("sweet_berries"); // SWEET_BERRIES
    public static final class_1792 field_17346 = block("campfire", class_2246.field_17350); // CAMPFIRE
    public static final class_1792 field_17516 = block("brown_mushroom"); // BROWN_MUSHROOM
    public static final class_1792 field_17517 = block("red_mushroom"); // RED_MUSHROOM
    public static final class_1792 field_17518 = block("pumpkin"); // PUMPKIN
    public static final class_1792 field_17522 = block("melon"); // MELON
    public static final class_1792 field_17530 = block("composter", class_2246.field_17563); // COMPOSTER
    public static final class_1792 field_17531 = block("sugar_cane"); // SUGAR_CANE
    public static final class_1792 field_17532 = block("kelp"); // KELP
    public static final class_1792 field_17534 = block("cake", 1); // CAKE
    public static final class_1792 field_17535 = block("oak_sapling", class_2246.field_10394); // OAK_SAPLING
    public static final class_1792 field_17536 = block("spruce_sapling", class_2246.field_10217); // SPRUCE_SAPLING
    public static final class_1792 field_17537 = block("birch_sapling", class_2246.field_10575); // BIRCH_SAPLING
    public static final class_1792 field_17539 = block("acacia_sapling", class_2246.field_10385); // ACACIA_SAPLING
    public static final class_1792 field_17540 = block("dark_oak_sapling", class_2246.field_10160); // DARK_OAK_SAPLING
    public static final class_1792 field_19044 = block("white_wool"); // WHITE_WOOL
    public static final class_1792 field_20390 = block("bricks"); // BRICKS
    public static final class_1792 field_20391 = block("stone", class_2246.field_10340); // STONE
    public static final class_1792 field_20395 = block("stone_bricks"); // STONE_BRICKS
    public static final class_1792 field_20399 = block("end_stone"); // END_STONE
    public static final class_1792 field_20402 = block("quartz_block"); // QUARTZ_BLOCK
    public static final class_1792 field_20407 = block("andesite"); // ANDESITE
    public static final class_1792 field_20412 = block("cobblestone", class_2246.field_10445); // COBBLESTONE
    public static final class_1792 field_20414 = item("honeycomb"); // HONEYCOMB
    public static final class_1792 field_20415 = block("bee_nest"); // BEE_NEST
    public static final class_1792 field_20416 = block("beehive"); // BEEHIVE
    public static final class_1792 field_20417 = item("honey_bottle", 16); // HONEY_BOTTLE
    public static final class_1792 field_21086 = block("honey_block"); // HONEY_BLOCK
    public static final class_1792 field_21087 = block("honeycomb_block"); // HONEYCOMB_BLOCK
    public static final class_1792 field_22020 = item("netherite_ingot"); // NETHERITE_INGOT
    public static final class_1792 field_23842 = block("soul_campfire", class_2246.field_23860); // SOUL_CAMPFIRE
    public static final class_1792 field_27022 = item("copper_ingot"); // COPPER_INGOT
    public static final class_1792 field_27024 = block("candle"); // CANDLE
    public static final class_1792 field_27025 = block("white_candle"); // WHITE_CANDLE
    public static final class_1792 field_27029 = block("yellow_candle"); // YELLOW_CANDLE
    public static final class_1792 field_27063 = item("amethyst_shard"); // AMETHYST_SHARD
    public static final class_1792 field_27070 = item("spyglass", 1); // SPYGLASS
    public static final class_1792 field_28408 = item("glow_item_frame"); // GLOW_ITEM_FRAME
    public static final class_1792 field_28410 = item("glow_ink_sac"); // GLOW_INK_SAC
    public static final class_1792 field_28650 = block("azalea"); // AZALEA
    public static final class_1792 field_28651 = block("flowering_azalea"); // FLOWERING_AZALEA
    public static final class_1792 field_28659 = item("glow_berries"); // GLOW_BERRIES
    public static final class_1792 field_28866 = block("deepslate", class_2246.field_28888); // DEEPSLATE
    public static final class_1792 field_29025 = block("cobbled_deepslate"); // COBBLED_DEEPSLATE
    public static final class_1792 field_33400 = item("raw_iron"); // RAW_IRON
    public static final class_1792 field_33401 = item("raw_copper"); // RAW_COPPER
    public static final class_1792 field_33402 = item("raw_gold"); // RAW_GOLD
    public static final class_1792 field_37512 = block("mangrove_log", class_2246.field_37545); // MANGROVE_LOG
    public static final class_1792 field_38747 = item("recovery_compass"); // RECOVERY_COMPASS

    // Items only the mod's data files name (its recipes), not its code.
    static {
        block("furnace");
        block("target");
    }

    private static class_1792.class_1793 settings(String path) {
        return new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60656(path)));
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), item);
    }

    private static class_1792 item(String path) {
        return register(path, new class_1792(settings(path)));
    }

    private static class_1792 item(String path, int maxCount) {
        return register(path, new class_1792(settings(path).maxCount(maxCount)));
    }

    private static class_1792 damageable(String path, int maxDamage) {
        return register(path, new class_1792(settings(path).maxDamage(maxDamage)));
    }

    private static class_1792 tool(String path, class_1792.ToolKind kind, int tier, float speed, int maxDamage) {
        return register(path, new class_1792(settings(path).maxDamage(maxDamage).tool(kind, tier, speed)));
    }

    /** A block item for a block the mod names. */
    private static class_1792 block(String path, class_2248 block) {
        return register(path, new class_1747(block, settings(path).method_63685()));
    }

    private static class_1792 block(String path, class_2248 block, int maxCount) {
        return register(path, new class_1747(block, settings(path).method_63685().maxCount(maxCount)));
    }

    /** A block item whose block is looked up by the same id. */
    private static class_1792 block(String path) {
        // The block is found by id only on first use, while in the game each block item holds its
        // block from the moment it is registered.
        return register(path, new class_1747(class_2960.method_60656(path), settings(path).method_63685()));
    }

    private static class_1792 block(String path, int maxCount) {
        return register(path, new class_1747(class_2960.method_60656(path), settings(path).method_63685().maxCount(maxCount)));
    }

    /** An item that plants a crop block with another id (seeds, potato, carrot). */
    private static class_1792 planting(String path, class_2248 crop) {
        // Potato and carrot get no food component here, though in the game they can be eaten as
        // well as planted.
        return register(path, new class_1747(crop, settings(path)));
    }
}
