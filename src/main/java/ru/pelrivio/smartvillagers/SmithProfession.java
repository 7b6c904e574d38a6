/*
 * Defines the smith job: a forge_station block and its block item, a point entry named smith built
 * from that block, and the profession tied to that point entry. All four entries are static
 * fields, registered into deferred registries when the class initializes. register(EventBus) then
 * attaches those registries plus the trade and creative-tab listeners. Trades give two offers per
 * tier from the ProfessionTrades.SMITH catalogue.
 */
package ru.pelrivio.smartvillagers;

import com.google.common.collect.ImmutableSet;

import net.minecraft.class_1646;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3620;
import net.minecraft.class_3852;
import net.minecraft.class_4158;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import ru.pelrivio.smartvillagers.platform.BuildCreativeModeTabContentsEvent;
import ru.pelrivio.smartvillagers.platform.DeferredRegistry;
import ru.pelrivio.smartvillagers.platform.EventBus;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.RegistryRef;
import ru.pelrivio.smartvillagers.platform.VillagerTradesEvent;

public final class SmithProfession {
    private static final DeferredRegistry<class_2248> BLOCKS = DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS = DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS = DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> PROFESSIONS =
            DeferredRegistry.create(class_7924.field_41234, "smartvillagers");

    /**
     * The settings carry the key smartvillagers:forge_station. Unlike the business desks, this
     * block uses class_3620.field_16005, 3.5F and class_2498.field_11533 and makes no method_22488
     * call.
     */
    public static final RegistryRef<class_2248> STATION = BLOCKS.register("forge_station", () -> new class_2248(
            class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254,
                            class_2960.method_60655(SmartVillagersMod.MOD_ID, "forge_station")))
                    .method_31710(class_3620.field_16005).method_9632(3.5F).method_9626(class_2498.field_11533)));
    /**
     * The item supplier calls STATION.get(), so it depends on the block entry being created first.
     */
    public static final RegistryRef<class_1792> STATION_ITEM = ITEMS.register("forge_station",
            () -> new class_1747(STATION.get(), new class_1792.class_1793()
                    .method_63686(class_5321.method_29179(class_7924.field_41197,
                            class_2960.method_60655(SmartVillagersMod.MOD_ID, "forge_station")))
                    .method_63685()));
    /**
     * The point id is smith, not forge_station; its set is copied from the station block's
     * method_9595().method_11662() only when this supplier runs.
     */
    public static final RegistryRef<class_4158> WORKSTATION = POIS.register("smith",
            () -> new class_4158(ImmutableSet
                    .copyOf(STATION.get().method_9595().method_11662()), 1, 1));
    /**
     * Both holder tests match only WORKSTATION's key, and the name uses the key
     * entity.minecraft.villager.smartvillagers.smith.
     */
    public static final RegistryRef<class_3852> SMITH = PROFESSIONS.register("smith",
            () -> new class_3852(class_2561.method_43471("entity.minecraft.villager.smartvillagers.smith"),
                    holder -> holder.method_40225(WORKSTATION.getKey()),
                    holder -> holder.method_40225(WORKSTATION.getKey()), ImmutableSet.of(),
                    ImmutableSet.of(), class_3417.field_20680));

    private SmithProfession() {
    }

    /**
     * Registries go on the given bus, while the trade listener goes on the global
     * Events.EVENT_BUS.
     */
    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        PROFESSIONS.register(bus);
        Events.EVENT_BUS.addListener(SmithProfession::trades);
        bus.addListener(SmithProfession::creative);
    }

    public static boolean isSmith(class_1646 villager) {
        // True only when the villager's method_7231().comp_3521() matches the smith profession
        // key.
        return villager.method_7231().comp_3521().method_40225(SMITH.getKey());
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only the station item is added, and only for the tab key class_7706.field_40197.
        if (event.getTabKey() == class_7706.field_40197) event.accept(STATION_ITEM.get());
    }

    public static void trades(VillagerTradesEvent event) {
        // Trade events for any other profession add nothing.
        if (!event.getType().equals(SMITH.getKey())) return;
        // Two offers per tier, taken from the smith catalogue in tier order
        for (int tier = 1; tier <= 5; tier++)
            for (int slot = 0; slot < 2; slot++) {
                // For example, tier 5 slot 0 gives index 8, so ProfessionTrades.SMITH needs at
                // least ten entries.
                int index = (tier - 1) * 2 + slot;
                // The offer is resolved at generation time: a class_1646 trader goes through
                // ProfessionTrades.select for this index, and any other trader gets the fixed
                // catalogue entry.
                event.getTrades().get(tier).add((level, trader, random) -> trader instanceof class_1646 villager
                        ? ProfessionTrades.select(ProfessionTrades.SMITH, index, villager).create()
                        : ProfessionTrades.SMITH.get(index).create());
            }
    }
}
