/*
 * Defines a beekeeper villager profession: a table block and its item, a workstation entry built
 * from the table's states, and a profession that accepts only that workstation, all held in
 * deferred registries under the smartvillagers namespace. register attaches the four registries
 * and the creative-tab listener to the bus it is given, and the trade listener to the shared
 * Events.EVENT_BUS. When a trades event for this profession arrives, trades adds two listings to
 * each level from 1 to 5. Each listing takes its offer from ProfessionTrades.BEEKEEPER by a fixed
 * index at the moment a trade is generated.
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

/** Беекипер: стол пасечника, станция, профессия, 10 трейдов на 5 уровнях. */
public final class BeekeeperProfession {

    private static final DeferredRegistry<class_2248> BLOCKS =
            DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS =
            DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS =
            DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> PROFESSIONS =
            DeferredRegistry.create(class_7924.field_41234, "smartvillagers");

    /**
     * The key built inside the supplier repeats the namespace and name given to register, so if
     * one is renamed the other must be renamed to match.
     */
    public static final RegistryRef<class_2248> TABLE = BLOCKS.register("apiary_table",
            () -> new class_2248(class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254,
                            class_2960.method_60655("smartvillagers", "apiary_table")))
                    .method_31710(class_3620.field_15996).method_9632(2.5F).method_9626(class_2498.field_11547)));
    /**
     * The item wraps TABLE.get(), so it relies on the table already existing, and register
     * attaches BLOCKS before ITEMS for that reason.
     */
    public static final RegistryRef<class_1792> TABLE_ITEM = ITEMS.register("apiary_table",
            () -> new class_1747(TABLE.get(), new class_1792.class_1793().method_63686(class_5321.method_29179(
                    class_7924.field_41197, class_2960.method_60655("smartvillagers", "apiary_table")))
                    .method_63685()));
    /**
     * Every state the table reports through method_9595().method_11662() goes into the set, so a
     * table in any state counts as this workstation.
     */
    public static final RegistryRef<class_4158> WORKSTATION = POIS.register("beekeeper",
            () -> new class_4158(ImmutableSet.copyOf(TABLE.get().method_9595().method_11662()), 1, 1));
    /**
     * Both predicates accept only an entry whose key equals WORKSTATION's key. The two empty sets
     * and the sound constant are passed as they are.
     */
    public static final RegistryRef<class_3852> BEEKEEPER = PROFESSIONS.register("beekeeper",
            () -> new class_3852(class_2561.method_43471(
                    "entity.minecraft.villager.smartvillagers.beekeeper"),
                    poi -> poi.method_40225(WORKSTATION.getKey()), poi -> poi.method_40225(WORKSTATION.getKey()),
                    ImmutableSet.of(), ImmutableSet.of(), class_3417.field_20673));

    private BeekeeperProfession() {}

    /**
     * The attach order follows the dependencies: ITEMS and POIS suppliers call TABLE.get(), and
     * the profession refers to WORKSTATION's key.
     */
    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        PROFESSIONS.register(bus);
        // Trades go to the global Events.EVENT_BUS rather than to the bus passed in, while the
        // creative listener below uses the passed bus.
        Events.EVENT_BUS.addListener(BeekeeperProfession::trades);
        bus.addListener(BeekeeperProfession::creative);
    }

    /**
     * This is the same key test the profession's predicates use, applied here to BEEKEEPER's key,
     * so it is true only for villagers that hold this profession.
     */
    public static boolean isBeekeeper(class_1646 villager) {
        return villager.method_7231().comp_3521()
                .method_40225(BEEKEEPER.getKey());
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // The tab key is compared by reference, and the table item is added to this one tab only.
        if (event.getTabKey() == class_7706.field_40197) {
            event.accept(TABLE_ITEM.get());
        }
    }

    public static void trades(VillagerTradesEvent event) {
        // Events for every other profession return here without changes.
        if (!event.getType().equals(BEEKEEPER.getKey())) {
            return;
        }
        for (int level = 1; level <= 5; level++) {
            for (int i = 0; i < 2; i++) {
                // Maps a level and slot to an index from 0 to 9. For example, level 3 with i 1
                // gives 2*2+1 = 5, so ProfessionTrades.BEEKEEPER must hold at least ten entries.
                final int index = (level - 1) * 2 + i;
                // getTrades().get(level) must already hold a list for each level from 1 to 5. Each
                // lambda builds its offer only when it is called: a class_1646 trader goes through
                // ProfessionTrades.select with its index, and any other trader gets the fixed
                // entry at that index.
                event.getTrades().get(level).add(
                        (serverLevel, trader, random) -> trader instanceof class_1646 villager
                                ? ProfessionTrades.select(ProfessionTrades.BEEKEEPER, index, villager).create()
                                : ProfessionTrades.BEEKEEPER.get(index).create());
            }
        }
    }
}
