/*
 * Defines a courier villager profession around a custom station block, CourierStationBlock. The
 * block returns one fixed multi-box shape and reports false from its path check. The station's
 * item, a workstation made of the station's states, and a profession accepting only that
 * workstation are held in deferred registries in the smartvillagers namespace. register attaches
 * the registries and the creative-tab hook to the given bus, and the trade listener to
 * Events.EVENT_BUS. trades gives levels 1 to 5 two listings each, and each listing resolves its
 * offer from ProfessionTrades.COURIER by index when a trade is generated.
 */
package ru.pelrivio.smartvillagers;

import com.google.common.collect.ImmutableSet;

import net.minecraft.class_10;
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

/** Курьер: станция курьера (жители не прокладывают через неё путь), станция, профессия, 10 трейдов на 5 уровнях. */
public final class CourierProfession {

    private static final DeferredRegistry<class_2248> BLOCKS =
            DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS =
            DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS =
            DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> PROFESSIONS =
            DeferredRegistry.create(class_7924.field_41234, "smartvillagers");

    /**
     * The properties match the other profession tables apart from the extra method_22488() call.
     * The block is built as CourierStationBlock so that its shape and path behaviour apply.
     */
    public static final RegistryRef<class_2248> STATION = BLOCKS.register("courier_station",
            () -> new CourierStationBlock(class_4970.class_2251.method_9637()
                    .method_63500(class_5321.method_29179(class_7924.field_41254,
                            class_2960.method_60655("smartvillagers", "courier_station")))
                    .method_31710(class_3620.field_15996).method_9632(2.5F).method_9626(class_2498.field_11547)
                    .method_22488()));
    /**
     * The registry key must equal the namespace and name given to register. The supplier calls
     * STATION.get(), so BLOCKS is attached before ITEMS.
     */
    public static final RegistryRef<class_1792> STATION_ITEM = ITEMS.register("courier_station",
            () -> new class_1747(STATION.get(), new class_1792.class_1793().method_63686(class_5321.method_29179(
                    class_7924.field_41197, class_2960.method_60655("smartvillagers", "courier_station")))
                    .method_63685()));
    /**
     * Every state of the station from method_9595().method_11662() is included, so the station
     * counts as this workstation in any state.
     */
    public static final RegistryRef<class_4158> WORKSTATION = POIS.register("courier",
            () -> new class_4158(ImmutableSet.copyOf(STATION.get().method_9595().method_11662()), 1, 1));
    /**
     * Both predicates accept only an entry whose key equals WORKSTATION's key. The empty sets and
     * the sound constant are passed as they stand.
     */
    public static final RegistryRef<class_3852> COURIER = PROFESSIONS.register("courier",
            () -> new class_3852(class_2561.method_43471(
                    "entity.minecraft.villager.smartvillagers.courier"),
                    poi -> poi.method_40225(WORKSTATION.getKey()), poi -> poi.method_40225(WORKSTATION.getKey()),
                    ImmutableSet.of(), ImmutableSet.of(), class_3417.field_20671));

    /** Форма курьерской станции: столешница, четыре ножки и детали под и над ней,
     *  одна и та же при любой ориентации. */
    private static final class_265 TABLE_SHAPE = class_259.method_17786(
            class_2248.method_9541(0.0, 10.0, 0.0, 16.0, 13.0, 16.0),
            class_2248.method_9541(1.0, 0.0, 1.0, 4.0, 10.0, 4.0),
            class_2248.method_9541(12.0, 0.0, 1.0, 15.0, 10.0, 4.0),
            class_2248.method_9541(1.0, 0.0, 12.0, 4.0, 10.0, 15.0),
            class_2248.method_9541(12.0, 0.0, 12.0, 15.0, 10.0, 15.0),
            class_2248.method_9541(3.0, 4.0, 10.0, 13.0, 10.0, 15.0),
            class_2248.method_9541(3.0, 13.0, 3.0, 11.0, 14.0, 9.0));

    /** Курьерская станция с формой {@link #TABLE_SHAPE}; жители не прокладывают через неё путь. */
    private static final class CourierStationBlock extends class_2248 {
        /**
         * The properties are used as given, including method_22488() when the block comes from
         * STATION.
         */
        CourierStationBlock(class_4970.class_2251 properties) {
            super(properties);
        }

        /**
         * The state, level, position and context arguments are all ignored.
         */
        @Override
        public class_265 method_9530(class_2680 state, class_1922 level,
                class_2338 pos, class_3726 context) {
            // The shape is measured in sixteenths. The top spans the full 16 by 16 between heights
            // 10 and 13. Each leg is a 3 by 3 post from 0 to 10. A panel fills x 3 to 13, y 4 to
            // 10, z 10 to 15 under the top, and a small piece sits at x 3 to 11, y 13 to 14, z 3
            // to 9 above it.
            return TABLE_SHAPE;
        }

        @Override
        public boolean method_9516(class_2680 state,
                class_10 type) {
            // This is false for each type argument, whatever the state.
            return false;
        }
    }

    private CourierProfession() {}

    /**
     * The item and the workstation depend on STATION, and the profession depends on WORKSTATION's
     * key, so the registries attach in this order.
     */
    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        PROFESSIONS.register(bus);
        // The trade listener is attached to the global Events.EVENT_BUS, unlike the creative
        // listener, which uses the bus argument.
        Events.EVENT_BUS.addListener(CourierProfession::trades);
        bus.addListener(CourierProfession::creative);
    }

    /**
     * This uses the same key test as the profession's predicates, against COURIER's key, so only
     * villagers holding this profession return true.
     */
    public static boolean isCourier(class_1646 villager) {
        return villager.method_7231().comp_3521().method_40225(COURIER.getKey());
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // The tab key is compared by reference, so the station item goes into this single tab.
        if (event.getTabKey() == class_7706.field_40197) {
            event.accept(STATION_ITEM.get());
        }
    }

    public static void trades(VillagerTradesEvent event) {
        // Events for other professions return without changes.
        if (!event.getType().equals(COURIER.getKey())) {
            return;
        }
        for (int level = 1; level <= 5; level++) {
            for (int i = 0; i < 2; i++) {
                // This gives indices 0 to 9. For example, level 4 with i 1 gives 3*2+1 = 7, so
                // ProfessionTrades.COURIER must hold at least ten entries.
                final int index = (level - 1) * 2 + i;
                // getTrades() must already have a list for levels 1 to 5. Each offer is built at
                // call time: a class_1646 trader goes through ProfessionTrades.select with the
                // captured index, and any other trader gets the fixed entry.
                event.getTrades().get(level).add(
                        (serverLevel, trader, random) -> trader instanceof class_1646 villager
                                ? ProfessionTrades.select(ProfessionTrades.COURIER, index, villager).create()
                                : ProfessionTrades.COURIER.get(index).create());
            }
        }
    }
}
