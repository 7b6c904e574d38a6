/*
 * Builds meal-supply demands for restaurant desks from the store positions couriers are linked to.
 * collect turns the links into canonical store addresses and finds the role-1 manager and desk for
 * each store half. It keeps only pairs that observe reports as ACTIVE and turns each into a
 * SupplyDemand through snapshot. A consumer id packs the manager UUID and the desk position, so
 * observe can re-check a stored demand from the string alone through parse. snapshot counts meals,
 * plus raw recipe inputs in stock a cook can provably reach through Probe, and asks for the
 * shortfall below TARGET.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_13;
import net.minecraft.class_1309;
import net.minecraft.class_14;
import net.minecraft.class_1409;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1923;
import net.minecraft.class_1950;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.BusinessProfessions;
import ru.pelrivio.smartvillagers.CookProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;

/** Restaurant kitchen-stock planning; all routes, stores, meals, and cooking proof are server-side. */
final class RestaurantSupply {
    /**
     * Every consumer id starts with this; parse rejects any string that lacks it.
     */
    private static final String PREFIX = "restaurant/";
    /**
     * Stock level a desk aims for; snapshot asks only for the gap between what is counted and this
     * value.
     */
    private static final int TARGET = 16;
    /**
     * Horizontal radius shared by nearbyWorkers and knownRegion, so the loaded-chunk check in
     * observe spans the same columns as the worker search box.
     */
    private static final int WORKER_RADIUS = 74;

    private RestaurantSupply() {
    }

    /**
     * One manager at one desk; the desk is stored in its method_10062 form, so map keys in collect
     * and the packed id are built from that value.
     */
    private record Consumer(UUID manager, class_2338 desk) {
        Consumer {
            desk = desk.method_10062();
        }

        /**
         * Gives "restaurant/<uuid>/<packed desk long>", the exact shape parse splits back into two
         * parts.
         */
        String id() {
            return PREFIX + manager + "/" + desk.method_10063();
        }
    }

    /**
     * Deliverable only when the address came from a courier link and every half of the store is
     * assigned to this desk.
     */
    private record Store(class_2338 address, List<class_2338> eligible, boolean deliverable) {
    }

    /**
     * Returns an empty list when businesses are switched off or nothing is linked, before any
     * block or entity lookup.
     */
    static List<SupplyDemand> collect(class_3218 level, Set<class_2338> linkedRecipients) {
        if (!SmartVillagersConfig.BUSINESSES_WORK.get() || linkedRecipients.isEmpty()) {
            return List.of();
        }
        // A TreeSet removes duplicate canonical addresses and fixes the iteration order, so
        // managers gets a deterministic insertion order.
        Set<class_2338> addresses = new TreeSet<>();
        for (class_2338 linked : linkedRecipients) {
            class_2338 address = CourierRoutes.canonicalStore(level, linked);
            if (address != null) {
                addresses.add(address);
            }
        }
        // Keyed by Consumer, so a manager and desk reached through both halves of a store, or
        // through several stores, collapses into one entry.
        Map<Consumer, class_1646> managers = new LinkedHashMap<>();
        for (class_2338 address : addresses) {
            for (class_2338 half : halves(level, address)) {
                class_1646 boss = BusinessWork.anyManager(level, half);
                if (boss != null && BusinessProfessions.role(boss) == 1) {
                    class_2338 desk = BusinessWork.station(level, boss);
                    if (desk != null) {
                        managers.put(new Consumer(boss.method_5667(), desk), boss);
                    }
                }
            }
        }
        List<SupplyDemand> result = new ArrayList<>();
        for (Map.Entry<Consumer, class_1646> entry : managers.entrySet()) {
            Consumer consumer = entry.getKey();
            // Candidates go through the same observe check that stored ids use; only ACTIVE ones
            // are snapshotted.
            if (observe(level, consumer.id()) != SupplyDemand.Observation.ACTIVE) {
                continue;
            }
            SupplyDemand demand = snapshot(level, consumer, addresses);
            if (demand != null) {
                result.add(demand);
            }
        }
        result.sort(Comparator.comparing(SupplyDemand::consumer));
        return List.copyOf(result);
    }

