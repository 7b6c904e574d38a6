// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.List;
import java.util.Map;

// LootTables: the keys of the loot tables the mod rolls, and those tables.
public class class_39 {
    private static final class_5321<class_2378<class_52>> LOOT_TABLE = class_5321.method_29180(class_2960.method_60656("loot_table"));

    public static final class_5321<class_52> field_353 = class_5321.method_29179(LOOT_TABLE, class_2960.method_60656("gameplay/fishing")); // FISHING_GAMEPLAY

    // Fishing: fish 85, junk 10, treasure 5 (only for a bobber in open water); each point of luck moves weight from fish and junk to treasure.
    private static final class_52 FISH = new class_52(List.of(
            class_52.Entry.item("minecraft:cod", 60, 0), class_52.Entry.item("minecraft:salmon", 25, 0),
            class_52.Entry.item("minecraft:tropical_fish", 2, 0), class_52.Entry.item("minecraft:pufferfish", 13, 0)));
    private static final class_52 JUNK = new class_52(List.of(
            class_52.Entry.item("minecraft:lily_pad", 17, 0), class_52.Entry.item("minecraft:bowl", 10, 0),
            class_52.Entry.item("minecraft:leather", 10, 0), class_52.Entry.item("minecraft:bone", 10, 0),
            class_52.Entry.item("minecraft:rotten_flesh", 10, 0), class_52.Entry.item("minecraft:tripwire_hook", 10, 0),
            class_52.Entry.item("minecraft:stick", 5, 0), class_52.Entry.item("minecraft:string", 5, 0),
            class_52.Entry.item("minecraft:ink_sac", 1, 0)));
    private static final class_52 TREASURE = new class_52(List.of(
            class_52.Entry.item("minecraft:name_tag", 1, 0), class_52.Entry.item("minecraft:saddle", 1, 0),
            class_52.Entry.item("minecraft:nautilus_shell", 1, 0), class_52.Entry.item("minecraft:bow", 1, 0),
            class_52.Entry.item("minecraft:fishing_rod", 1, 0), class_52.Entry.item("minecraft:book", 1, 0)));
    private static final class_52 FISHING = new class_52(List.of(
            class_52.Entry.table(FISH, 85, -1), class_52.Entry.table(JUNK, 10, -2), class_52.Entry.openWaterTable(TREASURE, 5, 2)));

    static final Map<class_5321<class_52>, class_52> TABLES = Map.of(field_353, FISHING);
}
