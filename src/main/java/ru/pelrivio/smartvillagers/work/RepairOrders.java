/*
 * Keeps one saved record per level of repair workshops and of the repair jobs that move a single
 * worn tool between containers. A workshop ties a forge position to a courier station, a store
 * container and a set of linked source containers. Couriers call offers() at their station,
 * claim() turns an offer into an owned job and a Dispatch, and picked/inserted/release/abandon
 * move the job through its stages; reconcile() rebuilds a job from the courier's entity data.
 * Smiths use nextRepair, hasMaterial and repairPart on WORKSHOP-stage jobs. Instances must come
 * from get(), which sets the level that almost every method reads.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_4140;
import net.minecraft.class_4284;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.SmithProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;

/**
 * Each change to workshops or jobs is followed by a method_80 call, so any new mutating method
 * should make the same call.
 */
public final class RepairOrders extends class_18 {
    private static final String NAME = "smartvillagers_repairs";
    /**
     * workshop() will not create a 65th entry, and the saved-data constructor keeps only the first
     * 64 loaded entries.
     */
    private static final int WORKSHOP_LIMIT = 64;
    /**
     * Caps the linked sources per workshop; linkSource still accepts a source that is already
     * linked when the cap is reached.
     */
    private static final int SOURCE_LIMIT = 16;
    /**
     * offers() stops producing new pickups and claim() and reconcile() refuse to add jobs once
     * this many exist, but HOME jobs are still offered.
     */
    private static final int JOB_LIMIT = 256;

    /**
     * Keyed by forge position; insertion order decides which workshop offers() scans first.
     */
    private final Map<class_2338, Workshop> workshops = new LinkedHashMap<>();
    /**
     * Insertion order means nextRepair picks the oldest eligible job for a forge.
     */
    private final Map<UUID, Job> jobs = new LinkedHashMap<>();
    /**
     * Null on a freshly built or loaded instance until get() assigns it.
     */
    private class_3218 level;

    /**
     * OUTBOUND covers the trip from the tool's home container to the workshop store, WORKSHOP
     * waits there for repair, and HOME covers the return trip.
     */
    private enum Stage {
        OUTBOUND,
        WORKSHOP,
        HOME
    }

    /**
     * station and store start as the forge position until configure, setCourier or setStore
     * replace them.
     */
    private static final class Workshop {
        class_2338 station;
        class_2338 store;
        boolean enabled;
        final Set<class_2338> sources = new LinkedHashSet<>();

        /**
         * Both fields start at the forge position, so an unconfigured workshop fails
         * requireStation and the store checks in setEnabled.
         */
        Workshop(class_2338 forge) {
            station = forge;
            store = forge;
        }
    }

    /**
     * home is the container the tool came from and must be returned to, store is the workshop
     * store, owner is null while no courier holds the job, and picked marks that the owner is
     * carrying the tool.
     */
    private static final class Job {
        UUID id;
        UUID owner;
        class_2338 forge;
        class_2338 station;
        class_2338 home;
        class_2338 store;
        class_1799 tool;
        Stage stage = Stage.OUTBOUND;
        boolean picked;

        /**
         * For a HOME job the trip runs from the workshop store back to home; for OUTBOUND and
         * WORKSHOP it runs from home to the store.
         */
        class_2338 source() {
            return stage == Stage.HOME ? store : home;
        }

        class_2338 destination() {
            return stage == Stage.HOME ? home : store;
        }
    }

    /**
     * A null job means a new pickup that claim() will turn into a Job; home is true for a return
     * trip of an existing job.
     */
    record Offer(UUID job, class_2338 forge, boolean home, class_2338 source, class_2338 destination,
            class_1799 filter) {
        /**
         * The filter is reduced with method_46651(1) here, and the accessor hands out method_7972
         * of it rather than the field.
         */
        Offer {
            filter = filter.method_46651(1);
        }

        public class_1799 filter() {
            return filter.method_7972();
        }
    }

    /**
     * token is the job id the courier passes back to route, status, picked, inserted, release and
     * abandon.
     */
    record Dispatch(UUID token, CourierRoutes.Route route, boolean home, class_2338 forge) {
    }

    /**
     * tool is run through method_7972 on the way in and on the way out, so holders of a Repair do
     * not share the stored stack.
     */
    record Repair(UUID id, class_2338 store, class_1799 tool) {
        Repair {
            tool = tool.method_7972();
        }

        public class_1799 tool() {
            return tool.method_7972();
        }
    }

    /**
     * Read-only view of one job for display; stage is one of the strings produced in queue().
     */
    public record QueueEntry(
            UUID id,
            class_1799 tool,
            String stage,
            class_2338 home,
            int durability,
            class_1792 material
    ) {
        public QueueEntry {
            tool = tool.method_7972();
            home = home.method_10062();
        }

        public class_1799 tool() {
            return tool.method_7972();
        }
    }

