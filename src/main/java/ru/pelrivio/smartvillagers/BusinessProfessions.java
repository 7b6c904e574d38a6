/*
 * Registers five business jobs and maps villagers back to a role index. Each job has its own
 * station block, block item and point entry. During static initialization, block() and job() fill
 * four deferred registries, and register(EventBus) must then attach them to the bus along with the
 * creative-tab and trade listeners. The role index runs from 0 to 4 in the order of ROLES and is
 * shared by role, roleId, station and trades, so the string array and the switch must follow that
 * list's order. Offers come lazily from a ProfessionTrades catalogue, ten per role.
 */
package ru.pelrivio.smartvillagers;

import com.google.common.collect.ImmutableSet;

import java.util.List;

import net.minecraft.class_1646;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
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
import ru.pelrivio.smartvillagers.work.BusinessWork;

public final class BusinessProfessions {
    private static final DeferredRegistry<class_2248> BLOCKS = DeferredRegistry.create(class_7923.field_41175, "smartvillagers");
    private static final DeferredRegistry<class_1792> ITEMS = DeferredRegistry.create(class_7923.field_41178, "smartvillagers");
    private static final DeferredRegistry<class_4158> POIS = DeferredRegistry.create(class_7924.field_41212, "smartvillagers");
    private static final DeferredRegistry<class_3852> JOBS = DeferredRegistry.create(class_7924.field_41234, "smartvillagers");
    /**
     * The blocks are declared before the jobs because job() captures these references; the block
     * itself is only created later by the registry supplier.
     */
    public static final RegistryRef<class_2248> MARKET_DESK = block("market_desk");
    public static final RegistryRef<class_2248> RESTAURANT_DESK = block("restaurant_desk");
    public static final RegistryRef<class_2248> CASH_REGISTER = block("cash_register");
    public static final RegistryRef<class_2248> CLEANING_STATION = block("cleaning_station");
    public static final RegistryRef<class_2248> SERVING_STATION = block("serving_station");
    public static final RegistryRef<class_2248> MARKET_SHELF = block("market_shelf");
    public static final RegistryRef<class_3852> MARKET_MANAGER = job("market_manager", MARKET_DESK);
    public static final RegistryRef<class_3852> RESTAURANT_MANAGER = job("restaurant_manager", RESTAURANT_DESK);
    public static final RegistryRef<class_3852> CASHIER = job("cashier", CASH_REGISTER);
    public static final RegistryRef<class_3852> JANITOR = job("janitor", CLEANING_STATION);
    public static final RegistryRef<class_3852> WAITER = job("waiter", SERVING_STATION);
    /**
     * Position in this list is the role index: MARKET_MANAGER is 0 and WAITER is 4.
     */
    public static final List<RegistryRef<class_3852>> ROLES = List.of(MARKET_MANAGER, RESTAURANT_MANAGER, CASHIER, JANITOR, WAITER);

    private BusinessProfessions() {
    }

    private static RegistryRef<class_2248> block(String id) {
        // The block settings carry a key built from the mod id and the given id, for example
        // smartvillagers:cash_register, and every desk shares the same settings chain.
        RegistryRef<class_2248> result = BLOCKS.register(id, () -> new class_2248(
                class_4970.class_2251.method_9637()
                        .method_63500(class_5321.method_29179(class_7924.field_41254,
                                class_2960.method_60655(SmartVillagersMod.MOD_ID, id)))
                        .method_31710(class_3620.field_15996)
                        .method_9632(2.5F)
                        .method_9626(class_2498.field_11547)
                        .method_22488()));
        // The item supplier calls result.get(), so it depends on the block entry under the same id
        // being created first.
        ITEMS.register(id, () -> new class_1747(result.get(), new class_1792.class_1793()
                .method_63686(class_5321.method_29179(class_7924.field_41197,
                        class_2960.method_60655(SmartVillagersMod.MOD_ID, id)))
                .method_63685()));
        return result;
    }

