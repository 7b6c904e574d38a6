// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item: one kind of item. Holds what the stand-in needs of its properties: id, translation key,
 * max stack size, durability and, for tools, the tool kind and tier.
 */
public class class_1792 implements class_1935 {
    /** Tool kinds, each mining the blocks of its "mineable" group faster. */
    public enum ToolKind { PICKAXE, AXE, SHOVEL, HOE, SWORD, SHEARS }

    /** Items standing for blocks, by block (filled by BlockItem and by fromBlock). */
    private static final Map<class_2248, class_1792> BY_BLOCK = new HashMap<>();
    /** Blocks that have no item. */
    private static final Set<String> NO_ITEM = Set.of("minecraft:air", "minecraft:cave_air", "minecraft:void_air",
            "minecraft:water", "minecraft:lava", "minecraft:fire", "minecraft:soul_fire");

    private final class_2960 id;
    private final String translationKey;
    private final int maxCount;
    private final int maxDamage;
    private final ToolKind toolKind;
    private final int toolTier;
    private final float toolSpeed;

    public class_1792(class_1793 settings) {
        this.id = settings.key == null ? null : settings.key.method_29177();
        String prefix = settings.blockPrefix ? "block" : "item";
        this.translationKey = id == null ? prefix + ".unregistered"
                : prefix + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        this.maxDamage = settings.maxDamage;
        this.maxCount = settings.maxDamage > 0 ? 1 : settings.maxCount;
        this.toolKind = settings.toolKind;
        this.toolTier = settings.toolTier;
        this.toolSpeed = settings.toolSpeed;
    }

    @Override
    public class_1792 method_8389() { // asItem
        return this;
    }

    public class_1799 method_7854() { // getDefaultStack
        return new class_1799(this);
    }

    /** The id this item was created with (from its settings' registry key), null if none was given. */
    public class_2960 getId() {
        class_2960 registered = class_7923.field_41178 == null ? null : ((class_2378.Simple<class_1792>) class_7923.field_41178).idOrNull(this);
        return registered != null ? registered : id;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** The item's display name: its translation key as a translatable text. */
    public class_2561 getName() {
        return class_2561.method_43471(translationKey);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public ToolKind getToolKind() {
        return toolKind;
    }

    /** Mining speed on a block state: the tool's speed on blocks its kind mines, 1 otherwise. */
    public float getMiningSpeed(class_2680 state) {
        if (toolKind == null) return 1.0F;
        String block = blockId(state);
        if (toolKind == ToolKind.SWORD) return block.equals("minecraft:cobweb") ? 15.0F : 1.0F;
        if (toolKind == ToolKind.SHEARS) {
            if (block.equals("minecraft:cobweb") || block.endsWith("_leaves")) return 15.0F;
            return block.endsWith("_wool") ? 5.0F : 1.0F;
        }
        return mineableBy(block) == toolKind ? toolSpeed : 1.0F;
    }

    /** Whether this tool gets drops from the block: the right kind and a high enough tier. */
    public boolean isCorrectForDrops(class_2680 state) {
        if (toolKind == null) return false;
        String block = blockId(state);
        if (toolKind == ToolKind.SWORD || toolKind == ToolKind.SHEARS) {
            return block.equals("minecraft:cobweb") || toolKind == ToolKind.SHEARS && block.endsWith("_leaves");
        }
        return mineableBy(block) == toolKind && toolTier >= tierNeeded(block);
    }

    private static String blockId(class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        return id == null ? "" : id.toString();
    }

    /** Which tool kind mines a block, by its id; null when no tool is faster. */
    static ToolKind mineableBy(String blockId) {
        String path = blockId.substring(blockId.indexOf(':') + 1);
        if (path.endsWith("_leaves") || path.equals("hay_block") || path.contains("sponge") || path.equals("target")
                || path.equals("moss_block") || path.equals("shroomlight") || path.equals("dried_kelp_block")) {
            return ToolKind.HOE;
        }
        if (path.equals("dirt") || path.equals("grass_block") || path.equals("coarse_dirt") || path.equals("podzol")
                || path.equals("mycelium") || path.equals("rooted_dirt") || path.equals("farmland")
                || path.equals("dirt_path") || path.equals("sand") || path.equals("red_sand") || path.equals("gravel")
                || path.equals("clay") || path.startsWith("snow") || path.equals("soul_sand") || path.equals("soul_soil")
                || path.equals("mud") || path.endsWith("concrete_powder")) {
            return ToolKind.SHOVEL;
        }
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae")
                || path.contains("planks") || path.contains("fence") || path.contains("sign") || path.equals("ladder")
                || path.endsWith("chest") && !path.equals("ender_chest") || path.equals("barrel")
                || path.contains("bookshelf") || path.equals("composter") || path.equals("lectern") || path.equals("loom")
                || path.endsWith("campfire") || path.equals("beehive") || path.equals("bee_nest") || path.contains("pumpkin")
                || path.equals("melon") || path.equals("note_block") || path.equals("jukebox")
                || path.endsWith("_table") && !path.equals("enchanting_table")
                || (path.endsWith("door") || path.endsWith("trapdoor") || path.endsWith("_slab") || path.endsWith("_stairs")
                    || path.endsWith("_button") || path.endsWith("_pressure_plate")) && isWoodName(path)) {
            return ToolKind.AXE;
        }
        if (path.contains("stone") && !path.equals("glowstone") && !path.startsWith("redstone_wire")
                && !path.contains("redstone_torch") && !path.contains("redstone_wall_torch")
                || path.contains("ore") && !path.contains("core") || path.contains("deepslate") || path.contains("cobble")
                || path.contains("brick") || path.contains("andesite") || path.contains("granite")
                || path.contains("diorite") || path.contains("tuff") || path.equals("calcite") || path.contains("basalt")
                || path.contains("netherrack") || path.contains("obsidian") || path.equals("ancient_debris")
                || path.contains("terracotta") || path.endsWith("concrete") || path.contains("quartz")
                || path.contains("prismarine") || path.contains("purpur") || path.contains("furnace")
                || path.equals("smoker") || path.contains("anvil") || path.contains("cauldron") || path.equals("hopper")
                || path.startsWith("iron_") || path.startsWith("raw_") || path.endsWith("_block")
                    && (path.startsWith("gold") || path.startsWith("diamond") || path.startsWith("emerald")
                    || path.startsWith("lapis") || path.startsWith("netherite") || path.startsWith("coal"))
                || path.contains("copper") || path.contains("amethyst") || path.contains("dripstone")
                || path.equals("magma_block") || path.endsWith("lantern") || path.equals("bell")
                || path.equals("brewing_stand") || path.equals("grindstone") || path.equals("observer")
                || path.equals("dispenser") || path.equals("dropper") || path.equals("respawn_anchor")
                || path.equals("ender_chest") || path.equals("enchanting_table")) {
            return ToolKind.PICKAXE;
        }
        return null;
    }

    private static boolean isWoodName(String path) {
        for (String wood : List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "pale_oak", "mangrove",
                "cherry", "bamboo", "crimson", "warped")) {
            if (path.startsWith(wood + "_")) return true;
        }
        return false;
    }