    /**
     * Check order separates lasting mismatches (INACTIVE) from cases that cannot be judged yet
     * because something is not loaded (UNKNOWN). For example, an unloaded desk gives UNKNOWN,
     * while a loaded desk of the wrong block gives INACTIVE.
     */
    static SupplyDemand.Observation observe(class_3218 level, String consumerId) {
        Consumer consumer = parse(consumerId);
        if (consumer == null || !SmartVillagersConfig.BUSINESSES_WORK.get()) {
            return SupplyDemand.Observation.INACTIVE;
        }
        class_2338 desk = consumer.desk();
        if (!level.method_22340(desk)) {
            return SupplyDemand.Observation.UNKNOWN;
        }
        if (!level.method_8320(desk).method_27852(BusinessProfessions.RESTAURANT_DESK.get())) {
            return SupplyDemand.Observation.INACTIVE;
        }
        // A missing entity is not treated as inactive here; it only gives UNKNOWN further down,
        // once no other manager has claimed the desk.
        class_1297 entity = level.method_66347(consumer.manager());
        if (entity != null && (!(entity instanceof class_1646 boss)
                || !boss.method_5805() || boss.method_6109()
                || BusinessProfessions.role(boss) != 1
                || !desk.equals(BusinessWork.station(level, boss)))) {
            return SupplyDemand.Observation.INACTIVE;
        }
        // The area is confirmed loaded before looking for a rival manager, so a partial load
        // cannot hide one.
        if (!knownRegion(level, desk)) {
            return SupplyDemand.Observation.UNKNOWN;
        }
        // Another role-1 manager whose station is this desk, with a different UUID, means the
        // stored id is stale.
        class_1646 current = BusinessWork.manager(level, desk, 1);
        if (current != null && desk.equals(BusinessWork.station(level, current))
                && !current.method_5667().equals(consumer.manager())) {
            return SupplyDemand.Observation.INACTIVE;
        }
        if (entity == null) {
            return SupplyDemand.Observation.UNKNOWN;
        }
        if (!BusinessWork.indoor(level, desk)) {
            return SupplyDemand.Observation.INACTIVE;
        }
        // If any nearby cook remembers a class_4140.field_18439 site in this dimension that is not
        // loaded, reachability cannot be judged yet.
        for (class_1646 cook : nearbyWorkers(level, desk)) {
            if (!CookProfession.isCook(cook)) {
                continue;
            }
            Optional<class_4208> site = cook.method_18868().method_18904(class_4140.field_18439);
            if (site.isPresent() && site.get().comp_2207().equals(level.method_27983())
                    && !level.method_22340(site.get().comp_2208())) {
                return SupplyDemand.Observation.UNKNOWN;
            }
        }
        return SupplyDemand.Observation.ACTIVE;
    }

