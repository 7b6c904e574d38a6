// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Blocks: the vanilla blocks, each a distinct block with its id. Every block is made first and
 * registered in Registries.BLOCK once all of them exist, so loading the registries from here sees
 * every field set.
 */
public final class class_2246 {
    private class_2246() {}

    private static final List<class_2248> MADE = new ArrayList<>();

    public static final class_2248 field_10124 = register("air", class_2248::new, s(0F).air()); // AIR
    /**
     * Drops here are a fixed item and count read by Block.droppedStacks, not a loot table as in
     * Minecraft, so silk touch, fortune and random chances never change them: stone mined with
     * silk touch still gives cobblestone, and each ore gives one item however it is mined.
     */
    public static final class_2248 field_10340 = register("stone", class_2248::new, s(1.5F).method_29292().drops(() -> item("cobblestone"))); // STONE
    public static final class_2248 field_10474 = register("granite", class_2248::new, s(1.5F).method_29292()); // GRANITE
    public static final class_2248 field_10508 = register("diorite", class_2248::new, s(1.5F).method_29292()); // DIORITE
    public static final class_2248 field_10115 = register("andesite", class_2248::new, s(1.5F).method_29292()); // ANDESITE
    public static final class_2248 field_27165 = register("tuff", class_2248::new, s(1.5F).method_29292()); // TUFF
    public static final class_2248 field_28888 = register("deepslate", class_2465::new, s(3F).method_29292().drops(() -> item("cobbled_deepslate"))); // DEEPSLATE
    public static final class_2248 field_10566 = register("dirt", class_2248::new, s(0.5F).method_9626(class_2498.field_11529)); // DIRT
    public static final class_2248 field_10219 = register("grass_block", st -> props(st, class_2741.field_12512), s(0.6F).method_9626(class_2498.field_11535).drops(() -> item("dirt"))); // GRASS_BLOCK
    public static final class_2248 field_10253 = register("coarse_dirt", class_2248::new, s(0.5F).method_9626(class_2498.field_11529)); // COARSE_DIRT
    public static final class_2248 field_28685 = register("rooted_dirt", class_2248::new, s(0.5F).method_9626(class_2498.field_11529)); // ROOTED_DIRT
    public static final class_2248 field_10520 = register("podzol", st -> props(st, class_2741.field_12512), s(0.5F).method_9626(class_2498.field_11529).drops(() -> item("dirt"))); // PODZOL
    public static final class_2248 field_10445 = register("cobblestone", class_2248::new, s(2F).method_29292()); // COBBLESTONE
    public static final class_2248 field_9987 = register("bedrock", class_2248::new, s(-1F).method_42327()); // BEDROCK
    public static final class_2248 field_10499 = register("barrier", class_2248::new, s(-1F).method_42327().method_22488().invisible()); // BARRIER
    public static final class_2248 field_10460 = register("clay", class_2248::new, s(0.6F).method_9626(class_2498.field_11529).drops(() -> item("clay_ball"), 4)); // CLAY
    public static final class_2248 field_37576 = register("mud", class_2248::new, s(0.5F).method_9626(class_2498.field_11529).shape(class_2248.method_9541(0, 0, 0, 16, 14, 16))); // MUD
    public static final class_2248 field_37546 = register("mangrove_roots", st -> props(st, class_2741.field_12508), s(0.7F).method_9626(class_2498.field_11547).method_22488()); // MANGROVE_ROOTS
    public static final class_2248 field_37547 = register("muddy_mangrove_roots", class_2465::new, s(0.7F).method_9626(class_2498.field_11529)); // MUDDY_MANGROVE_ROOTS
    public static final class_2248 field_10515 = register("netherrack", class_2248::new, s(0.4F).method_29292()); // NETHERRACK
    public static final class_2248 field_23869 = register("blackstone", class_2248::new, s(1.5F).method_29292()); // BLACKSTONE
    public static final class_2248 field_22091 = register("basalt", class_2465::new, s(1.25F).method_29292()); // BASALT
    public static final class_2248 field_10471 = register("end_stone", class_2248::new, s(3F).method_29292()); // END_STONE
    public static final class_2248 field_10418 = register("coal_ore", class_2248::new, s(3F).method_29292().drops(() -> item("coal"))); // COAL_ORE
    public static final class_2248 field_29219 = register("deepslate_coal_ore", class_2248::new, s(4.5F).method_29292().drops(() -> item("coal"))); // DEEPSLATE_COAL_ORE
    public static final class_2248 field_10212 = register("iron_ore", class_2248::new, s(3F).method_29292().drops(() -> item("raw_iron"))); // IRON_ORE
    public static final class_2248 field_29027 = register("deepslate_iron_ore", class_2248::new, s(4.5F).method_29292().drops(() -> item("raw_iron"))); // DEEPSLATE_IRON_ORE
    /**
     * Copper ore always drops exactly 3 raw copper in this stub, where Minecraft drops a varying
     * count from 2 to 5.
     */
    public static final class_2248 field_27120 = register("copper_ore", class_2248::new, s(3F).method_29292().drops(() -> item("raw_copper"), 3)); // COPPER_ORE
    public static final class_2248 field_29221 = register("deepslate_copper_ore", class_2248::new, s(4.5F).method_29292().drops(() -> item("raw_copper"), 3)); // DEEPSLATE_COPPER_ORE
    public static final class_2248 field_10442 = register("diamond_ore", class_2248::new, s(3F).method_29292().drops(() -> item("diamond"))); // DIAMOND_ORE
    public static final class_2248 field_10213 = register("nether_quartz_ore", class_2248::new, s(3F).method_29292().drops(() -> item("quartz"))); // NETHER_QUARTZ_ORE
    public static final class_2248 field_22109 = register("ancient_debris", class_2248::new, s(30F).method_29292()); // ANCIENT_DEBRIS
    public static final class_2248 field_10431 = register("oak_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // OAK_LOG
    public static final class_2248 field_10161 = register("oak_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // OAK_PLANKS
    public static final class_2248 field_10503 = register("oak_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // OAK_LEAVES
    public static final class_2248 field_10394 = register("oak_sapling", class_2473::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // OAK_SAPLING
    public static final class_2248 field_10037 = register("spruce_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // SPRUCE_LOG
    public static final class_2248 field_9975 = register("spruce_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // SPRUCE_PLANKS
    public static final class_2248 field_9988 = register("spruce_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // SPRUCE_LEAVES
    public static final class_2248 field_10217 = register("spruce_sapling", class_2473::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // SPRUCE_SAPLING
    public static final class_2248 field_10511 = register("birch_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // BIRCH_LOG
    public static final class_2248 field_10148 = register("birch_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // BIRCH_PLANKS
    public static final class_2248 field_10539 = register("birch_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // BIRCH_LEAVES
    public static final class_2248 field_10575 = register("birch_sapling", class_2473::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // BIRCH_SAPLING
    public static final class_2248 field_10306 = register("jungle_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // JUNGLE_LOG
    public static final class_2248 field_10334 = register("jungle_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // JUNGLE_PLANKS
    public static final class_2248 field_10335 = register("jungle_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // JUNGLE_LEAVES
    public static final class_2248 field_10276 = register("jungle_sapling", class_2473::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // JUNGLE_SAPLING
    public static final class_2248 field_10533 = register("acacia_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // ACACIA_LOG
    public static final class_2248 field_10218 = register("acacia_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // ACACIA_PLANKS
    public static final class_2248 field_10098 = register("acacia_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // ACACIA_LEAVES
    public static final class_2248 field_10385 = register("acacia_sapling", class_2473::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // ACACIA_SAPLING
    public static final class_2248 field_10010 = register("dark_oak_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // DARK_OAK_LOG
    public static final class_2248 field_10075 = register("dark_oak_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // DARK_OAK_PLANKS
    public static final class_2248 field_10035 = register("dark_oak_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // DARK_OAK_LEAVES
    public static final class_2248 field_10160 = register("dark_oak_sapling", class_2473::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // DARK_OAK_SAPLING
    public static final class_2248 field_37545 = register("mangrove_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // MANGROVE_LOG
    public static final class_2248 field_37577 = register("mangrove_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // MANGROVE_PLANKS
    public static final class_2248 field_37551 = register("mangrove_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // MANGROVE_LEAVES
    public static final class_2248 field_42729 = register("cherry_log", class_2465::new, s(2F).method_9626(class_2498.field_11547)); // CHERRY_LOG
    public static final class_2248 field_42751 = register("cherry_planks", class_2248::new, s(2F).method_9626(class_2498.field_11547)); // CHERRY_PLANKS
    public static final class_2248 field_42731 = register("cherry_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // CHERRY_LEAVES
    public static final class_2248 field_37544 = register("mangrove_propagule", class_2473::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // MANGROVE_PROPAGULE
    public static final class_2248 field_28673 = register("azalea_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // AZALEA_LEAVES
    public static final class_2248 field_28674 = register("flowering_azalea_leaves", class_2397::new, s(0.2F).method_22488().method_42327().method_9626(class_2498.field_11535)); // FLOWERING_AZALEA_LEAVES
    public static final class_2248 field_10033 = register("glass", class_2248::new, s(0.3F).method_22488().method_42327().method_9626(class_2498.field_11537)); // GLASS
    public static final class_2248 field_10285 = register("glass_pane", class_2389::new, s(0.3F).method_22488().method_42327().method_9626(class_2498.field_11537)); // GLASS_PANE
    public static final class_2248 field_10271 = register("white_stained_glass", class_2248::new, s(0.3F).method_22488().method_42327().method_9626(class_2498.field_11537)); // WHITE_STAINED_GLASS
    public static final class_2248 field_10504 = register("bookshelf", class_2248::new, s(1.5F).method_9626(class_2498.field_11547).drops(() -> item("book"), 3)); // BOOKSHELF
    public static final class_2248 field_10333 = register("brewing_stand", class_2248::new, s(0.5F).method_29292().method_22488().blockEntity().shape(class_259.method_17786(class_2248.method_9541(1, 0, 1, 15, 2, 15), class_2248.method_9541(7, 0, 7, 9, 14, 9)))); // BREWING_STAND
    public static final class_2248 field_16328 = register("barrel", st -> props(st, class_2741.field_12525, class_2741.field_12537), s(2.5F).method_9626(class_2498.field_11547).blockEntity()); // BARREL
    public static final class_2248 field_9980 = register("crafting_table", class_2248::new, s(2.5F).method_9626(class_2498.field_11547)); // CRAFTING_TABLE
    public static final class_2248 field_10360 = register("smooth_stone", class_2248::new, s(2F).method_29292()); // SMOOTH_STONE
    public static final class_2248 field_10056 = register("stone_bricks", class_2248::new, s(1.5F).method_29292()); // STONE_BRICKS
    public static final class_2248 field_10104 = register("bricks", class_2248::new, s(2F).method_29292()); // BRICKS
    /**
     * Always 3 glowstone dust in this stub, where Minecraft drops a varying count from 2 to 4.
     */
    public static final class_2248 field_10171 = register("glowstone", class_2248::new, s(0.3F).method_9626(class_2498.field_11537).drops(() -> item("glowstone_dust"), 3)); // GLOWSTONE
    public static final class_2248 field_10149 = register("oak_door", class_2323::new, s(3F).method_9626(class_2498.field_11547).method_22488()); // OAK_DOOR
    public static final class_2248 field_10620 = register("oak_fence", class_2354::new, s(2F).method_9626(class_2498.field_11547)); // OAK_FENCE
    /**
     * The shape is one fixed plate whatever the state, while the game's pressure plate is lower
     * while pressed.
     */
    public static final class_2248 field_10484 = register("oak_pressure_plate", st -> props(st, class_2741.field_12484), s(0.5F).method_9626(class_2498.field_11547).method_9634().shape(class_2248.method_9541(1, 0, 1, 15, 1, 15))); // OAK_PRESSURE_PLATE
    public static final class_2248 field_10563 = register("oak_stairs", class_2510::new, s(2F).method_9626(class_2498.field_11547)); // OAK_STAIRS
    public static final class_2248 field_16334 = register("smoker", st -> props(st, class_2741.field_12481, class_2741.field_12548), s(3.5F).method_29292().blockEntity()); // SMOKER
    public static final class_2248 field_10034 = register("chest", class_2281::new, s(2.5F).method_9626(class_2498.field_11547).blockEntity().invisible()); // CHEST
    public static final class_2248 field_10380 = register("trapped_chest", class_2281::new, s(2.5F).method_9626(class_2498.field_11547).blockEntity().invisible()); // TRAPPED_CHEST
    /**
     * A single upright shape whatever the state, whereas the game's bell shape depends on how it
     * is attached.
     */
    public static final class_2248 field_16332 = register("bell", st -> props(st, class_2741.field_12481, class_2741.field_12484), s(5F).method_29292().method_22488().method_9626(class_2498.field_11533).blockEntity().shape(class_2248.method_9541(4, 4, 4, 12, 16, 12))); // BELL
    public static final class_2248 field_10121 = register("oak_sign", Standing::new, s(1F).method_9626(class_2498.field_11547).method_9634().blockEntity().shape(class_2248.method_9541(4, 0, 4, 12, 16, 12))); // OAK_SIGN
    public static final class_2248 field_10336 = register("torch", Torch::new, s(0F).method_9634().method_9626(class_2498.field_11547).shape(class_2248.method_9541(6, 0, 6, 10, 10, 10))); // TORCH
    public static final class_2248 field_9983 = register("ladder", class_2399::new, s(0.4F).method_22488().method_9626(class_2498.field_11547)); // LADDER
    public static final class_2248 field_17563 = register("composter", st -> props(st, class_2741.field_17586), s(0.6F).method_9626(class_2498.field_11547)); // COMPOSTER
    public static final class_2248 field_10362 = register("farmland", class_2344::new, s(0.6F).method_9626(class_2498.field_11529).drops(() -> item("dirt"))); // FARMLAND
    public static final class_2248 field_10293 = register("wheat", class_2302::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // WHEAT
    public static final class_2248 field_10609 = register("carrots", class_2302::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // CARROTS
    public static final class_2248 field_10247 = register("potatoes", class_2302::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // POTATOES
    public static final class_2248 field_10341 = register("beetroots", Beetroots::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // BEETROOTS
    /**
     * This is the game's shape for a young bush, used here at every age; the game switches to a
     * larger box once the bush has grown.
     */
    public static final class_2248 field_16999 = register("sweet_berry_bush", BerryBush::new, s(0F).method_9634().method_9626(class_2498.field_11535).drops(() -> item("sweet_berries")).shape(class_2248.method_9541(3, 0, 3, 13, 8, 13))); // SWEET_BERRY_BUSH
    public static final class_2248 field_10606 = register("wither_rose", class_2356::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // WITHER_ROSE
    public static final class_2248 field_10588 = register("lily_pad", LilyPad::new, s(0F).method_22488().method_9626(class_2498.field_11535).shape(class_2248.method_9541(1, 0, 1, 15, 1.5, 15))); // LILY_PAD
    /**
     * One panel along the north side whatever faces the state sets, while the game's vine shape
     * joins a panel for each attached face.
     */
    public static final class_2248 field_10597 = register("vine", st -> props(st, class_2741.field_12519, class_2741.field_12489, class_2741.field_12487, class_2741.field_12540, class_2741.field_12527), s(0.2F).method_9634().method_51371().method_42327().method_9626(class_2498.field_11535).shape(class_2248.method_9541(0, 0, 0, 16, 16, 1))); // VINE
    /**
     * A single box at every age and facing, whereas the game's cocoa shape grows with age and
     * turns with its facing.
     */
    public static final class_2248 field_10302 = register("cocoa", st -> props(st, class_2741.field_12481, class_2741.field_12556), s(0.2F).method_9626(class_2498.field_11547).method_22488().drops(() -> item("cocoa_beans")).shape(class_2248.method_9541(4, 3, 4, 12, 12, 12))); // COCOA
    public static final class_2248 field_10036 = register("fire", st -> props(st, class_2741.field_12498), s(0F).method_9634().method_51371().method_42327().method_9626(class_2498.field_11534).shape(class_2248.method_9541(0, 0, 0, 16, 1, 16))); // FIRE
    public static final class_2248 field_22089 = register("soul_fire", class_2248::new, s(0F).method_9634().method_51371().method_42327().method_9626(class_2498.field_11534).shape(class_2248.method_9541(0, 0, 0, 16, 1, 16))); // SOUL_FIRE
    public static final class_2248 field_10092 = register("magma_block", class_2248::new, s(0.5F).method_29292()); // MAGMA_BLOCK
    public static final class_2248 field_17350 = register("campfire", class_3922::new, s(2F).method_9626(class_2498.field_11547).method_22488().blockEntity()); // CAMPFIRE
    public static final class_2248 field_23860 = register("soul_campfire", class_3922::new, s(2F).method_9626(class_2498.field_11547).method_22488().blockEntity()); // SOUL_CAMPFIRE
    public static final class_2248 field_27879 = register("powder_snow", class_2248::new, s(0.25F).method_9634().method_42327().method_9626(class_2498.field_11534)); // POWDER_SNOW
    public static final class_2248 field_10382 = register("water", st -> new class_2404(() -> class_3612.field_15910, st), s(100F).fluid()); // WATER
    public static final class_2248 field_10164 = register("lava", st -> new class_2404(() -> class_3612.field_15908, st), s(100F).fluid()); // LAVA
    public static final class_2248 field_10102 = register("sand", class_2346::new, s(0.5F).method_9626(class_2498.field_11526)); // SAND
    public static final class_2248 field_10255 = register("gravel", class_2346::new, s(0.6F).method_9626(class_2498.field_11529)); // GRAVEL
    public static final class_2248 field_10479 = register("short_grass", Bush::new, s(0F).method_9634().method_51371().method_42327().method_9626(class_2498.field_11535).shape(class_2248.method_9541(2, 0, 2, 14, 13, 14))); // SHORT_GRASS
    public static final class_2248 field_10182 = register("dandelion", class_2356::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // DANDELION
    public static final class_2248 field_10449 = register("poppy", class_2356::new, s(0F).method_9634().method_9626(class_2498.field_11535)); // POPPY
    public static final class_2248 field_20422 = register("beehive", class_4481::new, s(0.6F).method_9626(class_2498.field_11547).blockEntity()); // BEEHIVE
    public static final class_2248 field_20421 = register("bee_nest", class_4481::new, s(0.3F).method_9626(class_2498.field_11547).blockEntity()); // BEE_NEST
    public static final class_2248 field_10120 = register("white_bed", class_2244::new, s(0.2F).method_9626(class_2498.field_11547).method_22488().blockEntity().invisible()); // WHITE_BED
    public static final class_2248 field_10119 = register("oak_slab", class_2482::new, s(2F).method_9626(class_2498.field_11547)); // OAK_SLAB
    public static final class_2248 field_10625 = register("cobblestone_wall", class_2544::new, s(2F).method_29292()); // COBBLESTONE_WALL
    public static final class_2248 field_10188 = register("oak_fence_gate", class_2349::new, s(2F).method_9626(class_2498.field_11547)); // OAK_FENCE_GATE
    public static final class_2248 field_10525 = register("command_block", class_2288::new, s(-1F).method_42327().blockEntity()); // COMMAND_BLOCK
    public static final class_2248 field_10465 = register("structure_block", class_2515::new, s(-1F).method_42327().blockEntity()); // STRUCTURE_BLOCK
    public static final class_2248 field_16540 = register("jigsaw", class_3748::new, s(-1F).method_42327().blockEntity()); // JIGSAW

    static {
        for (class_2248 block : MADE) class_2378.method_10230(class_7923.field_41175, block.id(), block);
        MADE.clear();
    }

    private static class_2248 register(String path, Function<class_4970.class_2251, class_2248> factory, class_4970.class_2251 settings) {
        settings.method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60656(path)));
        class_2248 block = factory.apply(settings);
        MADE.add(block);
        return block;
    }

    private static class_4970.class_2251 s(float hardness) {
        return class_4970.class_2251.method_9637().method_9632(hardness);
    }

    /** The registered item with this vanilla id (air when there is none). */
    private static class_1792 item(String path) {
        return class_7923.field_41178.method_63535(class_2960.method_60656(path));
    }

    /**
     * A plain block with the given properties. By default booleans are false, facings point north
     * and other properties take their first value.
     */
    private static class_2248 props(class_4970.class_2251 settings, class_2769<?>... properties) {
        // Blocks made here override nothing but the property list and default state, so none of
        // the game's behaviour for these blocks is present: a grass block never spreads and a
        // composter never fills.
        return new class_2248(settings) {
            {
                class_2680 state = method_9564();
                for (class_2769<?> property : properties) {
                    if (property instanceof class_2746 flag) state = state.method_11657(flag, false);
                    if (property == class_2741.field_12481 || property == class_2741.field_12525) {
                        @SuppressWarnings("unchecked")
                        class_2754<class_2350> facing = (class_2754<class_2350>) property;
                        state = state.method_11657(facing, class_2350.field_11043);
                    }
                }
                method_9590(state);
            }

            @Override
            protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
                builder.method_11667(properties);
            }
        };
    }

    /** A standing sign: needs something solid below; ROTATION 0..15. */
    private static final class Standing extends class_2248 {
        Standing(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9564().method_11657(class_2741.field_12532, 0).method_11657(class_2741.field_12508, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12532, class_2741.field_12508);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
            class_2338 below = pos.method_10074();
            return !world.method_8320(below).method_26220(world, below).method_1110();
        }
    }

    /** A standing torch: needs support under the middle of its base. */
    private static final class Torch extends class_2248 {
        Torch(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
            class_2338 below = pos.method_10074();
            return class_4970.class_4971.coversFace(world.method_8320(below).method_26220(world, below),
                    class_2350.field_11036, 7.0 / 16, 9.0 / 16);
        }
    }

    /** A plant without collision that stands on soil. */
    private static class Bush extends class_2248 {
        Bush(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
            return class_2473.soilBelow(world, pos);
        }
    }

    /** A bush that grows through AGE 0..3 (sweet berries). */
    private static final class BerryBush extends Bush {
        BerryBush(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12497);
        }
    }

    /** Beetroots: a crop with AGE 0..3. */
    private static final class Beetroots extends class_2302 {
        Beetroots(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected class_2758 method_9824() {
            return class_2741.field_12497;
        }
    }

    /** A lily pad: floats on still water with nothing else in its own block. */
    private static final class LilyPad extends class_2248 {
        LilyPad(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
            class_3610 below = world.method_8320(pos.method_10074()).method_26227();
            // Only still water below counts in this stub; the game's lily pad can also stand on
            // ice.
            return below.method_15767(class_3486.field_15517) && below.method_15771()
                    && world.method_8320(pos).method_26227().method_15769();
        }
    }
}