    /**
     * Lists jobs bound to this forge in job insertion order, translating stage plus picked into a
     * display label and the tool into a 0..100 percentage.
     */
    public java.util.List<QueueEntry> queue(class_2338 forge) {
        java.util.List<QueueEntry> result = new java.util.ArrayList<>();
        for (Job job : jobs.values()) {
            if (!job.forge.equals(forge)) {
                continue;
            }
            // OUTBOUND and HOME each split by picked, so a job waiting for collection reads
            // differently from one being carried.
            String stage = switch (job.stage) {
                case OUTBOUND -> job.picked ? "inbound" : "pickup";
                case WORKSHOP -> "workshop";
                case HOME -> job.picked ? "returning" : "return_pickup";
            };
            // Percentage is 100 * (method_7936 - method_7919) / method_7936 in long arithmetic,
            // clamped to 0..100; for 250 and 200 this gives 20. A non-positive method_7936 yields
            // 0 instead of dividing by zero.
            int maximum = job.tool.method_7936();
            int durability = maximum <= 0
                    ? 0
                    : (int) Math.max(0L, Math.min(100L,
                    100L * (maximum - job.tool.method_7919()) / maximum));
            result.add(new QueueEntry(
                    job.id,
                    job.tool,
                    stage,
                    job.home,
                    durability,
                    repairMaterial(job.tool)
            ));
        }
        return java.util.List.copyOf(result);
    }

    /**
     * Every call reassigns level, so an instance obtained this way is ready for the methods that
     * read it.
     */
    public static RepairOrders get(class_3218 level) {
        RepairOrders data = level.method_17983().method_17924(TYPE);
        data.level = level;
        return data;
    }

    /**
     * Rejects a forge position that fails the method_22340 or method_11952 checks or no longer
     * holds the SmithProfession station block.
     */
    private void requireForge(class_2338 forge) {
        if (!level.method_22340(forge) || !level.method_8621().method_11952(forge)
                || !level.method_8320(forge).method_27852(SmithProfession.STATION.get())) {
            throw new IllegalArgumentException("forge");
        }
    }

    /**
     * Returns the existing workshop or creates one; every caller passes through requireForge
     * first, so a broken forge throws even for an existing entry.
     */
    private Workshop workshop(class_2338 forge) {
        requireForge(forge);
        Workshop existing = workshops.get(forge);
        if (existing != null) {
            return existing;
        }
        // The cap applies only when a new entry would be created.
        if (workshops.size() >= WORKSHOP_LIMIT) {
            throw new IllegalArgumentException("limit");
        }
        Workshop created = new Workshop(forge.method_10062());
        workshops.put(forge.method_10062(), created);
        return created;
    }

    /**
     * All three positions are validated before anything changes, so a failure leaves the workshop
     * untouched. The store is stored in its canonical form from CourierRoutes.canonicalStore.
     */
    public void configure(class_2338 forge, class_2338 station, class_2338 store) {
        requireForge(forge);
        requireStation(station);
        class_2338 address = requireStore(forge, store);
        if (!CourierRoutes.withinRadius(station, forge) || !CourierRoutes.withinRadius(station, address)) {
            throw new IllegalArgumentException("radius");
        }
        Workshop settings = workshop(forge);
        settings.station = station.method_10062();
        settings.store = address;
        // Any reconfiguration disables the workshop, so setEnabled must recheck sources against
        // the new station and store.
        settings.enabled = false;
        method_80();
    }

    private void requireStation(class_2338 station) {
        if (!level.method_22340(station) || !level.method_8320(station).method_27852(CourierProfession.STATION.get())) {
            throw new IllegalArgumentException("station");
        }
    }

    /**
     * Fails when canonicalStore finds no container or when forge.method_10262 of the canonical
     * position exceeds 36.0.
     */
    private class_2338 requireStore(class_2338 forge, class_2338 store) {
        class_2338 address = CourierRoutes.canonicalStore(level, store);
        if (address == null || forge.method_10262(address) > 36.0) {
            throw new IllegalArgumentException("store");
        }
        return address;
    }

    public void setStore(class_2338 forge, class_2338 store) {
        class_2338 address = requireStore(forge, store);
        Workshop settings = workshop(forge);
        settings.store = address;
        settings.enabled = false;
        method_80();
    }

    public void setCourier(class_2338 forge, class_2338 station) {
        requireStation(station);
        if (!CourierRoutes.withinRadius(station, forge)) {
            throw new IllegalArgumentException("radius");
        }
        Workshop settings = workshop(forge);
        settings.station = station.method_10062();
        settings.enabled = false;
        method_80();
    }

    /**
     * The source is stored canonical and must differ from the store and lie within the station's
     * courier radius. Linking does not disable the workshop.
     */
    public void linkSource(class_2338 forge, class_2338 source) {
        Workshop settings = workshop(forge);
        requireStation(settings.station);
        class_2338 address = CourierRoutes.canonicalStore(level, source);
        if (address == null || address.equals(settings.store) || !CourierRoutes.withinRadius(settings.station, address)) {
            throw new IllegalArgumentException("source");
        }
        // Re-linking an address already in the set passes even at the cap, since the set ignores
        // the duplicate.
        if (settings.sources.size() >= SOURCE_LIMIT && !settings.sources.contains(address)) {
            throw new IllegalArgumentException("limit");
        }
        settings.sources.add(address);
        method_80();
    }