    /** Tool tier a block needs for drops: 0 wood/gold, 1 stone/copper, 2 iron, 3 diamond/netherite. */
    static int tierNeeded(String blockId) {
        String path = blockId.substring(blockId.indexOf(':') + 1).replace("deepslate_", "");
        if (path.contains("obsidian") || path.equals("ancient_debris") || path.equals("netherite_block")
                || path.equals("respawn_anchor")) {
            return 3;
        }
        if (path.equals("diamond_ore") || path.equals("diamond_block") || path.equals("emerald_ore")
                || path.equals("emerald_block") || path.equals("gold_ore") || path.equals("gold_block")
                || path.equals("raw_gold_block") || path.equals("redstone_ore")) {
            return 2;
        }
        if (path.equals("iron_ore") || path.equals("iron_block") || path.equals("raw_iron_block")
                || path.equals("lapis_ore") || path.equals("lapis_block") || path.equals("copper_ore")
                || path.equals("raw_copper_block") || path.equals("copper_block")) {
            return 1;
        }
        return 0;
    }

    /** The item standing for a block: its block item, or one made on first use for a block that has none yet. */
    public static synchronized class_1792 fromBlock(class_2248 block) {
        // Looking up the id first also loads the registries and so the vanilla items and their blocks.
        class_2960 blockId = class_7923.field_41175.method_10221(block);
        class_1792 item = BY_BLOCK.get(block);
        if (item != null) return item;
        if (blockId == null || NO_ITEM.contains(blockId.toString())) return class_1802.field_8162;
        // Wall-mounted variants give the standing block's item (wall_torch -> torch, oak_wall_sign -> oak_sign).
        class_2960 itemId = class_2960.method_60655(blockId.method_12836(), blockId.method_12832().replace("wall_", ""));
        if (class_7923.field_41178.method_10250(itemId)) {
            item = class_7923.field_41178.method_63535(itemId);
        } else {
            item = new class_1747(block, new class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, itemId))
                    .method_63685());
            class_2378.method_10230(class_7923.field_41178, itemId, item);
        }
        BY_BLOCK.put(block, item);
        return item;
    }

    /** The registered item with this id; an unknown id naming a block gives that block's item; else null. */
    public static class_1792 byId(class_2960 id) {
        if (id == null) return null;
        if (class_7923.field_41178.method_10250(id)) return class_7923.field_41178.method_63535(id);
        if (class_7923.field_41175.method_10250(id)) {
            class_1792 item = fromBlock(class_7923.field_41175.method_63535(id));
            return item == class_1802.field_8162 ? null : item;
        }
        return null;
    }

    static synchronized void linkBlock(class_2248 block, class_1792 item) {
        BY_BLOCK.putIfAbsent(block, item);
    }

    @Override
    public String toString() {
        class_2960 itemId = getId();
        return itemId == null ? "unregistered_item" : itemId.toString();
    }

    /** Settings: the properties an item is created with. */
    public static class class_1793 {
        private class_5321<class_1792> key;
        private boolean blockPrefix;
        private int maxCount = 64;
        private int maxDamage;
        private ToolKind toolKind;
        private int toolTier;
        private float toolSpeed = 1.0F;

        public class_1792.class_1793 method_63685() { // useBlockPrefixedTranslationKey
            blockPrefix = true;
            return this;
        }

        public class_1792.class_1793 method_63686(class_5321<class_1792> key) { // registryKey
            this.key = key;
            return this;
        }

        public class_1792.class_1793 maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1792.class_1793 maxDamage(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        /** A tool of a kind and tier (0 wood/gold, 1 stone/copper, 2 iron, 3 diamond/netherite) mining at speed. */
        public class_1792.class_1793 tool(ToolKind kind, int tier, float speed) {
            this.toolKind = kind;
            this.toolTier = tier;
            this.toolSpeed = speed;
            return this;
        }
    }
}
