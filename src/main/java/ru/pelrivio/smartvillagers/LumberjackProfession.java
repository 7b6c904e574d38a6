/*
 * Registers a lumberjack villager profession: a table-shaped station block, its item, a
 * point-of-interest type covering every state of the station, and a profession bound to that point
 * of interest. It then adds the station to a creative tab and fills the lumberjack's trades. The
 * public references are produced by suppliers that depend on one another: the item and point of
 * interest call STATION.get(), and the profession predicates read WORKSTATION.getKey(). register
 * must run during setup, and isLumberjack and trades test against the keys it produces.
 */
package ru.pelrivio.smartvillagers;

import com.google.common.collect.ImmutableSet;

import net.minecraft.class_1646;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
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

public final class LumberjackProfession {
    private static final DeferredRegistry<class_2248> BLOCKS = DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS = DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS = DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> PROFESSIONS =
            DeferredRegistry.create(class_7924.field_41234, "smartvillagers");

    /**
     * Unlike the guard post and mining station, this block is built as LumberjackStationBlock and
     * gets one more property call, method_22488(). Its registry key is set by hand to match the
     * registered name.
     */
    public static final RegistryRef<class_2248> STATION = BLOCKS.register("lumberjack_station",
            () -> new LumberjackStationBlock(class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254, class_2960.method_60655(
                            "smartvillagers", "lumberjack_station")))
                    .method_31710(class_3620.field_15996)
                    .method_9632(2.5F)
                    .method_9626(class_2498.field_11547)
                    .method_22488()
                    ));
    /**
     * The item wraps whatever STATION.get() returns, so it depends on the station entry being
     * available when this supplier runs.
     */
    public static final RegistryRef<class_1792> STATION_ITEM = ITEMS.register("lumberjack_station",
            () -> new class_1747(STATION.get(), new class_1792.class_1793()
                    .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(
                            "smartvillagers", "lumberjack_station")))
                    .method_63685()));
    /**
     * Every state of the station is copied into the point-of-interest type, so any variant of the
     * placed block serves as the workstation.
     */
    public static final RegistryRef<class_4158> WORKSTATION =
            POIS.register("lumberjack", () -> new class_4158(ImmutableSet.copyOf(STATION.get().method_9595()
                    .method_11662()), 1, 1));
    /**
     * Both predicates accept only the lumberjack's own point-of-interest entry, matched by key,
     * and the two following sets are empty.
     */
    public static final RegistryRef<class_3852> LUMBERJACK = PROFESSIONS.register("lumberjack",
            () -> new class_3852(class_2561.method_43471("entity.minecraft.villager.smartvillagers.lumberjack"),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    poi -> poi.method_40225(WORKSTATION.getKey()),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    class_3417.field_20675));
    /**
     * Union of five boxes measured in sixteenths of a block. The first is a full 16 by 16 tabletop
     * from height 10 to 12. Four legs, each 3 by 3 and 10 tall, sit one unit in from each corner,
     * with x and z spans of 1 to 4 and 12 to 15. The last is a 10 by 4 by 5 box resting on the top
     * between heights 12 and 16.
     */
    private static final class_265 TABLE_SHAPE = class_259.method_17786(
            class_2248.method_9541(0.0, 10.0, 0.0, 16.0, 12.0, 16.0),
            new class_265[] {
                    class_2248.method_9541(1.0, 0.0, 1.0, 4.0, 10.0, 4.0),
                    class_2248.method_9541(12.0, 0.0, 1.0, 15.0, 10.0, 4.0),
                    class_2248.method_9541(1.0, 0.0, 12.0, 4.0, 10.0, 15.0),
                    class_2248.method_9541(12.0, 0.0, 12.0, 15.0, 10.0, 15.0),
                    class_2248.method_9541(3.0, 12.0, 5.0, 13.0, 16.0, 10.0)
            });

    /**
     * Station block whose shape override ignores state, level, position and context. It always
     * returns the one shared TABLE_SHAPE, so every placed station has the same table outline.
     */
    private static final class LumberjackStationBlock extends class_2248 {
        LumberjackStationBlock(class_4970.class_2251 properties) { super(properties); }

        @Override
        public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return TABLE_SHAPE;
        }
    }

    private LumberjackProfession() {}

    /**
     * The registries are attached block first and profession last, following the order in which
     * their suppliers read one another. Trades are heard on the shared Events.EVENT_BUS, and the
     * creative tab on the bus passed in.
     */
    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        PROFESSIONS.register(bus);
        Events.EVENT_BUS.addListener(LumberjackProfession::trades);
        bus.addListener(LumberjackProfession::creative);
    }

    /**
     * Compares the profession entry in the villager's data with the registered lumberjack key, so
     * any other profession gives false.
     */
    public static boolean isLumberjack(class_1646 villager) {
        return villager.method_7231().comp_3521().method_40225(LUMBERJACK.getKey());
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only the tab whose key is identical to class_7706.field_40197 receives the station item.
        if (event.getTabKey() == class_7706.field_40197) event.accept(STATION_ITEM.get());
    }

    public static void trades(VillagerTradesEvent event) {
        // Trade events for any other profession are ignored.
        if (!event.getType().equals(LUMBERJACK.getKey())) return;
        // Two trades per villager level, indexed across all five levels.
        for (int level = 1; level <= 5; level++) for (int index = 0; index < 2; index++) {
            // Flat position in ProfessionTrades.LUMBERJACK from 0 to 9; level 5 with index 0 gives
            // (5 - 1) * 2 + 0 = 8.
            int selected = (level - 1) * 2 + index;
            // Each run of the factory builds a new offer. Villagers get the entry chosen by
            // ProfessionTrades.select for this position, and other traders get the fixed entry at
            // the same position.
            event.getTrades().get(level).add((serverLevel, trader, random) ->
                    trader instanceof class_1646 villager
                            ? ProfessionTrades.select(ProfessionTrades.LUMBERJACK, selected, villager).create()
                            : ProfessionTrades.LUMBERJACK.get(selected).create());
        }
    }
}