    private static RegistryRef<class_3852> job(String id, RegistryRef<class_2248> block) {
        // The point set is copied from the station block's method_9595().method_11662() inside the
        // supplier, so the block is only read once the registry creates this entry.
        RegistryRef<class_4158> poi = POIS.register(id,
                () -> new class_4158(ImmutableSet.copyOf(block.get().method_9595().method_11662()), 1, 1));
        // Both holder tests match only the key of the point entry registered just above under the
        // same id, and the name uses the key entity.minecraft.villager.smartvillagers.<id>.
        return JOBS.register(id, () -> new class_3852(
                class_2561.method_43471("entity.minecraft.villager.smartvillagers." + id),
                holder -> holder.method_40225(poi.getKey()),
                holder -> holder.method_40225(poi.getKey()),
                ImmutableSet.of(),
                ImmutableSet.of(), class_3417.field_20677));
    }

    /**
     * The four registries attach to the given bus, but the trade listener goes on the global
     * Events.EVENT_BUS, and BusinessWork then registers itself.
     */
    public static void register(EventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        POIS.register(bus);
        JOBS.register(bus);
        bus.addListener(BusinessProfessions::creative);
        Events.EVENT_BUS.addListener(BusinessProfessions::trades);
        BusinessWork.register();
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Adds all six station items, since only block() registers items here, and only for the
        // tab key class_7706.field_40197.
        if (event.getTabKey() == class_7706.field_40197) for (RegistryRef<class_1792> item : ITEMS.getEntries()) event.accept(item.get());
    }

    public static int role(class_1646 villager) {
        // Scans ROLES in order and returns the first index whose key the villager's
        // method_7231().comp_3521() matches. For example, a cashier gives 2; a villager with no
        // business job gives -1.
        for (int i = 0; i < ROLES.size(); i++)
            if (villager.method_7231().comp_3521().method_40225(ROLES.get(i).getKey())) return i;
        return -1;
    }

    public static boolean isBusinessWorker(class_1646 villager) {
        return role(villager) >= 0;
    }

    public static String roleId(class_1646 villager) {
        int role = role(villager);
        // Reads a fixed array kept in ROLES order, so role 3 gives janitor, and -1 yields an empty
        // string.
        return role < 0 ? "" : new String[]{"market_manager", "restaurant_manager", "cashier", "janitor", "waiter"}[role];
    }

    public static class_2248 station(int role) {
        // Any value outside 0 to 4, including the -1 from role, falls through to
        // class_2246.field_10124.
        return switch (role) {
            case 0 -> MARKET_DESK.get();
            case 1 -> RESTAURANT_DESK.get();
            case 2 -> CASH_REGISTER.get();
            case 3 -> CLEANING_STATION.get();
            case 4 -> SERVING_STATION.get();
            default -> class_2246.field_10124;
        };
    }

    public static void trades(VillagerTradesEvent event) {
        for (int role = 0; role < ROLES.size(); role++) {
            // Only the role whose key equals the event's type adds offers, and the return below
            // stops the scan after it.
            if (!event.getType().equals(ROLES.get(role).getKey())) continue;
            var catalogue = ProfessionTrades.businessCatalogue(role);
            // Two offers per tier, taken from the catalogue in tier order
            for (int tier = 1; tier <= 5; tier++) for (int slot = 0; slot < 2; slot++) {
                // For example, tier 3 slot 1 gives index 5, so each business catalogue needs at
                // least ten entries, indexes 0 to 9.
                int index = (tier - 1) * 2 + slot;
                // The offer is resolved when the trade is generated. A class_1646 trader goes
                // through ProfessionTrades.select with this slot's index, while any other trader
                // takes the catalogue entry directly.
                event.getTrades().get(tier).add((level, trader, random) -> (trader instanceof class_1646 villager
                        ? ProfessionTrades.select(catalogue, index, villager) : catalogue.get(index)).create());
            }
            return;
        }
    }
}