    public void unlinkSource(class_2338 forge, class_2338 source) {
        Workshop settings = workshop(forge);
        class_2338 address = CourierRoutes.canonicalStore(level, source);
        // When the container can no longer be resolved, the raw position is matched instead, so a
        // binding to a broken container can still be removed; sameStore also removes entries that
        // resolve to the same container.
        settings.sources.removeIf(pos -> sameStore(pos, address == null ? source : address));
        method_80();
    }

    /**
     * Disabling is always allowed; enabling rechecks station, store and every source.
     */
    public void setEnabled(class_2338 forge, boolean enabled) {
        Workshop settings = workshop(forge);
        if (enabled) {
            requireStation(settings.station);
            requireStore(forge, settings.store);
            // An empty source set, a source equal to the store, or a source outside the station
            // radius blocks enabling.
            if (settings.sources.isEmpty() || settings.sources.stream().anyMatch(pos ->
                    sameStore(pos, settings.store) || !CourierRoutes.withinRadius(settings.station, pos))) {
                throw new IllegalArgumentException("sources");
            }
        }
        settings.enabled = enabled;
        method_80();
    }

    public boolean enabled(class_2338 forge) {
        Workshop w = workshops.get(forge);
        return w != null && w.enabled;
    }

    public class_2338 station(class_2338 forge) {
        Workshop w = workshops.get(forge);
        return w == null ? null : w.station;
    }

    public class_2338 store(class_2338 forge) {
        Workshop w = workshops.get(forge);
        return w == null ? null : w.store;
    }

    public List<class_2338> sources(class_2338 forge) {
        Workshop w = workshops.get(forge);
        return w == null ? List.of() : List.copyOf(w.sources);
    }

    /**
     * Counts jobs in every stage, including those still waiting at a source container.
     */
    public int pending(class_2338 forge) {
        return (int) jobs.values().stream().filter(j -> j.forge.equals(forge)).count();
    }

    /**
     * Full liveness check of a workshop: enabled, forge and station blocks present in loaded
     * positions, and a storage resolvable at the store.
     */
    private boolean validWorkshop(class_2338 forge, Workshop w) {
        return w.enabled
                && level.method_22340(forge)
                && level.method_8320(forge).method_27852(SmithProfession.STATION.get())
                && level.method_22340(w.station)
                && level.method_8320(w.station).method_27852(CourierProfession.STATION.get())
                && CourierWork.storage(level, w.store) != null;
    }

    /**
     * Adds that the courier station is not paused in CourierRoutes.
     */
    private boolean usable(class_2338 forge, Workshop w) {
        return validWorkshop(forge, w) && !CourierRoutes.get(level).paused(w.station);
    }

    /**
     * True only for a living villager that passes the method_6109 check and whose field_18439
     * memory points at this exact position in this level.
     */
    private boolean assigned(class_1646 villager, class_2338 pos) {
        return villager.method_5805() && !villager.method_6109()
                && villager.method_18868().method_18904(class_4140.field_18439)
                .map(globalPos -> globalPos.comp_2207().equals(level.method_27983())
                        && globalPos.comp_2208().equals(pos))
                .orElse(false);
    }

    /**
     * Needs both a smith assigned to the forge within 16 blocks of it and a courier assigned to
     * the station within route radius plus 16 horizontally and 32 vertically.
     */
    private boolean staffed(class_2338 forge, Workshop w) {
        if (level.method_8390(class_1646.class, new class_238(forge).method_1014(16.0),
                villager -> SmithProfession.isSmith(villager) && assigned(villager, forge)).isEmpty()) {
            return false;
        }
        int radius = SmartVillagersConfig.COURIER_ROUTE_RADIUS.get().intValue() + 16;
        return !level.method_8390(class_1646.class,
                new class_238(w.station).method_1009(radius, 32.0, radius),
                villager -> CourierProfession.isCourier(villager) && assigned(villager, w.station)).isEmpty();
    }

    /**
     * Static check other work code can use: the tool must be worn and some usable, staffed
     * workshop must list a source matching the given container.
     */
    public static boolean needsRepair(class_3218 level, class_2338 source, class_1799 tool) {
        if (source == null || !worn(tool)) {
            return false;
        }
        RepairOrders data = get(level);
        for (Map.Entry<class_2338, Workshop> entry : data.workshops.entrySet()) {
            Workshop w = entry.getValue();
            if (data.usable(entry.getKey(), w)
                    && w.sources.stream().anyMatch(pos -> data.sameStore(pos, source))
                    && data.staffed(entry.getKey(), w)) {
                return true;
            }
        }
        return false;
    }

