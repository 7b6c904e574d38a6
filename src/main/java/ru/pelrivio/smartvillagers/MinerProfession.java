/*
 * Registers a miner villager profession: a plain mining station block, its item, a
 * point-of-interest type covering all states of that block, and a profession bound to it. It also
 * adds the station to one creative tab and attaches the miner's ten trades. The static references
 * come from suppliers that read earlier ones: the item and point of interest call STATION.get(),
 * and the profession predicates read WORKSTATION.getKey(). register must be called during setup
 * before isMiner or trades can match the keys these registries hand out.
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

public final class MinerProfession {
    private static final DeferredRegistry<class_2248> BLOCKS = DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS = DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS = DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> PROFESSIONS =
            DeferredRegistry.create(class_7924.field_41234, "smartvillagers");

    /**
     * A plain block with no shape override; its registry key is set by hand to
     * smartvillagers:mining_station, matching the registered name.
     */
    public static final RegistryRef<class_2248> STATION = BLOCKS.register("mining_station",
            () -> new class_2248(class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(
                            "smartvillagers", "mining_station")))
                    .method_31710(class_3620.field_15996)
                    .method_9632(2.5F)
                    .method_9626(class_2498.field_11547)));
    public static final RegistryRef<class_1792> STATION_ITEM = ITEMS.register("mining_station",
            () -> new class_1747(STATION.get(), new class_1792.class_1793()
                    .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(
                            "smartvillagers", "mining_station")))
                    .method_63685()));
    /**
     * The point-of-interest type takes a copy of every state of the station, so any placed variant
     * acts as the workstation.
     */
    public static final RegistryRef<class_4158> WORKSTATION =
            POIS.register("miner", () -> new class_4158(ImmutableSet.copyOf(STATION.get().method_9595()
                    .method_11662()), 1, 1));
    /**
     * Both predicates accept only the miner's own point-of-interest entry, matched by key, and the
     * two sets after them stay empty.
     */
    public static final RegistryRef<class_3852> MINER = PROFESSIONS.register("miner",
            () -> new class_3852(class_2561.method_43471("entity.minecraft.villager.smartvillagers.miner"),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    class_3417.field_20680));

    private MinerProfession() {}

    /**
     * The attach order of block, item, point of interest and profession follows the dependencies
     * between their suppliers. The trade listener is put on the shared Events.EVENT_BUS, and the
     * creative listener on the bus given.
     */
    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        PROFESSIONS.register(bus);
        Events.EVENT_BUS.addListener(MinerProfession::trades);
        bus.addListener(MinerProfession::creative);
    }

    /**
     * True only when the profession entry in the villager's data matches the registered miner key.
     */
    public static boolean isMiner(class_1646 villager) {
        return villager.method_7231().comp_3521().method_40225(MINER.getKey());
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Adds the station item only when the tab key is identical to class_7706.field_40197.
        if (event.getTabKey() == class_7706.field_40197) event.accept(STATION_ITEM.get());
    }

    public static void trades(VillagerTradesEvent event) {
        // Trade lists of other professions are left as they are.
        if (!event.getType().equals(MINER.getKey())) return;
        // Two trades per villager level, indexed across all five levels.
        for (int level = 1; level <= 5; level++) for (int index = 0; index < 2; index++) {
            // Flat position 0 to 9 in ProfessionTrades.MINER; level 2 with index 1 gives (2 - 1) *
            // 2 + 1 = 3.
            int selected = (level - 1) * 2 + index;
            // The position is captured per slot, and the offer is chosen when the factory runs.
            // ProfessionTrades.select decides for a villager trader, while a non-villager trader
            // gets the fixed entry at that position.
            event.getTrades().get(level).add((serverLevel, trader, random) ->
                    trader instanceof class_1646 villager
                            ? ProfessionTrades.select(ProfessionTrades.MINER, selected, villager).create()
                            : ProfessionTrades.MINER.get(selected).create());
        }
    }
}
