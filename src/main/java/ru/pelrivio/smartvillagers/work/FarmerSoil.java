/*
 * Keeps, per farmer, a list of soil positions near its work site that became the tracked block,
 * and turns them into work: with a hoe the farmer walks to a ready plot and converts it, and
 * without one it fetches a hoe from storage near the site or raises a supply demand for one. The
 * plot list lives in the farmer's entity data under three keys and is valid only while the stored
 * dimension and site match the current ones. `noteTrampled` adds plots. `collect` and `observe`
 * serve the supply-order side. `plan`, then `validTarget` and `complete`, drive one unit of work,
 * and each re-checks state because the world may change between calls.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.BlockSnapshot;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;

public final class FarmerSoil {
    static final double REACH = 3.0;
    private static final String PREFIX = "farmland/";
    private static final String HOE = "hoe";
    /**
     * Entity-data keys: packed plot positions, the packed work-site position they belong to, and
     * the dimension id; `plots()` ignores the list unless the last two match.
     */
    private static final String SOIL = "SmartVillagersTrampledFarmland";
    private static final String SITE = "SmartVillagersFarmlandSite";
    private static final String DIMENSION = "SmartVillagersFarmlandDimension";
    /**
     * Compared against squared distance, so the limit is 144: a plot at offset (12, 0, 1) gives
     * 145 and is excluded.
     */
    private static final int PLOT_RADIUS = 12;
    /**
     * Storage search box is ±8 horizontally and ±2 vertically around the site, 17×5×17 positions.
     */
    private static final int STORAGE_RADIUS = 8;
    private static final int STORAGE_HEIGHT = 2;
    private static final int MAX_PLOTS = 32;

    private FarmerSoil() {}

    /**
     * Assigns the position to the nearest qualifying farmer, with ties broken by UUID so the
     * choice does not depend on entity list order; does nothing unless the feature is on, the
     * position is known and it holds the tracked block.
     */
    public static void noteTrampled(class_3218 level, class_2338 position) {
        if (!SmartVillagersConfig.FARMERS_HARVEST.get() || !known(level, position)
                || !level.method_8320(position).method_27852(class_2246.field_10566)) return;
        // Only farmers whose validated work site lies within the plot radius of the position
        // qualify; the 40/16/40 inflation just bounds the entity scan.
        var farmer = level.method_8390(class_1646.class,
                new class_238(position).method_1009(40.0, 16.0, 40.0),
                candidate -> {
                    var workSite = site(level, candidate);
                    return workSite != null && workSite.method_10262(position) <= PLOT_RADIUS * PLOT_RADIUS;
                }).stream()
                .min(Comparator.<class_1646>comparingDouble(
                        candidate -> candidate.method_5707(class_243.method_24953(position)))
                        .thenComparing(class_1297::method_5667)).orElse(null);
        if (farmer == null) return;
        var workSite = site(level, farmer);
        // Insertion order of the loaded list is kept, so the first element is the oldest plot and
        // is the one evicted past 32.
        var plots = new LinkedHashSet<>(plots(level, farmer, workSite));
        // An already-recorded position returns without rewriting entity data.
        if (!plots.add(position.method_10062())) return;
        // Keep only the most recently trampled plots
        if (plots.size() > MAX_PLOTS) plots.remove(plots.iterator().next());
        save(level, farmer, workSite, plots);
    }

    /**
     * Builds at most one hoe demand per farmer that has saved plots, at least one ready plot, no
     * usable hoe, a fully empty slot, and no available hoe in any store near its site.
     */
    static List<SupplyDemand> collect(class_3218 level, Set<class_2338> containers) {
        if (!SmartVillagersConfig.FARMERS_HARVEST.get() || containers.isEmpty()) return List.of();
        List<SupplyDemand> result = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();
        for (class_2338 container : containers) {
            var farmers = level.method_8390(class_1646.class,
                    new class_238(container).method_1009(48.0, 18.0, 48.0),
                    farmer -> farmer(farmer) && EntityData.get(farmer).method_10545(SOIL));
            for (class_1646 farmer : farmers) {
                var workSite = site(level, farmer);
                // `seen.add` runs only after the site and storage-range checks, so a farmer out of
                // range of one container can still be picked up through a later one; once added,
                // the remaining failures skip it for good.
                if (workSite == null || !nearStorage(workSite, container) || !seen.add(farmer.method_5667())
                        || !canWork(level, farmer) || heldHoe(farmer) >= 0 || !hasInventoryRoom(farmer)
                        || plots(level, farmer, workSite).stream().noneMatch(pos -> ready(level, pos))
                        || farmStores(level, farmer, workSite).stream()
                                .anyMatch(pos -> storedHoe(level, pos) != null)) continue;
                List<class_1792> outputs = new ArrayList<>();
                // Every item in the hoe tag is listed as an acceptable output; an empty tag yields
                // no demand.
                class_7923.field_41178.method_40286(class_3489.field_42613)
                        .forEach(hoe -> outputs.add(hoe.comp_349()));
                if (outputs.isEmpty()) continue;
                // Destinations are all given containers in range of the site, sorted for a stable
                // order, with quantity 1.
                List<class_2338> destinations = containers.stream()
                        .filter(pos -> nearStorage(workSite, pos)).sorted().toList();
                result.add(new SupplyDemand(new Consumer(farmer.method_5667(), workSite).id(), HOE,
                        workSite, destinations, outputs, 1));
            }
        }
        // Sorting by consumer id makes the result independent of the containers set's iteration
        // order.
        result.sort(Comparator.comparing(SupplyDemand::consumer));
        return List.copyOf(result);
    }

    /**
     * Reports a demand's state from its id: INACTIVE when the id is invalid, the feature is off,
     * the site block or farmer is gone, or the farmer no longer needs a hoe; UNKNOWN when the site
     * or some plots cannot be checked.
     */
    static SupplyDemand.Observation observe(class_3218 level, String consumerId) {
        Consumer consumer = parse(consumerId);
        if (consumer == null || !SmartVillagersConfig.FARMERS_HARVEST.get()) return SupplyDemand.Observation.INACTIVE;
        if (!known(level, consumer.site())) return SupplyDemand.Observation.UNKNOWN;
        if (!level.method_8320(consumer.site()).method_27852(class_2246.field_17563)) return SupplyDemand.Observation.INACTIVE;
        class_1297 entity = level.method_66347(consumer.farmer());
        if (entity == null) return SupplyDemand.Observation.INACTIVE;
        if (!(entity instanceof class_1646 farmer) || !consumer.site().equals(site(level, farmer))
                || !canWork(level, farmer) || heldHoe(farmer) >= 0 || !hasInventoryRoom(farmer))
            return SupplyDemand.Observation.INACTIVE;
        boolean unknown = false;
        // Returns ACTIVE on the first ready known plot; unknown plots only matter if no plot is
        // ready.
        for (class_2338 plot : plots(level, farmer, consumer.site())) {
            if (!known(level, plot)) unknown = true;
            else if (ready(level, plot)) return SupplyDemand.Observation.ACTIVE;
        }
        return unknown ? SupplyDemand.Observation.UNKNOWN : SupplyDemand.Observation.INACTIVE;
    }

    /**
     * An order counts only with the hoe item key, a consumer id that parses, and an output that is
     * a usable hoe.
     */
    static boolean isHoeOrder(String consumerId, String itemId, class_1799 output) {
        return HOE.equals(itemId) && parse(consumerId) != null && usefulHoe(output);
    }

    /**
     * Prunes plots that are known but no longer the tracked block, keeping unknown ones for later,
     * then targets a ready plot if the farmer holds a hoe, or else the nearest store with an
     * available hoe.
     */
    static Action plan(class_3218 level, class_1646 farmer, VillageWorkManager locations) {
        class_2338 workSite = site(level, farmer);
        if (workSite == null || !EntityData.get(farmer).method_10545(SOIL)) return null;
        List<class_2338> saved = plots(level, farmer, workSite);
        List<class_2338> plots = saved.stream()
                .filter(pos -> !known(level, pos) || level.method_8320(pos).method_27852(class_2246.field_10566))
                .toList();
        // Also saves when the list is empty, which clears all three keys so later calls skip this
        // farmer.
        if (plots.isEmpty() || plots.size() != saved.size()) save(level, farmer, workSite, plots);
        var readyPlots = plots.stream().filter(pos -> ready(level, pos)).toList();
        if (readyPlots.isEmpty()) return null;
        if (heldHoe(farmer) >= 0) return reachable(level, farmer, locations, readyPlots, false);
        if (!hasInventoryRoom(farmer)) return null;
        var storage = farmStores(level, farmer, workSite).stream()
                .filter(pos -> storedHoe(level, pos) != null).toList();
        return reachable(level, farmer, locations, storage, true);
    }

    /**
     * Tries targets in the given order and returns the first with an access point: the farmer's
     * own position if within 3.0 with clear sight, otherwise a stand position found by the
     * manager; null if none works.
     */
    private static Action reachable(class_3218 level, class_1646 farmer, VillageWorkManager locations,
            List<class_2338> targets, boolean fetch) {
        for (class_2338 target : targets) {
            if (locations.isClose(farmer, target, 3.0)
                    && locations.hasClearLineOfSight(level, farmer, farmer.method_24515(), target))
                return new Action(target, farmer.method_24515(), fetch);
            var access = locations.findReachableStandPosition(level, farmer, target,
                    2, -1, 1, 3.0);
            if (access.isPresent()) return new Action(target, access.get(), fetch);
        }
        return null;
    }

    /**
     * Re-checks a planned action at execution time: a work target must still be a saved ready plot
     * with a hoe held, and a fetch target must be in storage range with a hoe available while the
     * farmer lacks one, has an empty slot and still has a ready plot.
     */
    static boolean validTarget(class_3218 level, class_1646 farmer, class_2338 target, boolean fetch) {
        class_2338 workSite = site(level, farmer);
        if (workSite == null) return false;
        var plots = plots(level, farmer, workSite);
        if (!fetch) return plots.contains(target) && ready(level, target) && heldHoe(farmer) >= 0;
        return nearStorage(workSite, target) && heldHoe(farmer) < 0 && hasInventoryRoom(farmer)
                && plots.stream().anyMatch(pos -> ready(level, pos)) && storedHoe(level, target) != null;
    }

    static boolean complete(class_3218 level, class_1646 farmer, class_2338 target, boolean fetch) {
        if (!SmartVillagersConfig.FARMERS_HARVEST.get() || !canWork(level, farmer)
                || !validTarget(level, farmer, target, fetch)) return false;
        class_1277 inventory = farmer.method_35199();
        if (fetch) {
            var source = storedHoe(level, target);
            // A copy is taken before removing one item so the source slot can be restored exactly
            // if the farmer's inventory rejects it.
            class_1799 original = source.inventory().method_5438(source.slot()).method_7972();
            class_1799 taken = source.inventory().method_5434(source.slot(), 1);
            if (taken.method_7960()) return false;
            // The returned stack is what did not fit; anything left means the transfer is undone.
            class_1799 leftover = inventory.method_5491(taken);
            if (!leftover.method_7960()) {
                source.inventory().method_5447(source.slot(), original);
                source.inventory().method_5431();
                return false;
            }
            source.inventory().method_5431();
            return true;
        }
        // Not -1 here, since `validTarget` already required a held hoe for non-fetch actions.
        int slot = heldHoe(farmer);
        class_1799 hoe = inventory.method_5438(slot);
        if (!PlatformHooks.canEntityDestroy(level, target, farmer) || !ready(level, target)
                || !placeFarmland(level, farmer, target)) return false;
        // One point of damage; if that empties the stack, the slot is explicitly set to empty.
        hoe.method_7956(1, level, null, stack -> {});
        if (hoe.method_7960()) inventory.method_5447(slot, class_1799.field_8037);
        inventory.method_5431();
        class_2338 workSite = site(level, farmer);
        // Drops the finished plot; removing the last one makes `save` clear the keys.
        if (workSite != null) save(level, farmer, workSite,
                plots(level, farmer, workSite).stream().filter(pos -> !pos.equals(target)).toList());
        farmer.method_6104(class_1268.field_5808);
        level.method_8396(null, target, class_3417.field_14846, class_3419.field_15245, 1.0F, 1.0F);
        return true;
    }

    /**
     * Sets the replacement block with flag 2, then lets the platform veto it; a true hook result
     * or a block that changed meanwhile restores the snapshot and reports failure.
     */
    private static boolean placeFarmland(class_3218 level, class_1646 farmer, class_2338 target) {
        var before = BlockSnapshot.create(level.method_27983(), level, target);
        if (!level.method_8652(target, class_2246.field_10362.method_9564(), 2)) return false;
        if (!PlatformHooks.onBlockPlace(farmer, before, class_2350.field_11036)
                && level.method_8320(target).method_27852(class_2246.field_10362)) {
            level.method_8408(target, class_2246.field_10362);
            return true;
        }
        // The placement was vetoed or replaced: put the original block back
        before.restore(2);
        return false;
    }

    /**
     * Returns the job-site position only when it is in this dimension, known, and still the
     * expected block; null otherwise, which callers treat as "not a working farmer".
     */
    private static class_2338 site(class_3218 level, class_1646 farmer) {
        if (!farmer(farmer)) return null;
        return farmer.method_18868().method_18904(class_4140.field_18439)
                .filter(site -> site.comp_2207().equals(level.method_27983())
                        && known(level, site.comp_2208())
                        && level.method_8320(site.comp_2208()).method_27852(class_2246.field_17563))
                .map(class_4208::comp_2208).orElse(null);
    }

    /**
     * Several entity-state checks plus a profession check; failing any one makes `site()` return
     * null.
     */
    private static boolean farmer(class_1646 farmer) {
        return farmer.method_5805() && !farmer.method_6109() && !farmer.method_5987()
                && farmer.method_7231().comp_3521().method_40225(class_3852.field_17056);
    }

    private static boolean canWork(class_3218 level, class_1646 farmer) {
        return PlatformHooks.canEntityGrief(level, farmer);
    }

    /**
     * Positions failing either level check are treated as unknown rather than invalid, so `plan`
     * keeps them and `observe` reports UNKNOWN.
     */
    private static boolean known(class_3218 level, class_2338 position) {
        return level.method_22340(position) && level.method_8621().method_11952(position);
    }

    /**
     * Ready means known, still the tracked block, and the block above passes the state check.
     */
    private static boolean ready(class_3218 level, class_2338 position) {
        return known(level, position) && level.method_8320(position).method_27852(class_2246.field_10566)
                && level.method_8320(position.method_10084()).method_26215();
    }

    /**
     * Damageable hoes must have some durability left: with a maximum of 59, damage 58 passes and
     * 59 fails.
     */
    private static boolean usefulHoe(class_1799 stack) {
        return !stack.method_7960() && stack.method_31573(class_3489.field_42613)
                && (!stack.method_7963() || stack.method_7919() < stack.method_7936());
    }

    /**
     * Returns the first slot holding a usable hoe, or -1; callers test `>= 0`.
     */
    private static int heldHoe(class_1646 farmer) {
        class_1277 inventory = farmer.method_35199();
        for (int slot = 0; slot < inventory.method_5439(); slot++)
            if (usefulHoe(inventory.method_5438(slot))) return slot;
        return -1;
    }

    /**
     * Only a fully empty slot counts; a partly filled stack does not make room.
     */
    private static boolean hasInventoryRoom(class_1646 farmer) {
        class_1277 inventory = farmer.method_35199();
        for (int slot = 0; slot < inventory.method_5439(); slot++)
            if (inventory.method_5438(slot).method_7960()) return true;
        return false;
    }

    /**
     * Axis-aligned box test on each coordinate, not a distance.
     */
    private static boolean nearStorage(class_2338 workSite, class_2338 container) {
        return Math.abs(container.method_10263() - workSite.method_10263()) <= STORAGE_RADIUS
                && Math.abs(container.method_10260() - workSite.method_10260()) <= STORAGE_RADIUS
                && Math.abs(container.method_10264() - workSite.method_10264()) <= STORAGE_HEIGHT;
    }

    /**
     * Scans every known position in the storage box, maps each to its canonical store, and
     * deduplicates; results are ordered nearest to the farmer first, with ties broken by position
     * order.
     */
    private static List<class_2338> farmStores(class_3218 level, class_1646 farmer, class_2338 workSite) {
        Set<class_2338> result = new HashSet<>();
        for (var candidate : class_2338.method_10097(workSite.method_10069(-STORAGE_RADIUS, -STORAGE_HEIGHT, -STORAGE_RADIUS),
                workSite.method_10069(STORAGE_RADIUS, STORAGE_HEIGHT, STORAGE_RADIUS))) {
            if (!known(level, candidate)) continue;
            class_2338 store = CourierRoutes.canonicalStore(level, candidate);
            if (store != null && nearStorage(workSite, store)) result.add(store.method_10062());
        }
        return result.stream().sorted(Comparator
                .comparingDouble(farmer.method_24515()::method_10262)
                .thenComparing(Comparator.naturalOrder())).toList();
    }

    /**
     * Returns the first slot whose hoe is not already reserved for earlier orders. Example:
     * reservation 1, matching single hoes in slots 0 and 3: slot 0 has 1 > 1 false, and slot 3 has
     * 1 > (1 − 1) true, so slot 3 is returned.
     */
    private static StoredHoe storedHoe(class_3218 level, class_2338 store) {
        class_1263 inventory = CourierWork.storage(level, store);
        if (inventory == null) return null;
        SupplyOrders orders = SupplyOrders.get(level);
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!usefulHoe(stack)) continue;
            // Reservations are served by earlier matching slots first
            int committed = orders.reservedAtSource(store, stack, null);
            for (int previous = 0; previous < slot && committed > 0; previous++) {
                class_1799 candidate = inventory.method_5438(previous);
                if (class_1799.method_31577(stack, candidate))
                    committed -= candidate.method_7947();
            }
            if (stack.method_7947() > committed) return new StoredHoe(inventory, slot);
        }
        return null;
    }

    /**
     * Returns an empty list when the stored dimension or site differ; otherwise it reads at most
     * 32 entries, drops positions outside the plot radius, and removes duplicates.
     */
    private static List<class_2338> plots(class_3218 level, class_1646 farmer, class_2338 workSite) {
        class_2487 data = EntityData.get(farmer);
        if (!data.method_68564(DIMENSION, "").equals(level.method_27983().method_29177().toString())
                || !data.method_10545(SITE) || data.method_68080(SITE, 0L) != workSite.method_10063()) return List.of();
        return Arrays.stream(data.method_10565(SOIL).orElseGet(() -> new long[0]))
                .limit(MAX_PLOTS).mapToObj(class_2338::method_10092)
                .filter(pos -> workSite.method_10262(pos) <= PLOT_RADIUS * PLOT_RADIUS)
                .distinct().toList();
    }

    /**
     * An empty collection removes all three keys instead of storing an empty array.
     */
    private static void save(class_3218 level, class_1646 farmer, class_2338 workSite, Collection<class_2338> plots) {
        class_2487 data = EntityData.get(farmer);
        if (plots.isEmpty()) {
            data.method_10551(SOIL);
            data.method_10551(SITE);
            data.method_10551(DIMENSION);
        } else {
            data.method_10582(DIMENSION, level.method_27983().method_29177().toString());
            data.method_10544(SITE, workSite.method_10063());
            data.method_10564(SOIL, plots.stream().mapToLong(class_2338::method_10063).toArray());
        }
    }

    /**
     * Expects "farmland/<uuid>/<packed position>"; a missing second slash, a bad UUID or a
     * non-numeric number (NumberFormatException is an IllegalArgumentException) gives null.
     */
    private static Consumer parse(String id) {
        if (id == null || !id.startsWith(PREFIX)) return null;
        int separator = id.indexOf('/', PREFIX.length());
        if (separator < 0) return null;
        try {
            return new Consumer(UUID.fromString(id.substring(PREFIX.length(), separator)),
                    class_2338.method_10092(Long.parseLong(id.substring(separator + 1))));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * `id()` builds the format `parse` reads, so ids round-trip.
     */
    private record Consumer(UUID farmer, class_2338 site) {
        String id() {
            return PREFIX + farmer + "/" + site.method_10063();
        }
    }

    /**
     * A store inventory and the slot chosen by `storedHoe`.
     */
    private record StoredHoe(class_1263 inventory, int slot) {}

    /**
     * `pickup` is true for a hoe fetch from `target` and false for working a plot; `access` is
     * where the farmer stands.
     */
    record Action(class_2338 target, class_2338 access, boolean pickup) {}
}