    // A single repairable tool with at least three quarters of its durability used up.
    static boolean worn(class_1799 stack) {
        // In long arithmetic method_7919 * 4 must reach method_7936 * 3; with 250 as method_7936,
        // 188 passes (752 >= 750) and 187 fails (748).
        return repairMaterial(stack) != null && stack.method_7947() == 1 && stack.method_7963()
                && stack.method_7919() * 4L >= stack.method_7936() * 3L;
    }

    /**
     * Returns the item consumed per repair step, or null for anything not repairable here.
     */
    static class_1792 repairMaterial(class_1799 tool) {
        if (tool.method_7960() || !tool.method_7963()) {
            return null;
        }
        // Two specific items are checked first, before the namespace and name rules below.
        if (tool.method_31574(class_1802.field_8378)) {
            return class_1802.field_8276;
        }
        if (tool.method_31574(class_1802.field_8868)) {
            return class_1802.field_8620;
        }
        class_2960 id = class_7923.field_41178.method_10221(tool.method_7909());
        // Only tools in the minecraft namespace whose path ends in one of the five suffixes below
        // are mapped; the prefix then picks the material.
        if (!id.method_12836().equals("minecraft")) {
            return null;
        }
        String name = id.method_12832();
        if (!name.endsWith("_pickaxe") && !name.endsWith("_axe") && !name.endsWith("_shovel")
                && !name.endsWith("_hoe") && !name.endsWith("_sword")) {
            return null;
        }
        if (name.startsWith("wooden_")) {
            return class_1802.field_8118;
        }
        if (name.startsWith("stone_")) {
            return class_1802.field_20412;
        }
        if (name.startsWith("copper_")) {
            return class_1802.field_27022;
        }
        if (name.startsWith("iron_")) {
            return class_1802.field_8620;
        }
        if (name.startsWith("golden_")) {
            return class_1802.field_8695;
        }
        if (name.startsWith("diamond_")) {
            return class_1802.field_8477;
        }
        if (name.startsWith("netherite_")) {
            return class_1802.field_22020;
        }
        return null;
    }

    /**
     * Positions match when equal or when both resolve through canonicalStore to the same position;
     * if the left one does not resolve the result is false.
     */
    private boolean sameStore(class_2338 left, class_2338 right) {
        if (left.equals(right)) {
            return true;
        }
        class_2338 canonical = CourierRoutes.canonicalStore(level, left);
        return canonical != null && canonical.equals(CourierRoutes.canonicalStore(level, right));
    }

    // Unloaded, or a double chest whose other half is not loaded.
    private boolean storeUnknown(class_2338 pos) {
        // Callers treat this as "cannot tell yet" and wait rather than drop or fail jobs.
        if (!level.method_22340(pos)) {
            return true;
        }
        class_2680 state = level.method_8320(pos);
        return state.method_26204() instanceof class_2281
                && state.method_11654(class_2281.field_10770) != class_2745.field_12569
                && !level.method_22340(pos.method_10093(class_2281.method_9758(state)));
    }

    /**
     * Cleans up unowned jobs: a job whose loaded store no longer holds its tool is removed, and a
     * WORKSHOP job whose workshop was disabled or rebound is sent HOME for return.
     */
    private void updateWaitingJobs() {
        // Iterates a snapshot because jobs may be removed inside the loop.
        for (Job j : new ArrayList<>(jobs.values())) {
            // Owned jobs are left to their courier, and jobs whose store is unknown are kept until
            // the store can be read.
            if (j.owner != null || storeUnknown(j.store)) {
                continue;
            }
            class_1263 store = CourierWork.storage(level, j.store);
            // A null storage is not taken as proof the tool is gone, so the job survives that
            // case.
            if (store != null && count(store, j.tool) == 0) {
                jobs.remove(j.id);
                method_80();
            } else if (j.stage == Stage.WORKSHOP && level.method_22340(j.forge)) {
                Workshop w = workshops.get(j.forge);
                if (w == null || !w.enabled
                        || !level.method_8320(j.forge).method_27852(SmithProfession.STATION.get())
                        || !w.station.equals(j.station)
                        || !sameStore(w.store, j.store)
                        || w.sources.stream().noneMatch(pos -> sameStore(pos, j.home))) {
                    j.stage = Stage.HOME;
                    method_80();
                }
            }
        }
    }