    /**
     * Returns null for a missing prefix, a wrong part count, or a bad UUID or number;
     * NumberFormatException is an IllegalArgumentException, so one catch covers both. The -1 limit
     * keeps trailing empties, so "restaurant/<uuid>/" splits into two parts and fails in
     * parseLong.
     */
    private static Consumer parse(String value) {
        if (value == null || !value.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = value.substring(PREFIX.length()).split("/", -1);
        if (parts.length != 2) {
            return null;
        }
        try {
            return new Consumer(UUID.fromString(parts[0]), class_2338.method_10092(Long.parseLong(parts[1])));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Returns null when no store is deliverable or when counted stock already reaches TARGET.
     */
    private static SupplyDemand snapshot(class_3218 level, Consumer consumer, Set<class_2338> addresses) {
        List<Store> stores = new ArrayList<>();
        Set<class_2338> eligible = new HashSet<>();
        Set<class_2338> stockAddresses = new TreeSet<>();
        // Scans a box of ±8 in x and z and ±1 in y around the desk, collecting the canonical
        // address of each storage block.
        for (class_2338 pos : class_2338.method_10097(consumer.desk().method_10069(-8, -1, -8),
                consumer.desk().method_10069(8, 1, 8))) {
            if (BusinessWork.storage(level, pos) == null) {
                continue;
            }
            class_2338 address = CourierRoutes.canonicalStore(level, pos);
            if (address != null) {
                stockAddresses.add(address);
            }
        }
        for (class_2338 address : stockAddresses) {
            List<class_2338> halves = halves(level, address);
            List<class_2338> assigned = new ArrayList<>();
            // A half counts only if it lies in the same box, has storage and is assigned to this
            // desk. A store whose other half lies outside the box stays usable but is not
            // deliverable.
            for (class_2338 half : halves) {
                if (insideStockRange(consumer.desk(), half) && BusinessWork.storage(level, half) != null
                        && BusinessWork.assignedStock(level, consumer.desk(), half, true)) {
                    assigned.add(half);
                }
            }
            if (!assigned.isEmpty()) {
                eligible.addAll(assigned);
                stores.add(new Store(address, List.copyOf(assigned),
                        addresses.contains(address) && assigned.size() == halves.size()));
            }
        }
        if (stores.stream().noneMatch(Store::deliverable)) {
            return null;
        }

        List<class_1646> workers = nearbyWorkers(level, consumer.desk());
        Map<class_1646, Probe> probes = new IdentityHashMap<>();
        Set<class_2338> cookable = new HashSet<>();
        // Cooks are checked only when cook work is enabled; cooks that fail any of these entity
        // checks, or are not cooks, are skipped.
        if (SmartVillagersConfig.COOKS_WORK.get()) {
            for (class_1646 cook : workers) {
                if (!cook.method_5805() || cook.method_6109() || cook.method_5987() || cook.method_5765()
                        || !CookProfession.isCook(cook)) {
                    continue;
                }
                Optional<class_2338> table = CookWork.supplyTable(level, cook);
                if (table.isEmpty()) {
                    continue;
                }
                // One Probe per cook, reused for the table check and for every stock check of that
                // cook.
                Probe probe = probes.computeIfAbsent(cook, ignored -> new Probe(level, cook));
                // A cook that cannot reach its own supply table makes no stock cookable.
                if (!probe.canInteract(table.get())) {
                    continue;
                }
                for (class_2338 stock : eligible) {
                    if (withinCookSearch(cook, stock) && probe.canInteract(stock)) {
                        cookable.add(stock);
                    }
                }
            }
        }

        // Raw inputs may be delivered only to deliverable stores whose every assigned half some
        // cook can reach.
        List<Store> rawDestinations = stores.stream().filter(Store::deliverable)
                .filter(store -> cookable.containsAll(store.eligible())).toList();
        boolean acceptRaw = !rawDestinations.isEmpty();
        Set<class_1792> rawItems = new HashSet<>();
        for (CookWork.SupplyRecipe recipe : CookWork.supplyRecipes()) {
            rawItems.add(recipe.input());
        }
        // Meals count in any eligible half; raw recipe inputs count only in cookable halves.
        long available = 0L;
        for (class_2338 half : eligible) {
            class_1263 stock = BusinessWork.storage(level, half);
            if (stock == null) {
                continue;
            }
            for (int slot = 0; slot < stock.method_5439(); slot++) {
                class_1799 stack = stock.method_5438(slot);
                if (BusinessWork.supplyMeals().contains(stack.method_7909())
                        || cookable.contains(half) && rawItems.contains(stack.method_7909())) {
                    available += stack.method_7947();
                }
            }
        }
        // Units already in progress from an eligible source count too, under the same meal-or-raw
        // rule, so they are not requested twice.
        for (class_1646 worker : workers) {
            for (CookWork.SupplyUnit unit : CookWork.supplyInProgress(level, worker)) {
                if (eligible.contains(unit.source())
                        && (BusinessWork.supplyMeals().contains(unit.item())
                        || cookable.contains(unit.source()) && rawItems.contains(unit.item()))) {
                    available += unit.count();
                }
            }
        }
        // With available 5, min gives 5 and missing is 11; with available 40, min caps at 16 and
        // missing is 0. The long arithmetic keeps large sums from overflowing.
        int missing = (int) Math.max(0L, TARGET - Math.min((long) TARGET, available));
        if (missing == 0) {
            return null;
        }
        // Raw inputs are offered only when a raw destination exists; sorting by registry id string
        // keeps the order stable.
        List<class_1792> alternatives = new ArrayList<>(BusinessWork.supplyMeals());
        if (acceptRaw) {
            alternatives.addAll(rawItems);
        }
        alternatives.sort(Comparator.comparing(item -> class_7923.field_41178.method_10221(item).toString()));
        // Uses the raw destinations when there are any, otherwise every deliverable store, as
        // distinct sorted addresses.
        List<class_2338> destinations = (acceptRaw ? rawDestinations
                : stores.stream().filter(Store::deliverable).toList()).stream()
                .map(Store::address).distinct().sorted().toList();
        return new SupplyDemand(consumer.id(), "meals", consumer.desk(),
                destinations, alternatives, missing);
    }

    /**
     * Same ±8/±1 box as the scan in snapshot; the long casts keep the subtraction from
     * overflowing.
     */
    private static boolean insideStockRange(class_2338 desk, class_2338 stock) {
        return Math.abs((long) desk.method_10263() - stock.method_10263()) <= 8
                && Math.abs((long) desk.method_10260() - stock.method_10260()) <= 8
                && Math.abs((long) desk.method_10264() - stock.method_10264()) <= 1;
    }

    /**
     * Uses the configured horizontal radius and a fixed vertical reach of 4 around the cook's
     * block position.
     */
    private static boolean withinCookSearch(class_1646 cook, class_2338 stock) {
        int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
        class_2338 center = cook.method_24515();
        return Math.abs((long) center.method_10263() - stock.method_10263()) <= radius
                && Math.abs((long) center.method_10260() - stock.method_10260()) <= radius
                && Math.abs((long) center.method_10264() - stock.method_10264()) <= 4;
    }

    /**
     * Box around the desk grown by WORKER_RADIUS horizontally and 66 vertically, filtered by
     * class_1309::method_5805.
     */
    private static List<class_1646> nearbyWorkers(class_3218 level, class_2338 desk) {
        return level.method_8390(class_1646.class,
                new class_238(desk).method_1009(WORKER_RADIUS, 66, WORKER_RADIUS),
                class_1309::method_5805);
    }

    /**
     * Visits every chunk column the worker radius spans; the minus binds before >>. For desk x 100
     * that is (100-74)>>4 = 1 up to (174)>>4 = 10, and each column must pass both checks.
     */
    private static boolean knownRegion(class_3218 level, class_2338 desk) {
        int radius = WORKER_RADIUS;
        for (int x = desk.method_10263() - radius >> 4; x <= desk.method_10263() + radius >> 4; x++) {
            for (int z = desk.method_10260() - radius >> 4; z <= desk.method_10260() + radius >> 4; z++) {
                if (!level.method_22340(new class_2338(x << 4, desk.method_10264(), z << 4))
                        || !level.method_37116(class_1923.method_8331(x, z))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A class_2246.field_16328 block is its own single half. A class_2246.field_10034 block is
     * single when its field_10770 value is field_12569; otherwise its neighbor toward method_9758
     * is added. If that neighbor is not loaded, the result is empty.
     */
    private static List<class_2338> halves(class_3218 level, class_2338 address) {
        if (!level.method_22340(address)) {
            return List.of();
        }
        class_2680 state = level.method_8320(address);
        if (state.method_27852(class_2246.field_16328)) {
            return List.of(address);
        }
        if (!state.method_27852(class_2246.field_10034)) {
            return List.of();
        }
        if (state.method_11654(class_2281.field_10770) == class_2745.field_12569) {
            return List.of(address);
        }
        class_2338 other = address.method_10093(class_2281.method_9758(state));
        return level.method_22340(other) ? List.of(address, other) : List.of();
    }

    /** Throwaway navigator used only to prove a cook can reach and see a block. */
    private static final class Probe extends class_1409 {
        /**
         * walker and finder are new instances, configured from two settings of the worker's
         * navigator, so probing never touches the worker's own path.
         */
        private final class_3218 server;
        private final class_1646 worker;
        private final class_14 walker = new class_14();
        private final class_13 finder = new class_13(walker, 32_768);
        private final VillageWorkManager sight = new VillageWorkManager();

        Probe(class_3218 level, class_1646 worker) {
            super(worker, level);
            this.server = level;
            this.worker = worker;
            walker.method_20(worker.method_5942().method_6342().method_24());
            walker.method_15(worker.method_5942().method_6342().method_23());
        }

        /**
         * Tries standing spots in a box from -2 to +2 in x and z and -2 to +1 in y, excluding the
         * target. A spot must be within squared distance 10 of the target, pass safeStand, stay
         * within 9 by the vector check, and have clear sight. A worker within squared distance 2
         * of a spot succeeds without a path. Otherwise the search range is the distance plus 8, at
         * least 16: 30 blocks gives 38, and anything over 96 is skipped.
         */
        boolean canInteract(class_2338 target) {
            if (!server.method_22340(target)) {
                return false;
            }
            for (class_2338 candidate : class_2338.method_10097(target.method_10069(-2, -2, -2), target.method_10069(2, 1, 2))) {
                if (candidate.equals(target) || candidate.method_10262(target) > 10.0D || !safeStand(candidate)
                        || class_243.method_24955(candidate).method_1025(class_243.method_24953(target)) > 9.0D
                        || !sight.hasClearLineOfSight(server, worker, candidate, target)) {
                    continue;
                }
                if (worker.method_24515().method_10262(candidate) <= 2.0D) {
                    return true;
                }
                int range = Math.max(16, (int) Math.ceil(worker.method_73189().method_1022(class_243.method_24955(candidate))) + 8);
                if (range > 96) {
                    continue;
                }
                class_11 path = finder.method_52(new LoadedRegion(server, worker.method_24515()),
                        worker, Set.of(candidate.method_10062()), range, 0, 1.0F);
                if (path != null && path.method_21655()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * All three blocks must be loaded; feet and head must pass method_45474 with empty fluid,
         * and the block below must pass method_26206 on its upper face.
         */
        private boolean safeStand(class_2338 pos) {
            if (!server.method_22340(pos) || !server.method_22340(pos.method_10084())
                    || !server.method_22340(pos.method_10074())) {
                return false;
            }
            class_2680 feet = server.method_8320(pos);
            class_2680 head = server.method_8320(pos.method_10084());
            return feet.method_45474() && feet.method_26227().method_15769()
                    && head.method_45474() && head.method_26227().method_15769()
                    && server.method_8320(pos.method_10074())
                    .method_26206(server, pos.method_10074(), class_2350.field_11036);
        }
    }

    /**
     * Region view for the path finder: positions that are not loaded or fail the border check read
     * as class_2246.field_9987 with empty fluid and no block entity. Only live level data is used.
     */
    private static final class LoadedRegion extends class_1950 {
        private final class_3218 server;

        LoadedRegion(class_3218 level, class_2338 origin) {
            super(level, origin, origin);
            this.server = level;
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            return server.method_22340(pos) && server.method_8621().method_11952(pos)
                    ? server.method_8320(pos) : class_2246.field_9987.method_9564();
        }

        @Override
        public class_3610 method_8316(class_2338 pos) {
            return server.method_22340(pos) ? server.method_8316(pos) : class_3612.field_15906.method_15785();
        }

        @Override
        public class_2586 method_8321(class_2338 pos) {
            return server.method_22340(pos) ? server.method_8321(pos) : null;
        }

        /**
         * Chunk lookups go straight to the level's chunk source through method_21730.
         */
        @Override
        public class_1922 method_22338(int x, int z) {
            return server.method_14178().method_21730(x, z);
        }
    }
}