    /**
     * Sums the counts of every slot whose stack matches the filter under method_31577; a null
     * container counts as zero.
     */
    private static int count(class_1263 store, class_1799 filter) {
        if (store == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < store.method_5439(); i++) {
            class_1799 stack = store.method_5438(i);
            if (class_1799.method_31577(stack, filter)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Counts owned jobs not yet picked up whose pickup container is this source and whose tool
     * matches; each counts once because a job moves one tool. except leaves the caller's own job
     * out of the sum.
     */
    private int reserved(class_2338 source, class_1799 filter, UUID except) {
        int count = 0;
        for (Job j : jobs.values()) {
            if (j.owner != null && !j.picked && !j.id.equals(except)
                    && sameStore(j.source(), source) && class_1799.method_31577(j.tool, filter)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns nothing while courier work is off or the station is paused, and refreshes waiting
     * jobs before building offers.
     */
    List<Offer> offers(class_2338 station) {
        if (!SmartVillagersConfig.COURIERS_WORK.get() || CourierRoutes.get(level).paused(station)) {
            return List.of();
        }
        updateWaitingJobs();
        List<Offer> result = new ArrayList<>();
        // First pass: unowned HOME jobs of this station, or of the workshop's current station when
        // it can reach both ends.
        for (Job job : new ArrayList<>(jobs.values())) {
            if (job.stage != Stage.HOME || job.owner != null) {
                continue;
            }
            Workshop settings = workshops.get(job.forge);
            boolean replacement = settings != null && settings.station.equals(station)
                    && CourierRoutes.withinRadius(station, job.store)
                    && CourierRoutes.withinRadius(station, job.home);
            if (!job.station.equals(station) && !replacement) {
                continue;
            }
            class_1263 source = CourierWork.storage(level, job.store);
            class_1263 destination = CourierWork.storage(level, job.home);
            // The store must hold more matching tools than other couriers have reserved; with 2
            // tools and 1 reservation an offer is still made.
            if (source != null && destination != null
                    && count(source, job.tool) > reserved(job.store, job.tool, null)
                    && CourierWork.capacity(destination, job.tool) > 0) {
                result.add(new Offer(job.id, job.forge, true, job.store, job.home, job.tool));
            }
        }
        // At the job cap only return trips are offered, so existing tools can still go home.
        if (jobs.size() >= JOB_LIMIT) {
            return List.copyOf(result);
        }
        // Second pass: new pickups from each linked source of usable, staffed workshops served by
        // this station.
        for (Map.Entry<class_2338, Workshop> entry : workshops.entrySet()) {
            Workshop w = entry.getValue();
            if (!w.station.equals(station) || !usable(entry.getKey(), w) || !staffed(entry.getKey(), w)) {
                continue;
            }
            class_1263 destination = CourierWork.storage(level, w.store);
            for (class_2338 binding : w.sources) {
                class_2338 sourcePos = CourierRoutes.canonicalStore(level, binding);
                class_1263 source = sourcePos == null ? null : CourierWork.storage(level, sourcePos);
                if (source == null || sameStore(sourcePos, w.store)) {
                    continue;
                }
                // Every slot holding a worn tool yields its own offer, and the list is cut off at
                // 32 offers.
                for (int slot = 0; slot < source.method_5439(); slot++) {
                    class_1799 tool = source.method_5438(slot);
                    if (worn(tool)
                            && count(source, tool) > reserved(sourcePos, tool, null)
                            && CourierWork.capacity(destination, tool) != 0) {
                        result.add(new Offer(null, entry.getKey(), false, sourcePos, w.store, tool));
                        if (result.size() >= 32) {
                            return List.copyOf(result);
                        }
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Recomputes offers and accepts the claim only if an identical offer still exists, since
     * containers may have changed since the courier saw it. A courier with work pending gets null.
     */
    Dispatch claim(class_1646 courier, class_2338 station, Offer offer) {
        if (CourierWork.hasPending(courier)) {
            return null;
        }
        Offer fresh = offers(station).stream()
                .filter(candidate -> Objects.equals(candidate.job, offer.job)
                        && candidate.forge.equals(offer.forge)
                        && candidate.source.equals(offer.source)
                        && candidate.destination.equals(offer.destination)
                        && class_1799.method_31577(candidate.filter, offer.filter))
                .findFirst()
                .orElse(null);
        if (fresh == null) {
            return null;
        }
        // A home offer reuses its existing job; any other offer builds a new job bound to this
        // station.
        Job job = fresh.home ? jobs.get(fresh.job) : new Job();
        if (!fresh.home) {
            if (jobs.size() >= JOB_LIMIT) {
                return null;
            }
            job.id = UUID.randomUUID();
            job.forge = fresh.forge;
            job.station = station.method_10062();
            job.home = fresh.source;
            job.store = fresh.destination;
            job.tool = fresh.filter();
            jobs.put(job.id, job);
        }
        // Rebinding the station lets a replacement station take over a return trip.
        job.station = station.method_10062();
        job.owner = courier.method_5667();
        job.picked = false;
        method_80();
        return dispatch(job);
    }

    /**
     * The route id equals the job id, and its ends come from source() and destination() for the
     * current stage.
     */
    private Dispatch dispatch(Job j) {
        return new Dispatch(j.id, new CourierRoutes.Route(j.id, j.source(), j.destination(), j.tool),
                j.stage == Stage.HOME, j.forge);
    }

    /**
     * Only the courier recorded as owner can act on a job; anyone else sees null.
     */
    private Job owned(class_1646 courier, UUID token) {
        Job job = jobs.get(token);
        return job != null && courier.method_5667().equals(job.owner) ? job : null;
    }

    CourierRoutes.Route route(class_1646 courier, UUID token) {
        Job job = owned(courier, token);
        return job == null ? null : dispatch(job).route();
    }

    /**
     * UNKNOWN when a relevant container cannot be read, INACTIVE when the job is gone or its
     * workshop no longer matches, otherwise ACTIVE. After pickup only the destination matters.
     */
    SupplyDemand.Observation status(class_1646 courier, UUID token) {
        Job job = owned(courier, token);
        if (job == null) {
            return SupplyDemand.Observation.INACTIVE;
        }
        if (storeUnknown(job.destination()) || (!job.picked && storeUnknown(job.source()))) {
            return SupplyDemand.Observation.UNKNOWN;
        }
        // An outbound tool must still have a valid workshop with the same station, store and a
        // source matching home.
        if (job.stage == Stage.OUTBOUND) {
            if (!level.method_22340(job.forge)) {
                return SupplyDemand.Observation.UNKNOWN;
            }
            Workshop w = workshops.get(job.forge);
            if (w != null && (!level.method_22340(w.station) || storeUnknown(w.store))) {
                return SupplyDemand.Observation.UNKNOWN;
            }
            if (w == null || !validWorkshop(job.forge, w) || !w.station.equals(job.station)
                    || !sameStore(w.store, job.store)
                    || w.sources.stream().noneMatch(pos -> sameStore(pos, job.home))) {
                return SupplyDemand.Observation.INACTIVE;
            }
        }
        return SupplyDemand.Observation.ACTIVE;
    }

    /**
     * Allows one item when the job is active, the source holds more matching tools than other jobs
     * reserve, and the destination has room.
     */
    int pickupLimit(class_1646 courier, UUID token) {
        if (status(courier, token) != SupplyDemand.Observation.ACTIVE) {
            return 0;
        }
        Job j = owned(courier, token);
        class_1263 source = CourierWork.storage(level, j.source());
        class_1263 destination = CourierWork.storage(level, j.destination());
        return source != null && destination != null
                && count(source, j.tool) > reserved(j.source(), j.tool, token)
                && CourierWork.capacity(destination, j.tool) > 0 ? 1 : 0;
    }

    int deliveryLimit(class_1646 courier, UUID token) {
        return status(courier, token) == SupplyDemand.Observation.ACTIVE ? 1 : 0;
    }

    /**
     * Only a pickup of exactly one item marks the job as picked.
     */
    void picked(class_1646 courier, UUID token, int count) {
        Job j = owned(courier, token);
        if (j != null && count == 1) {
            j.picked = true;
            method_80();
        }
    }

    /**
     * A returning insert on a HOME job releases it but keeps it; a normal insert on an outbound
     * job moves it to WORKSHOP; every other combination removes the job.
     */
    void inserted(class_1646 courier, UUID token, int count, boolean returning) {
        Job j = owned(courier, token);
        if (j == null || count != 1) {
            return;
        }
        if (returning && j.stage == Stage.HOME) {
            j.owner = null;
            j.picked = false;
        } else if (!returning && j.stage != Stage.HOME) {
            j.stage = Stage.WORKSHOP;
            j.owner = null;
            j.picked = false;
        } else {
            jobs.remove(token);
        }
        method_80();
    }

    /**
     * Has no effect once the tool is picked; before that a HOME job is released for another
     * courier and any other job is removed.
     */
    void release(class_1646 courier, UUID token) {
        Job j = owned(courier, token);
        if (j == null || j.picked) {
            return;
        }
        if (j.stage == Stage.HOME) {
            j.owner = null;
        } else {
            jobs.remove(token);
        }
        method_80();
    }

    /**
     * Unlike release, this also acts after pickup: a picked or non-HOME job is removed, and only
     * an unpicked HOME job is released.
     */
    void abandon(class_1646 courier, UUID token) {
        Job j = owned(courier, token);
        if (j == null) {
            return;
        }
        if (j.picked || j.stage != Stage.HOME) {
            jobs.remove(token);
        } else {
            j.owner = null;
        }
        method_80();
    }

    /**
     * Brings the job table in line with the courier's entity data: jobs this courier owns under
     * any other id are removed, then the saved job is updated or rebuilt.
     */
    void reconcile(class_1646 courier) {
        class_2487 d = EntityData.get(courier);
        UUID token = d.method_67491("SmartVillagersCourierRepairOrder", class_4844.field_25122).orElse(null);
        for (Job j : new ArrayList<>(jobs.values())) {
            if (courier.method_5667().equals(j.owner) && !j.id.equals(token)) {
                jobs.remove(j.id);
                method_80();
            }
        }
        if (token == null) {
            return;
        }
        Job existing = owned(courier, token);
        class_1799 parcel = CourierWork.parcel(courier);
        // A job already on record only needs picked set when the courier holds a parcel.
        if (existing != null) {
            if (!parcel.method_7960() && !existing.picked) {
                existing.picked = true;
                method_80();
            }
            return;
        }
        // Rebuilding needs a free slot and all four position keys, so the 0L defaults below are
        // never the value used.
        if (jobs.containsKey(token) || jobs.size() >= JOB_LIMIT
                || !d.method_10545("SmartVillagersCourierRepairForge")
                || !d.method_10545("SmartVillagersCourierSource")
                || !d.method_10545("SmartVillagersCourierTarget")
                || !d.method_10545("SmartVillagersCourierStation")) {
            return;
        }
        class_1799 filter = VillagerCargo.readStack(courier, d, "SmartVillagersCourierFilter");
        // The filter must be repairable, and a held parcel must match it.
        if (repairMaterial(filter) == null || !parcel.method_7960()
                && !class_1799.method_31577(parcel, filter)) {
            return;
        }
        boolean home = d.method_68566("SmartVillagersCourierRepairHome", false);
        Job j = new Job();
        j.id = token;
        j.owner = courier.method_5667();
        j.stage = home ? Stage.HOME : Stage.OUTBOUND;
        j.forge = class_2338.method_10092(d.method_68080("SmartVillagersCourierRepairForge", 0L));
        j.station = class_2338.method_10092(d.method_68080("SmartVillagersCourierStation", 0L));
        class_2338 from = class_2338.method_10092(d.method_68080("SmartVillagersCourierSource", 0L));
        class_2338 to = class_2338.method_10092(d.method_68080("SmartVillagersCourierTarget", 0L));
        if (from.equals(to)) {
            return;
        }
        // On a return trip the saved source is the workshop store and the target is home, so the
        // two are swapped back into job fields.
        j.home = home ? to : from;
        j.store = home ? from : to;
        j.tool = filter.method_46651(1);
        j.picked = !parcel.method_7960();
        jobs.put(token, j);
        method_80();
    }

    /**
     * Returns the first WORKSHOP job of this forge whose tool is still in the workshop store, or
     * null when the workshop is unusable.
     */
    Repair nextRepair(class_2338 forge) {
        Workshop w = workshops.get(forge);
        if (w == null || !usable(forge, w)) {
            return null;
        }
        for (Job j : jobs.values()) {
            if (j.stage == Stage.WORKSHOP && j.forge.equals(forge)
                    && sameStore(j.store, w.store)
                    && count(CourierWork.storage(level, j.store), j.tool) > 0) {
                return new Repair(j.id, j.store, j.tool);
            }
        }
        return null;
    }

    private static int toolSlot(class_1263 store, class_1799 tool) {
        if (store != null) {
            for (int i = 0; i < store.method_5439(); i++) {
                if (class_1799.method_31577(store.method_5438(i), tool)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the first slot holding the repair material; for the field_8118 material any stack with
     * the field_15537 tag also counts.
     */
    private static int materialSlot(class_1263 store, class_1799 tool) {
        class_1792 material = repairMaterial(tool);
        if (store != null && material != null) {
            for (int i = 0; i < store.method_5439(); i++) {
                class_1799 candidate = store.method_5438(i);
                if (candidate.method_31574(material)
                        || material == class_1802.field_8118 && candidate.method_31573(class_3489.field_15537)) {
                    return i;
                }
            }
        }
        return -1;
    }

    boolean hasMaterial(Repair repair) {
        return materialSlot(CourierWork.storage(level, repair.store), repair.tool) >= 0;
    }

    boolean repairPart(UUID token) {
        return repairPart(token, false);
    }

    /**
     * Performs one repair step: consumes one material item and lowers method_7919 by method_7936 /
     * 4, or / 3 for a trained smith, at least 1. With 250 and 200 the result is 138 normally or
     * 117 trained.
     */
    boolean repairPart(UUID token, boolean trainedSmith) {
        Job j = jobs.get(token);
        if (j == null || j.stage != Stage.WORKSHOP) {
            return false;
        }
        Workshop w = workshops.get(j.forge);
        if (w == null || !usable(j.forge, w) || !sameStore(w.store, j.store)) {
            return false;
        }
        class_1263 store = CourierWork.storage(level, j.store);
        int toolSlot = toolSlot(store, j.tool);
        int materialSlot = materialSlot(store, j.tool);
        if (toolSlot < 0 || materialSlot < 0) {
            return false;
        }
        class_1799 tool = store.method_5438(toolSlot);
        // A tool for which method_7986 is already false goes HOME without using material.
        if (!tool.method_7986()) {
            j.stage = Stage.HOME;
            method_80();
            return false;
        }
        store.method_5434(materialSlot, 1);
        int restored = Math.max(1, tool.method_7936() / (trainedSmith ? 3 : 4));
        tool.method_7974(Math.max(0, tool.method_7919() - restored));
        // The job filter is updated to the changed stack, so toolSlot finds it again on the next
        // step.
        j.tool = tool.method_46651(1);
        // When method_7986 turns false after this step, the job is queued for return.
        if (!tool.method_7986()) {
            j.stage = Stage.HOME;
        }
        store.method_5431();
        method_80();
        return true;
    }

    private record SavedWorkshop(
            class_2338 forge,
            class_2338 station,
            class_2338 store,
            boolean enabled,
            List<class_2338> sources
    ) {
        private static final Codec<SavedWorkshop> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_2338.field_25064.fieldOf("Forge").forGetter(SavedWorkshop::forge),
                class_2338.field_25064.fieldOf("Station").forGetter(SavedWorkshop::station),
                class_2338.field_25064.fieldOf("Store").forGetter(SavedWorkshop::store),
                Codec.BOOL.fieldOf("Enabled").forGetter(SavedWorkshop::enabled),
                class_2338.field_25064.listOf().fieldOf("Sources").forGetter(SavedWorkshop::sources)
        ).apply(instance, SavedWorkshop::new));
    }

    /**
     * Stage is stored as the enum name and owner is optional, since unowned jobs have no owner.
     */
    private record SavedJob(
            UUID id,
            Optional<UUID> owner,
            class_2338 forge,
            class_2338 station,
            class_2338 home,
            class_2338 store,
            class_1799 tool,
            String stage,
            boolean picked
    ) {
        private static final Codec<SavedJob> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.fieldOf("Id").forGetter(SavedJob::id),
                class_4844.field_25122.optionalFieldOf("Owner").forGetter(SavedJob::owner),
                class_2338.field_25064.fieldOf("Forge").forGetter(SavedJob::forge),
                class_2338.field_25064.fieldOf("Station").forGetter(SavedJob::station),
                class_2338.field_25064.fieldOf("Home").forGetter(SavedJob::home),
                class_2338.field_25064.fieldOf("Store").forGetter(SavedJob::store),
                class_1799.field_24671.fieldOf("Tool").forGetter(SavedJob::tool),
                Codec.STRING.fieldOf("Stage").forGetter(SavedJob::stage),
                Codec.BOOL.fieldOf("Picked").forGetter(SavedJob::picked)
        ).apply(instance, SavedJob::new));
    }

    private static final Codec<RepairOrders> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            SavedWorkshop.CODEC.listOf().fieldOf("Workshops").forGetter(RepairOrders::savedWorkshops),
            SavedJob.CODEC.listOf().fieldOf("Jobs").forGetter(RepairOrders::savedJobs)
    ).apply(instance, RepairOrders::new));

    private static final class_10741<RepairOrders> TYPE = new class_10741(
            NAME,
            RepairOrders::new,
            CODEC,
            class_4284.field_45080
    );

    private RepairOrders() {
    }

    /**
     * Loaded lists are cut to the limits; jobs with equal home and store, a non-repairable tool, a
     * count other than 1 or an unknown stage name are skipped, and the first of any duplicate ids
     * wins.
     */
    private RepairOrders(List<SavedWorkshop> savedWorkshops, List<SavedJob> savedJobs) {
        for (SavedWorkshop saved : savedWorkshops.stream().limit(WORKSHOP_LIMIT).toList()) {
            Workshop w = new Workshop(saved.forge);
            w.station = saved.station;
            w.store = saved.store;
            w.enabled = saved.enabled;
            saved.sources.stream().limit(SOURCE_LIMIT).forEach(w.sources::add);
            workshops.put(saved.forge, w);
        }
        for (SavedJob saved : savedJobs.stream().limit(JOB_LIMIT).toList()) {
            if (saved.home.equals(saved.store) || repairMaterial(saved.tool) == null || saved.tool.method_7947() != 1) {
                continue;
            }
            Stage stage;
            try {
                stage = Stage.valueOf(saved.stage);
            } catch (IllegalArgumentException invalid) {
                continue;
            }
            Job j = new Job();
            j.id = saved.id;
            j.owner = saved.owner.orElse(null);
            j.forge = saved.forge;
            j.station = saved.station;
            j.home = saved.home;
            j.store = saved.store;
            j.tool = saved.tool.method_7972();
            j.stage = stage;
            j.picked = saved.picked;
            jobs.putIfAbsent(j.id, j);
        }
    }

    private List<SavedWorkshop> savedWorkshops() {
        return workshops.entrySet().stream()
                .map(entry -> new SavedWorkshop(entry.getKey(), entry.getValue().station,
                        entry.getValue().store, entry.getValue().enabled, List.copyOf(entry.getValue().sources)))
                .toList();
    }

    private List<SavedJob> savedJobs() {
        return jobs.values().stream()
                .map(j -> new SavedJob(j.id, Optional.ofNullable(j.owner), j.forge, j.station,
                        j.home, j.store, j.tool.method_7972(), j.stage.name(), j.picked))
                .toList();
    }

    /**
     * Malformed data makes getOrThrow throw instead of producing partial state.
     */
    static RepairOrders load(class_2487 root, class_7225.class_7874 registries) {
        return CODEC.parse(registries.method_57093(class_2509.field_11560), root).getOrThrow();
    }

    /**
     * Encodes the workshops and jobs and passes the result to root.method_10543, returning what
     * that call returns.
     */
    class_2487 save(class_2487 root, class_7225.class_7874 registries) {
        return root.method_10543((class_2487) CODEC
                .encodeStart(registries.method_57093(class_2509.field_11560), this)
                .getOrThrow());
    }
}
