/*
 * Runs a lumberjack job for villagers. Each server tick, `tick` first checks that the villager may
 * work and returns borrowed items when work stops or its assignment changes. Otherwise it crafts
 * planks for supply orders, or borrows an axe and saplings from a store near the workstation for a
 * chosen tree, then fells that tree one log per step, replants, and carries timber and tools back.
 * Per-villager job state lives in keys of the EntityData compound that start with
 * SmartVillagersLumber, while the saved Areas data holds one forest rectangle per workstation.
 * Movement is controlled through the static LEASES map: walk and hold create a lease, maintain
 * re-applies it every tick from onLivingTick, and release undoes it whenever the job pauses.
 * status turns the last stored reason into player-facing text.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_10741;
import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_13;
import net.minecraft.class_1304;
import net.minecraft.class_14;
import net.minecraft.class_1409;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1922;
import net.minecraft.class_1950;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4112;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4168;
import net.minecraft.class_4208;
import net.minecraft.class_4284;
import net.minecraft.class_7893;
import net.minecraft.class_7923;
import net.minecraft.class_9;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import ru.pelrivio.smartvillagers.LumberjackProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LivingDeathEvent;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

public final class LumberjackWork {
    /**
     * Key prefix shared by the per-villager EntityData keys below, so all job state sits under one
     * recognisable naming scheme in the villager's compound.
     */
    static final String PREFIX = "SmartVillagersLumber";
    static final String TOOL = PREFIX + "Tool";
    static final String SEEDS = PREFIX + "Seeds";
    /**
     * CARGO holds a list of encoded stacks. TOOL and SEEDS each hold a single stack written
     * through VillagerCargo.
     */
    static final String CARGO = PREFIX + "Cargo";
    static final String STATION = PREFIX + "Station";
    static final String DIMENSION = PREFIX + "Dimension";
    /**
     * Packed position of the store the borrowed items came from; returnItems delivers there, and
     * the key is removed only once everything has been delivered.
     */
    static final String SOURCE = PREFIX + "Source";
    /**
     * The plan of the current tree: LOGS holds packed log positions ordered top-down, ROOTS holds
     * the sapling spots, ROOT holds the trunk base, and LOG holds the log block id.
     */
    static final String LOGS = PREFIX + "Logs";
    static final String ROOTS = PREFIX + "Roots";
    static final String LOG = PREFIX + "Log";
    static final String ROOT = PREFIX + "Root";
    /**
     * Last reason string; status maps it to text, and unknown values fall to the waiting text.
     */
    static final String NEED = PREFIX + "Need";
    /**
     * Game time before which tick returns without acting.
     */
    static final String NEXT = PREFIX + "Next";
    /**
     * Area revision the stored plan was made for; tick clears the plan when the area's revision
     * differs.
     */
    static final String REVISION = PREFIX + "Revision";
    private static final String DISPLAY = PREFIX + "Display";
    /**
     * Main-hand drop chance saved before the axe copy is first shown, so hideAxe can restore it.
     */
    private static final String DROP = PREFIX + "HandDrop";
    /**
     * Custom-data key written into the displayed axe copy, whose value stays the same for as long
     * as the copy is shown.
     */
    static final String DISPLAY_MARKER = "SmartVillagersLumberEquipmentCopy";
    /**
     * BEST and STUCK track progress toward the lease goal in stalled. BLOCKED maps packed root
     * positions to the game time until which findTree skips them.
     */
    private static final String BEST = PREFIX + "Best";
    private static final String STUCK = PREFIX + "Stuck";
    private static final String BLOCKED = PREFIX + "Blocked";

    /**
     * Villagers whose movement this class currently controls. Weak keys let a villager object that
     * is no longer referenced elsewhere drop out of the map.
     */
    private static final Map<class_1646, Lease> LEASES = new WeakHashMap<>();
    /**
     * Game time of each villager's last tick call. It limits tick to one run per game time, and
     * onLivingTick uses it to keep leases alive for 20 ticks afterwards.
     */
    private static final Map<class_1646, Long> STEPPED = new WeakHashMap<>();
    /**
     * Largest distance from a standing spot to a target block's centre; it is always compared
     * squared, as 9.61.
     */
    private static final double REACH = 3.1;
    private static boolean registered;

    /**
     * The log block identifies a species everywhere: savedTree, naturalTree and harvest find the
     * species by log identity, and craftForOrders builds "<id>_planks" from the id.
     */
    public record Species(String id, class_2248 log, class_2248 leaves, class_2248 sapling) {}
    public static final List<Species> SPECIES = List.of(
            new Species("oak", class_2246.field_10431, class_2246.field_10503, class_2246.field_10394),
            new Species("spruce", class_2246.field_10037, class_2246.field_9988, class_2246.field_10217),
            new Species("birch", class_2246.field_10511, class_2246.field_10539, class_2246.field_10575),
            new Species("jungle", class_2246.field_10306, class_2246.field_10335, class_2246.field_10276),
            new Species("acacia", class_2246.field_10533, class_2246.field_10098, class_2246.field_10385),
            new Species("dark_oak", class_2246.field_10010, class_2246.field_10035, class_2246.field_10160),
            new Species("mangrove", class_2246.field_37545, class_2246.field_37551, class_2246.field_37544));

    /**
     * A forest rectangle tied to a workstation. revision rises when the bounds or the species
     * change but not when paused changes.
     */
    public record Area(class_2338 first, class_2338 second, String species, boolean paused, int revision) {
        public Area {
            first = first.method_10062();
            second = second.method_10062();
        }
        /**
         * Inclusive test in x and z only, whichever corner is smaller; height is not checked, so
         * the area is an unbounded column. Example: corners x 10, z 5 and x 3, z 8 contain x 3..10
         * and z 5..8.
         */
        public boolean contains(class_2338 p) {
            return p.method_10263() >= Math.min(first.method_10263(), second.method_10263())
                    && p.method_10263() <= Math.max(first.method_10263(), second.method_10263())
                    && p.method_10260() >= Math.min(first.method_10260(), second.method_10260())
                    && p.method_10260() <= Math.max(first.method_10260(), second.method_10260());
        }
        /**
         * Inclusive span: corners at x 3 and x 10 give a width of 8.
         */
        public int width() { return Math.abs(first.method_10263() - second.method_10263()) + 1; }
        public int length() { return Math.abs(first.method_10260() - second.method_10260()) + 1; }
    }

    /**
     * Saved per-level data keyed by workstation position. Every mutator replaces the whole Area
     * record, because Area is immutable, and then calls method_80.
     */
    public static final class Areas extends class_18 {
        /**
         * Maps the stored compound to Areas through load, and back through save into a fresh
         * compound.
         */
        private static final Codec<Areas> CODEC = class_2487.field_25128.xmap(Areas::load, data -> data.save(new class_2487()));
        private static final class_10741<Areas> TYPE = new class_10741(
                "smartvillagers_forestry", Areas::new, CODEC, class_4284.field_45080);
        private final Map<class_2338, Area> entries = new HashMap<>();

        public static Areas get(class_3218 level) { return level.method_17983().method_17924(TYPE); }
        public Area area(class_2338 station) { return entries.get(station); }

        /**
         * Both corners must pass validCorner, and each horizontal span must be under 32, so width
         * and length are at most 32. For example, corners 31 apart in x give width 32, while 32
         * apart throws IllegalArgumentException("area").
         */
        public void configure(class_2338 station, class_2338 first, class_2338 second) {
            if (!validCorner(station, first) || !validCorner(station, second)
                    || Math.abs(first.method_10263() - second.method_10263()) >= 32
                    || Math.abs(first.method_10260() - second.method_10260()) >= 32)
                throw new IllegalArgumentException("area");
            // A reconfigured area always starts paused and keeps its old species, or "all" if it
            // is new. Its revision rises from the old value, or starts at 1, so tick drops any
            // plan made for the old bounds.
            Area old = area(station);
            entries.put(station.method_10062(), new Area(first, second,
                    old == null ? "all" : old.species(), true,
                    old == null ? 1 : old.revision() + 1));
            method_80();
        }

        /**
         * Accepts "all" or a known species id and needs an existing area. The revision bump makes
         * working villagers drop plans for the previous species.
         */
        public void species(class_2338 station, String species) {
            if (!species.equals("all") && SPECIES.stream().noneMatch(s -> s.id().equals(species)))
                throw new IllegalArgumentException("species");
            Area old = area(station);
            if (old == null) throw new IllegalArgumentException("area");
            entries.put(station.method_10062(), new Area(old.first(), old.second(),
                    species, old.paused(), old.revision() + 1));
            method_80();
        }

        /**
         * Leaves the revision unchanged. While paused, tick returns the items, but the LOGS plan
         * stays, so prepare can resume that saved tree after unpausing.
         */
        public void paused(class_2338 station, boolean paused) {
            Area old = area(station);
            if (old == null) throw new IllegalArgumentException("area");
            entries.put(station.method_10062(), new Area(old.first(), old.second(),
                    old.species(), paused, old.revision()));
            method_80();
        }

        /**
         * Horizontal distance from the station must be at most 48 blocks (squared against 2304),
         * and vertical distance at most 12. Longs keep the squares from overflowing. Example: dx
         * 40, dz 30 gives 2500, which is over 2304 and rejected.
         */
        static boolean validCorner(class_2338 station, class_2338 p) {
            long dx = (long) p.method_10263() - station.method_10263();
            long dz = (long) p.method_10260() - station.method_10260();
            return dx * dx + dz * dz <= 48L * 48L
                    && Math.abs((long) p.method_10264() - station.method_10264()) <= 12L;
        }

        /**
         * Rebuilds entries from the "Stations" list and applies the same bound rules as configure.
         * Invalid entries are skipped, an unknown species becomes "all", a missing Paused reads
         * false, and the revision is raised to at least 1.
         */
        static Areas load(class_2487 root) {
            Areas data = new Areas();
            class_2499 stations = root.method_68569("Stations");
            for (int i = 0; i < stations.size(); i++) {
                class_2487 t = stations.method_68582(i);
                // Entries whose positions are not stored as class_2503 tags are skipped rather
                // than read as position 0.
                if (!(t.method_10580("Station") instanceof class_2503)
                        || !(t.method_10580("First") instanceof class_2503)
                        || !(t.method_10580("Second") instanceof class_2503)) continue;
                class_2338 station = class_2338.method_10092(t.method_68080("Station", 0L));
                class_2338 first = class_2338.method_10092(t.method_68080("First", 0L));
                class_2338 second = class_2338.method_10092(t.method_68080("Second", 0L));
                if (!validCorner(station, first) || !validCorner(station, second)
                        || Math.abs(first.method_10263() - second.method_10263()) >= 32
                        || Math.abs(first.method_10260() - second.method_10260()) >= 32) continue;
                String species = t.method_68564("Species", "");
                if (!species.equals("all") && SPECIES.stream().map(Species::id).noneMatch(species::equals)) species = "all";
                data.entries.put(station, new Area(first, second, species, t.method_68566("Paused", false),
                        Math.max(1, t.method_68083("Revision", 0))));
            }
            return data;
        }

        /**
         * Writes one compound per entry with packed positions. List order follows HashMap
         * iteration and is not meaningful.
         */
        public class_2487 save(class_2487 root) {
            class_2499 stations = new class_2499();
            entries.forEach((station, area) -> {
                class_2487 t = new class_2487();
                t.method_10544("Station", station.method_10063());
                t.method_10544("First", area.first().method_10063());
                t.method_10544("Second", area.second().method_10063());
                t.method_10582("Species", area.species());
                t.method_10556("Paused", area.paused());
                t.method_10569("Revision", area.revision());
                stations.add(t);
            });
            root.method_10566("Stations", stations);
            return root;
        }
    }

    private LumberjackWork() {}

    /**
     * Registers one handler instance on the event bus; later calls do nothing.
     */
    public static void register() {
        if (!registered) {
            registered = true;
            Events.EVENT_BUS.register(new LumberjackWork());
        }
    }

    public static boolean isLumberjack(class_1646 v) {
        return LumberjackProfession.isLumberjack(v);
    }
    /**
     * Also covers villagers that lost the profession but still hold job items or a plan, so they
     * keep being ticked until the items are returned.
     */
    public static boolean handles(class_1646 v) { return isLumberjack(v) || hasPending(v); }

    /**
     * True if the villager holds a borrowed tool, saplings or cargo, or still has planned logs.
     */
    public static boolean hasPending(class_1646 v) {
        return !tool(v).method_7960() || !seeds(v).method_7960()
                || !cargo(v).isEmpty()
                || EntityData.get(v).method_10565(LOGS).orElseGet(() -> new long[0]).length > 0;
    }

    /**
     * True while a lease exists, that is, between walk or hold and the next release.
     */
    public static boolean ownsMovement(class_1646 v) { return LEASES.containsKey(v); }

    static class_1799 tool(class_1646 v) { return VillagerCargo.readStack(v, EntityData.get(v), TOOL); }
    static class_1799 seeds(class_1646 v) { return VillagerCargo.readStack(v, EntityData.get(v), SEEDS); }

    /**
     * Decodes each stored tag; stacks that fail to decode (readStack gives an empty stack) or are
     * empty are left out.
     */
    static List<class_1799> cargo(class_1646 v) {
        List<class_1799> stacks = new ArrayList<>();
        class_2499 tags = EntityData.get(v).method_68569(CARGO);
        for (int i = 0; i < tags.size(); i++) {
            class_1799 stack = readStack(v, tags.method_68582(i));
            if (!stack.method_7960()) stacks.add(stack);
        }
        return stacks;
    }

    /**
     * Empty stacks are dropped, and the key is removed when none remain, so an absent key means no
     * cargo.
     */
    private static void storeCargo(class_1646 v, List<class_1799> stacks) {
        class_2499 tags = new class_2499();
        for (class_1799 stack : stacks) if (!stack.method_7960()) tags.add(saveStack(v, stack));
        if (tags.isEmpty()) EntityData.get(v).method_10551(CARGO);
        else EntityData.get(v).method_10566(CARGO, tags);
    }

    /**
     * Prefers the remembered STATION key and falls back to the position in the villager's
     * field_18439 memory. Returns null if neither exists, which leaves onLivingTick without an
     * area.
     */
    public static class_2338 station(class_1646 v) {
        return EntityData.get(v).method_10545(STATION)
                ? class_2338.method_10092(EntityData.get(v).method_68080(STATION, 0L))
                : v.method_18868().method_18904(class_4140.field_18439).map(class_4208::comp_2208).orElse(null);
    }

    /**
     * Same dimension, and the player is within 64 blocks (4096 = 64 squared) of either the
     * villager or the station's centre.
     */
    public static boolean activeNear(class_1646 v, class_3222 p) {
        if (!v.method_73183().method_27983().equals(p.method_51469().method_27983())) return false;
        if (v.method_5858(p) <= 4096.0) return true;
        class_2338 station = station(v);
        return station != null && p.method_5707(class_243.method_24953(station))
                <= 4096.0;
    }

    /**
     * Drops movement control, the shown axe and travel progress, but keeps the items and the plan.
     */
    public static void pauseForEmergency(class_1646 v) {
        release(v); hideAxe(v); resetTravel(v);
    }

    /**
     * Gathers cargo, tool and saplings into one list for the caller, then removes those keys, the
     * plan and SOURCE. The villager holds nothing afterwards, so hasPending becomes false.
     */
    public static List<class_1799> takeCargo(class_1646 v) {
        pauseForEmergency(v);
        List<class_1799> all = new ArrayList<>(cargo(v));
        if (!tool(v).method_7960()) all.add(tool(v));
        if (!seeds(v).method_7960()) all.add(seeds(v));
        EntityData.get(v).method_10551(TOOL);
        EntityData.get(v).method_10551(SEEDS);
        EntityData.get(v).method_10551(CARGO);
        clearPlan(v); release(v); EntityData.get(v).method_10551(SOURCE);
        return all;
    }

    static List<class_1799> collectDrops(class_1646 v) { return takeCargo(v); }

    /**
     * Runs at HIGHEST priority, ahead of lower-priority handlers of the same event. It only
     * releases control; the carried items stay in the villager's data.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof class_1646 v && hasPending(v)) pauseForEmergency(v);
    }

    /**
     * Main job step. Guards run first: once per game time, then rest, dimension and NEXT checks.
     * Then come assignment checks, returning items when work cannot continue, crafting, and
     * finally either preparing (no tool) or harvesting. Several branches return early, so later
     * steps run only when earlier ones let them through.
     */
    public static void tick(class_3218 level, class_1646 v, VillageWorkManager work) {
        long now = level.method_75260();
        if (STEPPED.getOrDefault(v, Long.MIN_VALUE) == now) return;
        STEPPED.put(v, now);
        // Interrupted villagers, and any tick where level.method_8530() is false, pause with
        // "rest"; items and plan are kept.
        if (interrupted(v) || !level.method_8530()) { pause(v, "rest"); return; }
        class_2487 d = EntityData.get(v);
        // A villager remembered in another dimension stops here. Its store is unreachable, so
        // status offers recovery by shift-click.
        if (d.method_10545(DIMENSION) && !d.method_68564(DIMENSION, "")
                .equals(level.method_27983().method_29177().toString())) {
            pause(v, "dimension"); return;
        }
        // NEXT throttles work after an action. Example: a cut sets NEXT to now+10, so the next 9
        // game ticks return here.
        if (now < d.method_68080(NEXT, 0L)) return;
        // The station counts only if the field_18439 memory is in this dimension, its chunk is
        // loaded, and the block there is the lumberjack station.
        class_2338 assigned = v.method_18868().method_18904(class_4140.field_18439)
                .filter(g -> g.comp_2207().equals(level.method_27983()))
                .map(class_4208::comp_2208)
                .filter(p -> level.method_22340(p)
                        && level.method_8320(p).method_27852(LumberjackProfession.STATION.get()))
                .orElse(null);
        class_2338 remembered = d.method_10545(STATION)
                ? class_2338.method_10092(d.method_68080(STATION, 0L)) : null;
        // A remembered station in an unloaded chunk means the store may be unloaded too, so the
        // villager waits instead of deciding anything.
        if (remembered != null && !level.method_22340(remembered)) {
            pause(v, "unloaded"); return;
        }
        Area area = assigned == null ? null : Areas.get(level).area(assigned);
        // Work needs the profession, the config switch, the mob-griefing hook, an assigned station
        // with an area, and the area not paused.
        boolean enabled = isLumberjack(v) && SmartVillagersConfig.WOODCUTTERS_WORK.get()
                && PlatformHooks.getMobGriefingEvent(level, v) && assigned != null && area != null && !area.paused();
        // A plan is stale when the station moved or vanished, the area is gone, or the area's
        // revision differs from the stored one.
        boolean changed = remembered != null && (assigned == null || !remembered.equals(assigned)
                || area == null || d.method_68083(REVISION, 0) != area.revision());
        if (changed) clearPlan(v);
        // Items go back when they cannot be used. Cargo returns when work is off, the assignment
        // changed, no logs remain or the axe is gone. The tool returns when work is off, changed
        // or out of logs. Saplings return when work is off or changed. Example: after the last log
        // is cut, LOGS is empty, so cargo and tool head home. returnItems gives false while still
        // travelling, which ends this tick.
        if ((!cargo(v).isEmpty() && (!enabled || changed || d.method_10565(LOGS).orElseGet(() -> new long[0]).length == 0
                || tool(v).method_7960()))
                || (!tool(v).method_7960() && (!enabled || changed || d.method_10565(LOGS).orElseGet(() -> new long[0]).length == 0))
                || (!seeds(v).method_7960() && (!enabled || changed)))
            if (!returnItems(level, v, work)) return;
        if (!enabled) {
            // The reason checks run in order: area, then paused, then profession, and "disabled"
            // covers the config and griefing cases.
            pause(v, area == null ? "area" : area.paused() ? "paused" : !isLumberjack(v) ? "station" : "disabled");
            return;
        }
        if (assigned == null) return;
        // Crafting is tried only when nothing is held. A true result means the villager crafted or
        // walked this tick.
        if (!hasPending(v) && craftForOrders(level, v, work, assigned, area)) return;
        // Station, dimension and revision are recorded before borrowing, so later ticks can detect
        // changes against them.
        d.method_10544(STATION, assigned.method_10063());
        d.method_10582(DIMENSION, level.method_27983().method_29177().toString());
        d.method_10569(REVISION, area.revision());
        if (tool(v).method_7960()) {
            prepare(level, v, work, assigned, area);
            return;
        }
        harvest(level, v, work, area);
    }

    /**
     * logs are ordered highest first; roots are the ground-level logs where saplings are
     * replanted, either 1 or 4 of them.
     */
    private record Tree(Species species, class_2338 root,
            List<class_2338> logs, List<class_2338> roots) {}

    /**
     * Turns one log into 4 planks for a supply order at a store near the station. For each allowed
     * species, it checks each production source within 2 blocks vertically and 6 horizontally. A
     * source must need that plank, have room for 4, and hold more logs than are reserved. If the
     * villager cannot reach both station and store, it walks to a spot that reaches both. Returns
     * true when it walked or crafted this tick.
     */
    static boolean craftForOrders(class_3218 level, class_1646 v, VillageWorkManager work, class_2338 station, Area area) {
        if (hasPending(v) || !v.method_6047().method_7960()) return false;
        List<class_2338> sources = SupplyOrders.get(level).productionSources();
        if (sources.isEmpty()) return false;
        for (Species species : SPECIES) {
            if (!area.species().equals("all") && !species.id().equals(area.species())) continue;
            // The plank block is looked up by name from the species id, for example "oak" gives
            // minecraft:oak_planks.
            class_2248 planks = class_7923.field_41175.method_63535(class_2960.method_60655(
                    "minecraft", species.id() + "_planks"));
            class_1799 product = new class_1799(planks, 4);
            SupplyOrders orders = SupplyOrders.get(level);
            for (class_2338 source : sources) {
                // Vertical offset over 2, or squared horizontal distance over 36, skips the
                // source; longs keep the squares from overflowing.
                if (Math.abs((long) source.method_10264() - station.method_10264()) > 2
                        || (long) (source.method_10263() - station.method_10263())
                        * (source.method_10263() - station.method_10263())
                        + (long) (source.method_10260() - station.method_10260())
                        * (source.method_10260() - station.method_10260()) > 6L * 6L) continue;
                class_1263 store = CourierWork.storage(level, source);
                // Requires room for all 4 planks before taking anything, so a craft does not
                // normally leave leftovers.
                if (store == null || orders.productionNeeded(source, product.method_7909()) <= 0
                        || capacity(store, product) < 4) continue;
                // slot is the first slot holding this log, and logs sums all of them. Example:
                // slots with 10 and 5 logs give slot 0 and logs 15.
                int slot = -1; int logs = 0;
                for (int i = 0; i < store.method_5439(); i++) if (store.method_5438(i).method_31574(species.log().method_8389())) {
                    if (slot < 0) slot = i;
                    logs += store.method_5438(i).method_7947();
                }
                // At least one unreserved log is needed: 5 logs with 4 reserved proceeds, 4 with 4
                // reserved skips.
                if (slot < 0 || logs <= orders.reservedAtSource(source, species.log().method_8389())) continue;
                if (!interactable(level, v, station, work) || !interactable(level, v, source, work)) {
                    Probe probe = new Probe(level, v);
                    Lease own = LEASES.get(v);
                    // Keeps the current lease if its goal still reaches both blocks, its path is
                    // still safe, and it is either unfinished or the villager is within 1.5 blocks
                    // of the goal.
                    if (own != null && productionStand(level, v, own.goal, station, source, work)
                            && safePath(level, own.actual)
                            && (!own.actual.method_46()
                            || v.method_5707(class_243.method_24955(own.goal)) < 1.5 * 1.5)) {
                        walk(level, v, own.goal, probe); reason(v, "craft_walk"); return true;
                    }
                    List<class_2338> choices = new ArrayList<>();
                    // Candidate standing spots lie in a box of x and z ±3 and y -2..1 around the
                    // station. The nearest spot that walk can path to wins; if none works, the
                    // next source is tried.
                    for (class_2338 p : class_2338.method_10097(station.method_10069(-3, -2, -3),
                            station.method_10069(3, 1, 3))) {
                        if (productionStand(level, v, p, station, source, work))
                            choices.add(p.method_10062());
                    }
                    choices.sort(Comparator.comparingDouble(p -> v.method_5707(class_243.method_24955(p))));
                    for (class_2338 p : choices) if (walk(level, v, p, probe)) {
                        reason(v, "craft_walk"); return true;
                    }
                    continue;
                }
                // Removes one log from the first log slot; an empty result means the slot changed
                // and the source is skipped.
                class_1799 input = store.method_5434(slot, 1);
                if (input.method_7960()) continue;
                // The planks go in as a copy; whatever insertInto leaves in remainder did not fit.
                class_1799 remainder = product.method_7972();
                work.insertInto(store, remainder); store.method_5431();
                if (!remainder.method_7960()) {
                    // Leftover planks become cargo, and SOURCE points at this store, so tick's
                    // return rule brings them back later.
                    List<class_1799> saved = cargo(v); saved.add(remainder.method_7972()); storeCargo(v, saved);
                    class_2487 d = EntityData.get(v);
                    d.method_10544(SOURCE, source.method_10063());
                    d.method_10544(STATION, station.method_10063());
                    d.method_10582(DIMENSION, level.method_27983().method_29177().toString());
                }
                // Crafting ends movement control and waits 40 ticks before the next step.
                release(v); EntityData.get(v).method_10544(NEXT, level.method_75260() + 40L);
                reason(v, "crafting");
                return true;
            }
        }
        return false;
    }

    /**
     * A spot qualifies if it is safe to stand on, within REACH of both block centres, and has a
     * clear line of sight to both.
     */
    private static boolean productionStand(class_3218 level, class_1646 v, class_2338 pos,
            class_2338 station, class_2338 source, VillageWorkManager work) {
        return safeStand(level, pos)
                && class_243.method_24955(pos).method_1025(class_243.method_24953(station)) <= REACH * REACH
                && class_243.method_24955(pos).method_1025(class_243.method_24953(source)) <= REACH * REACH
                && work.hasClearLineOfSight(level, v, pos, station)
                && work.hasClearLineOfSight(level, v, pos, source);
    }

    /**
     * Borrows what the current tree needs. It uses the saved tree or finds a new one, then ranks
     * stores within 6 blocks horizontally and 2 vertically of the station by distance. A store
     * qualifies if it has a usable axe, enough matching saplings for all roots, and room for one
     * log item per planned log. The villager walks there, then takes the axe and saplings and
     * records the plan. If no store qualifies, it pauses with the first missing thing as the
     * reason.
     */
    private static void prepare(class_3218 level, class_1646 v, VillageWorkManager work, class_2338 station, Area area) {
        hideAxe(v);
        // The axe is shown in the main hand later, so any other held item blocks the job.
        if (!v.method_6047().method_7960()) { pause(v, "hands"); return; }
        class_2487 d = EntityData.get(v);
        Tree tree = savedTree(v);
        if (tree == null) tree = findTree(level, v, station, area, work);
        if (tree == null) {
            pause(v, "trees");
            d.method_10544(NEXT, level.method_75260() + 80L);
            return;
        }
        List<class_2338> stores = new ArrayList<>();
        // Scans a ±6 by ±2 box limited to a 6-block circle. A double store is added once, because
        // positions are reduced through canonicalStore.
        for (class_2338 p : class_2338.method_10097(station.method_10069(-6, -2, -6), station.method_10069(6, 2, 6))) {
            if ((long) (p.method_10263() - station.method_10263()) * (p.method_10263() - station.method_10263())
                    + (long) (p.method_10260() - station.method_10260()) * (p.method_10260() - station.method_10260()) <= 36L
                    && CourierWork.storage(level, p) != null && !stores.contains(CourierRoutes.canonicalStore(level, p)))
                stores.add(CourierRoutes.canonicalStore(level, p));
        }
        stores.sort(Comparator.comparingDouble(p -> v.method_5707(class_243.method_24953(p))));
        // These record whether any store had an axe or enough saplings, so the final reason can
        // name what was missing.
        boolean axe = false, seed = false;
        Probe probe = new Probe(level, v);
        for (class_2338 p : stores) {
            class_1263 store = CourierWork.storage(level, p);
            if (store == null) continue;
            int toolSlot = -1, seedCount = 0;
            for (int slot = 0; slot < store.method_5439(); slot++) {
                class_1799 stack = store.method_5438(slot);
                // An axe is usable if it has the field_42612 tag and is either not damageable or
                // below full damage. The last such slot wins.
                if (stack.method_31573(class_3489.field_42612)
                        && (!stack.method_7963() || stack.method_7919() < stack.method_7936()))
                    toolSlot = slot;
                if (stack.method_31574(tree.species().sapling().method_8389()))
                    seedCount += stack.method_7947();
            }
            axe |= toolSlot >= 0; seed |= seedCount >= tree.roots().size();
            if (toolSlot < 0 || seedCount < tree.roots().size()
                    || capacity(store, new class_1799(tree.species().log().method_8389()))
                    < tree.logs().size()) continue;
            // Stores with no reachable standing spot are skipped, so a nearer blocked store does
            // not stop the search.
            if (stand(level, v, p, work, probe).isEmpty()) continue;
            if (!interactable(level, v, p, work)) {
                // Walking fails, or stalled reports no progress for a while, and then the villager
                // pauses with "path" and retries after 60 ticks.
                if (approach(level, v, p, work, probe) && !stalled(v)) reason(v, "supply");
                else { pause(v, "path"); d.method_10544(NEXT, level.method_75260() + 60L); }
                return;
            }
            class_1799 borrowed = store.method_5434(toolSlot, 1);
            if (borrowed.method_7960()) continue;
            VillagerCargo.storeStack(v, d, TOOL, borrowed);
            class_1799 saplings = class_1799.field_8037;
            int required = tree.roots().size();
            // Takes saplings only from slots that stack with the first stack taken, until required
            // reaches 0.
            for (int slot = 0; slot < store.method_5439() && required > 0; slot++) {
                class_1799 stack = store.method_5438(slot);
                if (!stack.method_31574(tree.species().sapling().method_8389())) continue;
                if (saplings.method_7960() || class_1799.method_31577(stack, saplings)) {
                    class_1799 taken = store.method_5434(slot, required);
                    if (saplings.method_7960()) saplings = taken; else saplings.method_7933(taken.method_7947());
                    required -= taken.method_7947();
                }
            }
            VillagerCargo.storeStack(v, d, SEEDS, saplings); d.method_10544(SOURCE, p.method_10063()); store.method_5431();
            // If the stacks could not be combined, fewer saplings than needed are held. The plan
            // is cleared, but tool, saplings and SOURCE stay, so tick's return rule brings them
            // back.
            if (required > 0) { clearPlan(v); reason(v, "seeds"); return; }
            d.method_10544(ROOT, tree.root().method_10063());
            d.method_10582(LOG, class_7923.field_41175.method_10221(tree.species().log()).toString());
            d.method_10564(LOGS, tree.logs().stream().mapToLong(class_2338::method_10063).toArray());
            d.method_10564(ROOTS, tree.roots().stream().mapToLong(class_2338::method_10063).toArray());
            resetTravel(v);
            release(v); reason(v, "tree");
            return;
        }
        // Reason priority: a missing axe comes first, then missing saplings; otherwise every store
        // lacked room or a reachable stand.
        pause(v, !axe ? "axe" : !seed ? "seeds" : "full");
        d.method_10544(NEXT, level.method_75260() + 60L);
    }

    /**
     * Rebuilds the plan from LOGS, LOG, ROOT and ROOTS. Returns null when no logs remain, the id
     * does not parse, or the log matches no species.
     */
    private static Tree savedTree(class_1646 v) {
        class_2487 d = EntityData.get(v);
        long[] logs = d.method_10565(LOGS).orElseGet(() -> new long[0]);
        class_2960 id = class_2960.method_12829(d.method_68564(LOG, ""));
        if (logs.length == 0 || id == null) return null;
        class_2248 log = class_7923.field_41175.method_63535(id);
        Species species = SPECIES.stream().filter(s -> s.log() == log).findFirst().orElse(null);
        if (species == null) return null;
        return new Tree(species, class_2338.method_10092(d.method_68080(ROOT, 0L)),
                Arrays.stream(logs).mapToObj(class_2338::method_10092).toList(),
                Arrays.stream(d.method_10565(ROOTS).orElseGet(() -> new long[0]))
                        .mapToObj(class_2338::method_10092).toList());
    }

    /**
     * Scans every loaded column of the area from station y-6 to y+12 for blocks in the field_39030
     * tag that sit on natural ground and are not deferred in BLOCKED. Candidates are tried nearest
     * first. The first valid tree of the wanted species that has a reachable standing spot is
     * returned.
     */
    private static Tree findTree(class_3218 level, class_1646 v, class_2338 station,
            Area area, VillageWorkManager work) {
        List<class_2338> roots = new ArrayList<>();
        for (int x = Math.min(area.first().method_10263(), area.second().method_10263());
                x <= Math.max(area.first().method_10263(), area.second().method_10263()); x++)
            for (int z = Math.min(area.first().method_10260(), area.second().method_10260());
                    z <= Math.max(area.first().method_10260(), area.second().method_10260()); z++) {
                class_2338 column = new class_2338(x, station.method_10264(), z);
                if (!level.method_22340(column)) continue;
                for (int y = station.method_10264() - 6; y <= station.method_10264() + 12; y++) {
                    class_2338 p = new class_2338(x, y, z);
                    class_2680 state = level.method_8320(p);
                    if (state.method_26164(class_3481.field_39030)
                            && naturalGround(level.method_8320(p.method_10074()))
                            && level.method_75260() >= EntityData.get(v).method_68568(BLOCKED)
                            .method_68080(Long.toString(p.method_10063()), 0L)) roots.add(p);
                }
            }
        roots.sort(Comparator.comparingDouble(p -> v.method_5707(class_243.method_24953(p))));
        Probe probe = new Probe(level, v);
        int probes = 0;
        for (class_2338 root : roots) {
            Tree tree = naturalTree(level, root, area);
            if (tree == null || (!area.species().equals("all") && !area.species().equals(tree.species().id())))
                continue;
            // Only trees that passed validation and the species filter count, so at most 8
            // standing-spot searches run per call.
            if (++probes > 8) break;
            if (stand(level, v, root, work, probe).isPresent()) return tree;
        }
        return null;
    }

    /**
     * Accepts a tree only if it looks naturally grown. The root must be loaded, inside the area
     * and on natural ground, with at least 3 stacked logs of one species. The connected logs must
     * stay within limits and touch only allowed blocks. Enough non-field_11200 leaves must sit
     * high on it, and its ground logs must form 1 spot or a 2 by 2 square that can take saplings.
     * Any failure returns null.
     */
    static Tree naturalTree(class_3218 level, class_2338 root, Area area) {
        if (!loaded(level, root) || !area.contains(root) || !naturalGround(level.method_8320(root.method_10074())))
            return null;
        class_2248 log = level.method_8320(root).method_26204();
        Species species = SPECIES.stream().filter(s -> s.log() == log).findFirst().orElse(null);
        if (species == null) return null;
        for (int y = 0; y < 3; y++)
            if (!loaded(level, root.method_10086(y))
                    || !level.method_8320(root.method_10086(y)).method_27852(log)) return null;
        Set<class_2338> logs = new HashSet<>(); ArrayDeque<class_2338> queue = new ArrayDeque<>();
        logs.add(root); queue.add(root);
        while (!queue.isEmpty()) {
            class_2338 p = queue.removeFirst();
            // Any reached log that is protected, outside the area, below the root, more than 24
            // above it, or more than 8 blocks away in x or z rejects the whole tree rather than
            // being left out.
            if (protectedLog(level, p) || !area.contains(p)
                    || p.method_10264() < root.method_10264() || p.method_10264() > root.method_10264() + 24
                    || Math.abs(p.method_10263() - root.method_10263()) > 8
                    || Math.abs(p.method_10260() - root.method_10260()) > 8) return null;
            // Spreads through all 26 neighbours including diagonals. An unloaded neighbour rejects
            // the tree, and more than 64 logs rejects it.
            for (class_2338 n : class_2338.method_10097(p.method_10069(-1, -1, -1), p.method_10069(1, 1, 1))) {
                if (!loaded(level, n)) return null;
                if (level.method_8320(n).method_27852(log) && !logs.contains(n)) {
                    if (logs.size() >= 64) return null;
                    class_2338 copy = n.method_10062(); logs.add(copy); queue.add(copy);
                }
            }
            // Every face neighbour of every log must be the same log, a leaves-tag block, natural
            // ground, one of the four listed blocks, or pass method_45474. Anything else rejects
            // the tree.
            for (class_2350 dir : class_2350.values()) {
                class_2338 n = p.method_10093(dir); class_2680 state = level.method_8320(n);
                if (!state.method_27852(log) && !state.method_26164(class_3481.field_15503)
                        && !naturalGround(state) && !state.method_27852(class_2246.field_10597)
                        && !state.method_27852(class_2246.field_10302)
                        && !state.method_27852(class_2246.field_37546)
                        && !state.method_27852(class_2246.field_37547) && !state.method_45474()) return null;
            }
        }
        Set<class_2338> leaves = new HashSet<>();
        int top = logs.stream().mapToInt(class_2382::method_10264).max().orElse(root.method_10264());
        for (class_2338 p : logs) {
            // Leaves are searched in a box ±2 in x and z, and -1..+2 in y around each log. Oak
            // also accepts field_28673 and field_28674.
            for (class_2338 n : class_2338.method_10097(p.method_10069(-2, -1, -2), p.method_10069(2, 2, 2))) {
                if (!loaded(level, n)) return null;
                class_2680 state = level.method_8320(n);
                boolean family = state.method_27852(species.leaves())
                        || (species.log() == class_2246.field_10431
                        && (state.method_27852(class_2246.field_28673) || state.method_27852(class_2246.field_28674)));
                // A leaf counts only if its field_11200 property is false, its field_11199 value
                // is at most 3, and it sits at or above root + max(2, half the trunk height).
                // Example: root y 64, top log 72 gives a threshold of 68.
                if (family && state.method_28498(class_2397.field_11200)
                        && !state.method_11654(class_2397.field_11200)
                        && state.method_11654(class_2397.field_11199) <= 3
                        && n.method_10264() >= root.method_10264() + Math.max(2, (top - root.method_10264()) / 2))
                    leaves.add(n.method_10062());
            }
        }
        // The leaf minimum is max(6, min(24, logs/2)): 10 logs need 6 leaves, 30 need 15, and 60
        // need 24.
        if (leaves.size() < Math.max(6, Math.min(24, logs.size() / 2))) return null;
        // Roots are logs at the root's height resting on natural ground, sorted so their order is
        // fixed.
        List<class_2338> roots = logs.stream().filter(p -> p.method_10264() == root.method_10264()
                && naturalGround(level.method_8320(p.method_10074()))).sorted().toList();
        if (roots.size() != 1 && roots.size() != 4) return null;
        if (species.id().equals("dark_oak") && roots.size() != 4) return null;
        // Four distinct roots at one height, all within a 2 by 2 box starting at the smallest x
        // and z, must fill that square exactly.
        if (roots.size() == 4) {
            int minX = roots.stream().mapToInt(class_2382::method_10263).min().orElse(0);
            int minZ = roots.stream().mapToInt(class_2382::method_10260).min().orElse(0);
            if (roots.stream().anyMatch(p -> p.method_10263() < minX || p.method_10263() > minX + 1
                    || p.method_10260() < minZ || p.method_10260() > minZ + 1)) return null;
        }
        // Each root spot must accept the species' sapling, checked before cutting, so replanting
        // is expected to succeed.
        for (class_2338 p : roots) if (!species.sapling().method_9564().method_26184(level, p)) return null;
        // Highest logs come first, so harvest cuts from the top down and the root logs go last.
        List<class_2338> ordered = new ArrayList<>(logs); ordered.sort(Comparator.comparingInt(class_2382::method_10264).reversed());
        return new Tree(species, root, List.copyOf(ordered), List.copyOf(roots));
    }

    /**
     * A log is protected if construction data or MinerWork marks it, if it lies in the box x and z
     * -1..+5 and y -1..+18 of any construction plan origin, or if it falls on a block index of an
     * uncancelled construction job.
     */
    private static boolean protectedLog(class_3218 level, class_2338 p) {
        if (VillageConstructionData.get(level).isProtectedLog(p) || MinerWork.isProtected(level, p)) return true;
        for (VillageConstructionData.Plan plan : VillageConstructionData.get(level).plans()) {
            class_2338 origin = plan.origin();
            if (p.method_10263() >= origin.method_10263() - 1 && p.method_10263() <= origin.method_10263() + 5
                    && p.method_10260() >= origin.method_10260() - 1 && p.method_10260() <= origin.method_10260() + 5
                    && p.method_10264() >= origin.method_10264() - 1
                    && p.method_10264() <= origin.method_10264() + 16 + 2) return true;
        }
        for (ConstructionJobs.Job job : ConstructionJobs.get(level).jobs)
            if (!job.cancelled && job.indexAt(p.method_10059(job.origin)) >= 0) return true;
        return false;
    }

    private static boolean naturalGround(class_2680 state) {
        return state.method_26164(class_3481.field_29822) || state.method_27852(class_2246.field_37576)
                || state.method_27852(class_2246.field_10460);
    }

    /**
     * Inside the build height, in a loaded chunk, and inside the border check method_11952.
     */
    private static boolean loaded(class_3218 level, class_2338 p) {
        return p.method_10264() >= level.method_31607() && p.method_10264() < level.method_31600()
                && level.method_22340(p) && level.method_8621().method_11952(p);
    }

    /**
     * Fells one log per call. It walks to the root first and deferrs the tree when the root cannot
     * be reached. It then checks species, axe and saplings, and re-checks every remaining log. It
     * cuts the first log into cargo and wears the axe. After the last log it replants and clears
     * the plan.
     */
    private static void harvest(class_3218 level, class_1646 v, VillageWorkManager work, Area area) {
        class_2487 d = EntityData.get(v);
        long[] logs = d.method_10565(LOGS).orElseGet(() -> new long[0]);
        if (logs.length == 0) { clearPlan(v); return; }
        class_2338 root = class_2338.method_10092(d.method_68080(ROOT, 0L));
        if (!loaded(level, root)) { pause(v, "unloaded"); return; }
        if (!interactable(level, v, root, work)) {
            hideAxe(v);
            // An unreachable root blocks this tree for 600 ticks and clears the plan. The held
            // items then go back through tick's return rule.
            if (approach(level, v, root, work, new Probe(level, v)) && !stalled(v)) reason(v, "tree");
            else { deferTree(level, v, root); clearPlan(v); pause(v, "path"); }
            return;
        }
        // hold pins the villager where it stands while it cuts.
        hold(level, v); resetTravel(v);
        class_2960 id = class_2960.method_12829(d.method_68564(LOG, ""));
        class_2248 log = id == null ? class_2246.field_10124 : class_7923.field_41175.method_63535(id);
        Species species = SPECIES.stream().filter(s -> s.log() == log).findFirst().orElse(null);
        if (species == null) { clearPlan(v); return; }
        class_1799 axe = tool(v);
        // A non-axe tool or too few saplings for all roots abandons the plan, which also makes
        // tick return the items.
        if (!axe.method_31573(class_3489.field_42612) || seeds(v).method_7947()
                < d.method_10565(ROOTS).orElseGet(() -> new long[0]).length) {
            clearPlan(v);
            reason(v, "seeds");
            return;
        }
        for (long packed : logs) {
            class_2338 p = class_2338.method_10092(packed);
            if (!loaded(level, p)) { pause(v, "unloaded"); return; }
            class_2680 state = level.method_8320(p);
            // A planned log that has turned to air is tolerated and later skipped. Any other
            // block, or a log now outside the area or protected, means the tree changed; the tree
            // is deferred and the plan dropped.
            if (!area.contains(p) || protectedLog(level, p)
                    || (!state.method_27852(log) && !state.method_26215())
                    || !PlatformHooks.canEntityDestroy(level, p, v)) {
                deferTree(level, v, root); clearPlan(v); pause(v, "protected"); return;
            }
        }
        if (!showAxe(v)) { pause(v, "hands"); return; }
        class_2338 p = class_2338.method_10092(logs[0]);
        class_2680 state = level.method_8320(p);
        if (state.method_27852(log)) {
            List<class_1799> drops = net.minecraft.class_2248.method_9609(state,
                    level, p, null, v, axe);
            // Carried items are capped at 128. Example: 120 carried plus 10 drops is 130, so the
            // plan is cleared and reason "full" is set before anything is broken, and the items
            // then go home.
            if (cargo(v).stream().mapToInt(class_1799::method_7947).sum()
                    + drops.stream().mapToInt(class_1799::method_7947).sum() > 128) {
                clearPlan(v);
                reason(v, "full"); return;
            }
            // If the block cannot be replaced, the log and plan stay and the cut is retried on a
            // later tick.
            if (!level.method_8652(p, class_2246.field_10124.method_9564(), 3)) {
                pause(v, "protected"); return;
            }
            List<class_1799> cargo = cargo(v); for (class_1799 drop : drops) add(cargo, drop); storeCargo(v, cargo);
            level.method_20290(2001, p, net.minecraft.class_2248.method_9507(state));
            v.method_6104(net.minecraft.class_1268.field_5808); hideAxe(v);
            // One point of damage per log. Once the stack is empty the copy is not shown again.
            axe.method_7956(1, level, null, item -> {});
            VillagerCargo.storeStack(v, d, TOOL, axe);
            if (!axe.method_7960()) showAxe(v);
        }
        // The first entry is removed whether it was cut or already air, and the next cut waits 10
        // ticks.
        d.method_10564(LOGS, Arrays.copyOfRange(logs, 1, logs.length));
        d.method_10544(NEXT, level.method_75260() + 10L);
        reason(v, "cutting");
        // After the last entry, the stump spots are replanted and the plan is cleared. The
        // villager still holds the tool with no logs left, so the next tick returns everything.
        if (logs.length == 1) {
            replant(level, v, species, area); clearPlan(v); reason(v, "return");
        }
    }

    /**
     * Makes a lease whose goal is the current block and whose path is that single node, so
     * maintain keeps the villager in place. An existing lease with the same goal is reused.
     */
    private static void hold(class_3218 level, class_1646 v) {
        class_2338 stand = v.method_24515();
        Lease lease = LEASES.get(v);
        if (lease == null || !lease.goal.equals(stand)) {
            release(v);
            lease = new Lease(stand, new class_11(
                    List.of(new class_9(stand.method_10263(), stand.method_10264(), stand.method_10260())),
                    stand, true));
            LEASES.put(v, lease);
        }
        maintain(level, v, lease);
    }

    /**
     * Merges a copy of incoming into existing matching stacks up to their maximum, then appends
     * new stacks of at most the maximum size. Example: an existing 50 of 64 plus 30 incoming gives
     * 64 and a new stack of 16.
     */
    private static void add(List<class_1799> cargo, class_1799 incoming) {
        class_1799 left = incoming.method_7972();
        for (class_1799 stack : cargo) if (class_1799.method_31577(stack, left)) {
            int amount = Math.min(left.method_7947(), stack.method_7914() - stack.method_7947());
            stack.method_7933(amount); left.method_7934(amount);
        }
        while (!left.method_7960()) {
            int amount = Math.min(left.method_7947(), left.method_7914());
            cargo.add(left.method_7971(amount));
        }
    }

    /**
     * Plants one sapling per root only if every spot is loaded, inside the area, empty,
     * unprotected, accepts the sapling and may be changed by the villager. If any spot fails, none
     * are planted. Each successful placement uses one held sapling.
     */
    private static void replant(class_3218 level, class_1646 v, Species species, Area area) {
        class_2487 d = EntityData.get(v); class_1799 seeds = seeds(v);
        long[] roots = d.method_10565(ROOTS).orElseGet(() -> new long[0]);
        List<class_2338> positions = Arrays.stream(roots).mapToObj(class_2338::method_10092).toList();
        class_2680 sapling = species.sapling().method_9564();
        if (seeds.method_7947() < positions.size()) {
            reason(v, "seeds"); return;
        }
        for (class_2338 p : positions) {
            if (!loaded(level, p) || !area.contains(p) || !level.method_8320(p).method_26215()
                    || protectedLog(level, p) || !sapling.method_26184(level, p)
                    || !PlatformHooks.canEntityDestroy(level, p, v)) { reason(v, "plant"); return; }
        }
        for (class_2338 p : positions) {
            if (!level.method_8652(p, sapling, 3)) continue;
            seeds.method_7934(1); VillagerCargo.storeStack(v, d, SEEDS, seeds);
        }
    }

    /**
     * Walks to SOURCE and inserts cargo, saplings and tool. Returns true only when nothing is
     * left, after which SOURCE is forgotten. Otherwise it sets "full" and retries after 40 ticks.
     */
    private static boolean returnItems(class_3218 level, class_1646 v, VillageWorkManager work) {
        hideAxe(v); class_2487 d = EntityData.get(v);
        // Without a SOURCE or a store there, the items stay on the villager, and status tells the
        // player to shift-click to recover them.
        if (!d.method_10545(SOURCE)) { pause(v, "recover"); return false; }
        class_2338 source = class_2338.method_10092(d.method_68080(SOURCE, 0L));
        class_1263 store = CourierWork.storage(level, source);
        if (store == null) { pause(v, "recover"); return false; }
        if (!interactable(level, v, source, work)) {
            if (approach(level, v, source, work, new Probe(level, v)) && !stalled(v)) reason(v, "return");
            else { pause(v, "path"); d.method_10544(NEXT, level.method_75260() + 60L); }
            return false;
        }
        List<class_1799> cargo = cargo(v);
        // insertInto shrinks each stack by what fit, and storeCargo then saves only the non-empty
        // leftovers.
        for (class_1799 item : cargo) work.insertInto(store, item);
        storeCargo(v, cargo);
        class_1799 tool = tool(v), seeds = seeds(v);
        work.insertInto(store, seeds); VillagerCargo.storeStack(v, d, SEEDS, seeds);
        work.insertInto(store, tool); VillagerCargo.storeStack(v, d, TOOL, tool);
        release(v); resetTravel(v);
        if (cargo(v).isEmpty() && tool.method_7960() && seeds.method_7960()) {
            d.method_10551(SOURCE); reason(v, "delivered"); return true;
        }
        reason(v, "full");
        d.method_10544(NEXT, level.method_75260() + 40L);
        return false;
    }

    /**
     * Removes only the plan keys. Held items and SOURCE stay, so tick's return rule still applies.
     */
    private static void clearPlan(class_1646 v) {
        class_2487 d = EntityData.get(v);
        for (String key : List.of(LOGS, ROOTS, ROOT, LOG)) d.method_10551(key);
        release(v); hideAxe(v); resetTravel(v);
    }

    /**
     * Records the root's packed position with an expiry 600 ticks ahead, which findTree compares
     * against the current game time.
     */
    private static void deferTree(class_3218 level, class_1646 v, class_2338 root) {
        class_2487 blocked = EntityData.get(v).method_68568(BLOCKED);
        blocked.method_10544(Long.toString(root.method_10063()), level.method_75260() + 600L);
        EntityData.get(v).method_10566(BLOCKED, blocked);
    }

    private static void resetTravel(class_1646 v) {
        EntityData.get(v).method_10551(BEST); EntityData.get(v).method_10551(STUCK);
    }

    /**
     * Called once per approach step. Improving the best squared distance to the lease goal by more
     * than 0.1 resets the counter; otherwise 10 is added. More than 200 reports a stall, which is
     * 21 steps in a row without progress. No lease counts as stalled.
     */
    private static boolean stalled(class_1646 v) {
        Lease lease = LEASES.get(v);
        if (lease == null) return true;
        class_2487 d = EntityData.get(v);
        double distance = v.method_5707(class_243.method_24955(lease.goal));
        if (!d.method_10545(BEST) || distance + 0.1 < d.method_68563(BEST, 0)) {
            d.method_10549(BEST, distance); d.method_10569(STUCK, 0);
        } else d.method_10569(STUCK, d.method_68083(STUCK, 0) + 10);
        return d.method_68083(STUCK, 0) > 200;
    }

    private static void reason(class_1646 v, String reason) { EntityData.get(v).method_10582(NEED, reason); }
    /**
     * The common stop: drop control, hide the axe, reset travel progress and record why.
     */
    private static void pause(class_1646 v, String reason) {
        release(v); hideAxe(v); resetTravel(v); reason(v, reason);
    }

    /**
     * Shows a copy of the borrowed axe in the main hand. It refuses when no tool is held or the
     * hand holds something other than the current display copy. On the first show it saves the
     * hand's drop chance, then sets it to 0 while the copy is held.
     */
    private static boolean showAxe(class_1646 v) {
        class_1799 stored = tool(v);
        class_1799 display = VillagerCargo.readStack(v, EntityData.get(v), DISPLAY);
        if (stored.method_7960()) return false;
        if (!v.method_6047().method_7960() && (display.method_7960()
                || !class_1799.method_7973(v.method_6047(), display))) return false;
        if (display.method_7960()) {
            EntityData.get(v).method_10548(DROP, v.method_66286().method_66240(class_1304.field_6173));
        }
        class_1799 visual = stored.method_7972();
        // A random marker value on the first show, reused afterwards, so re-showing keeps the copy
        // matching the stored DISPLAY stack.
        putCustomString(visual, DISPLAY_MARKER, display.method_7960() ? UUID.randomUUID().toString()
                : customData(display).method_68564(DISPLAY_MARKER, ""));
        v.method_5673(class_1304.field_6173, visual); v.method_5946(class_1304.field_6173, 0.0F);
        VillagerCargo.storeStack(v, EntityData.get(v), DISPLAY, visual);
        return true;
    }

    /**
     * Empties the main hand only if it still matches the display copy and restores the saved drop
     * chance. It can be called when nothing is shown.
     */
    private static void hideAxe(class_1646 v) {
        class_2487 d = EntityData.get(v);
        class_1799 display = VillagerCargo.readStack(v, d, DISPLAY);
        if (!display.method_7960() && class_1799.method_7973(v.method_6047(), display))
            v.method_5673(class_1304.field_6173, class_1799.field_8037);
        if (d.method_10545(DROP)) v.method_5946(class_1304.field_6173, d.method_66563(DROP, 0.0F));
        d.method_10551(DISPLAY); d.method_10551(DROP);
    }

    /**
     * Work stops during FireEscape, when method_5805 is false, for several villager state checks,
     * or while any of four field_ activities runs.
     */
    private static boolean interrupted(class_1646 v) {
        return FireEscape.active(v) || !v.method_5805() || v.method_6109() || v.method_5987()
                || v.method_18009() || v.method_5765() || v.method_6113()
                || v.method_18868().method_18906(class_4168.field_18599)
                || v.method_18868().method_18906(class_4168.field_19043)
                || v.method_18868().method_18906(class_4168.field_19041)
                || v.method_18868().method_18906(class_4168.field_19042);
    }

    /**
     * Runs after each villager's entity tick at LOWEST priority for villagers this class handles.
     * It keeps an existing lease applied between job steps, including when NEXT throttles tick. A
     * villager counts as active if a player is near or tick ran within the last 20 game ticks.
     * When inactive, interrupted, method_8530 is false, or there is no area, control is dropped.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof class_1646 v)
                || !(v.method_73183() instanceof class_3218 level) || !handles(v)) return;
        boolean active = level.method_18456().stream().anyMatch(p -> activeNear(v, p))
                || level.method_75260() - STEPPED.getOrDefault(v, -4611686018427387904L) <= 20L;
        class_2338 station = station(v);
        Area area = station == null ? null : Areas.get(level).area(station);
        if (!active || interrupted(v) || !level.method_8530() || area == null) {
            release(v); hideAxe(v); return;
        }
        Lease lease = LEASES.get(v);
        if (lease != null) maintain(level, v, lease);
    }

    public static String status(class_1646 v) { return status(v, true); }
    /**
     * Maps the stored NEED reason to Russian or English text; a missing or unknown reason gives
     * the waiting text.
     */
    public static String status(class_1646 v, boolean russian) {
        return switch (EntityData.get(v).method_68564(NEED, "")) {
            case "crafting" -> russian
                    ? "Делаю доски по заявке: одно бревно даёт четыре доски той же породы."
                    : "Making requested planks: one log makes four matching planks.";
            case "craft_walk" -> russian
                    ? "Иду к верстаку и складу, чтобы сделать доски по заявке."
                    : "Walking to the bench and store to make requested planks.";
            case "area" -> russian
                    ? "Назначь участок на столе лесоруба и нажми «Начать»."
                    : "Select a forest area at my workstation and press Start.";
            case "paused" -> russian
                    ? "Участок на паузе. Возвращаю инструменты и древесину в свой склад."
                    : "Forestry is paused. I return my tools and wood to the supply store.";
            case "axe" -> russian
                    ? "Положи исправный топор в сундук или бочку не дальше 6 блоков от стола."
                    : "Put a usable axe in a chest or barrel within 6 blocks of my workstation.";
            case "seeds" -> russian
                    ? "Нужны подходящие саженцы в том же сундуке: один или четыре для дерева 2×2."
                    : "I need matching saplings in the same supply chest: one, or four for a 2 x 2 tree.";
            case "supply" -> russian
                    ? "Иду за топором и саженцами." : "I am collecting an axe and matching saplings.";
            case "tree" -> russian
                    ? "Иду к выбранному дереву." : "I am walking to the selected tree.";
            case "cutting" -> russian
                    ? "Рублю дерево. После рубки посажу саженцы."
                    : "I am felling a tree and will replant its saplings.";
            case "return" -> russian
                    ? "Несу древесину и инструменты в свой склад."
                    : "I am returning the timber and tools to my supply store.";
            case "delivered" -> russian
                    ? "Древесина и топор возвращены в сундук."
                    : "The timber and axe are back in the supply store.";
            case "full" -> russian
                    ? "В складе мало места. Освободи ячейки; предметы остаются у меня."
                    : "The supply store needs more space. My carried items are safe.";
            case "path" -> russian
                    ? "Не могу безопасно дойти до дерева или склада. Освободи проход."
                    : "I cannot safely reach the tree or store. Clear a passage.";
            case "trees" -> russian
                    ? "На участке нет подходящего безопасного дерева с естественной листвой. Проверь породу и границы."
                    : "There is no eligible natural tree in this area. Check the wood type and boundary.";
            case "protected" -> russian
                    ? "Дерево затронуло защищённые блоки или постройку. Я его пропускаю."
                    : "The tree touches protected blocks or a building, so I skip it.";
            case "plant" -> russian
                    ? "Место для саженцев занято или непригодно. Саженцы сохраняются."
                    : "The replanting position is blocked or unsuitable. The saplings are safe.";
            case "unloaded" -> russian
                    ? "Участок или станция не загружены. Я подожду."
                    : "The area or workstation is unloaded. I will wait.";
            case "disabled" -> russian
                    ? "Работа лесорубов отключена в настройках или правилом mobGriefing."
                    : "Forestry is disabled in the configuration or by the mobGriefing rule.";
            case "hands" -> russian
                    ? "Мои руки заняты другим предметом. Сначала освободи их."
                    : "My hands hold another item. Free them before I use an axe.";
            case "rest" -> russian
                    ? "Сейчас отдыхаю или избегаю опасности. Предметы и задание сохранены."
                    : "I am resting or avoiding danger. My items and task are safe.";
            case "recover", "dimension" -> russian
                    ? "Склад недоступен. Можно забрать мои предметы, нажав по мне с Shift."
                    : "My supply store is unavailable. Shift-right-click me to recover my carried items.";
            default -> russian
                    ? "Жду назначенного участка и команды «Начать»."
                    : "I am waiting for an assigned area and a Start order.";
        };
    }

    /**
     * Counts how many items of this kind the store could still take. An accepting empty slot adds
     * min(store limit, stack max), and a matching slot adds what is left under that limit.
     * Example: limits of 64, one empty slot and one slot with 40 logs give 64 + 24 = 88.
     */
    private static int capacity(class_1263 store, class_1799 stack) {
        int result = 0;
        for (int slot = 0; slot < store.method_5439(); slot++) if (store.method_5437(slot, stack)) {
            class_1799 existing = store.method_5438(slot);
            int limit = Math.min(store.method_5444(), stack.method_7914());
            if (existing.method_7960()) result += limit;
            else if (class_1799.method_31577(existing, stack)) result += Math.max(0, limit - existing.method_7947());
        }
        return result;
    }

    /**
     * Only positions that are loaded and recognised by CourierRoutes.canonicalStore qualify. A
     * class_2281 block gives the inventory from method_17458, and a field_16328 block gives its
     * block-entity inventory.
     */
    static class_1263 storage(class_3218 level, class_2338 pos) {
        if (pos == null || !level.method_22340(pos) || CourierRoutes.canonicalStore(level, pos) == null) return null;
        class_2680 state = level.method_8320(pos);
        if (state.method_26204() instanceof class_2281 chest)
            return class_2281.method_17458(chest, state, level, pos, false);
        return state.method_27852(class_2246.field_16328) && level.method_8321(pos) instanceof class_1263 c ? c : null;
    }

    /**
     * A spot is safe when it is loaded and inside the border, feet and head have empty collision
     * shapes and no fluid, the feet block is none of five listed blocks, and the floor has a full
     * top face and is none of three listed blocks.
     */
    private static boolean safeStand(class_3218 level, class_2338 pos) {
        if (!level.method_22340(pos) || !level.method_22340(pos.method_10084())
                || !level.method_8621().method_11952(pos)) return false;
        class_2680 feet = level.method_8320(pos);
        class_2680 head = level.method_8320(pos.method_10084());
        class_2680 floor = level.method_8320(pos.method_10074());
        return feet.method_26220(level, pos).method_1110() && feet.method_26227().method_15769()
                && head.method_26220(level, pos.method_10084()).method_1110() && head.method_26227().method_15769()
                && !feet.method_27852(class_2246.field_10036) && !feet.method_27852(class_2246.field_22089)
                && !feet.method_27852(class_2246.field_16999) && !feet.method_27852(class_2246.field_10606)
                && !feet.method_27852(class_2246.field_27879)
                && floor.method_26206(level, pos.method_10074(), class_2350.field_11036)
                && !floor.method_27852(class_2246.field_10092) && !floor.method_27852(class_2246.field_17350)
                && !floor.method_27852(class_2246.field_23860);
    }

    /**
     * The villager can work on target when its own block is safe, it is on the ground, the target
     * centre is within REACH, and line of sight is clear.
     */
    private static boolean interactable(class_3218 level, class_1646 v, class_2338 target, VillageWorkManager work) {
        return safeStand(level, v.method_24515()) && v.method_24828()
                && v.method_5707(class_243.method_24953(target)) <= REACH * REACH
                && work.hasClearLineOfSight(level, v, v.method_24515(), target);
    }

    /**
     * Looks for standing spots in a box ±2 in x and z and -2..+1 in y around target, excluding
     * target itself, that are safe, within REACH and in line of sight. They are tried nearest
     * first. The first one the villager already stands within 0.8 blocks of (0.64 squared), or
     * that Probe can path to, is returned.
     */
    private static Optional<class_2338> stand(class_3218 level, class_1646 v,
            class_2338 target, VillageWorkManager work, Probe probe) {
        if (!level.method_22340(target)) return Optional.empty();
        List<class_2338> choices = new ArrayList<>();
        for (class_2338 p : class_2338.method_10097(target.method_10069(-2, -2, -2), target.method_10069(2, 1, 2))) {
            if (p.equals(target) || !safeStand(level, p)
                    || class_243.method_24955(p).method_1025(class_243.method_24953(target)) > REACH * REACH
                    || !work.hasClearLineOfSight(level, v, p, target)) continue;
            choices.add(p.method_10062());
        }
        choices.sort(Comparator.comparingDouble(p -> v.method_5707(class_243.method_24955(p))));
        for (class_2338 p : choices) {
            if (v.method_5707(class_243.method_24955(p)) < 0.64 || probe.path(p) != null) return Optional.of(p);
        }
        return Optional.empty();
    }

    private static boolean approach(class_3218 level, class_1646 v,
            class_2338 target, VillageWorkManager work, Probe probe) {
        Optional<class_2338> p = stand(level, v, target, work, probe);
        return p.isPresent() && walk(level, v, p.get(), probe);
    }

    /**
     * A separate navigation object used only for trial pathfinding, so the villager's own
     * navigation is not changed. It copies two evaluator flags from the villager's navigation into
     * both its own and a private evaluator.
     */
    private static final class Probe extends class_1409 {
        private final class_3218 server; private final class_1646 villager;
        private final class_14 walker = new class_14();
        private final class_13 finder = new class_13(walker, 32768);
        Probe(class_3218 level, class_1646 v) {
            super(v, level); server = level; villager = v; method_6354(false);
            method_6342().method_20(v.method_5942().method_6342().method_24());
            method_6342().method_15(v.method_5942().method_6342().method_23());
            walker.method_20(v.method_5942().method_6342().method_24());
            walker.method_15(v.method_5942().method_6342().method_23());
        }
        /**
         * The search range is max(16, ceil(distance) + 8); for example a distance of 30.2 gives
         * 39. A range over 96 gives null. A path is returned only if it reaches exactly pos and
         * passes safePath.
         */
        class_11 path(class_2338 pos) {
            int range = Math.max(16, (int) Math.ceil(villager.method_73189()
                    .method_1022(class_243.method_24955(pos))) + 8);
            if (range > 96 || !server.method_22340(pos) || !server.method_22340(villager.method_24515())) return null;
            class_11 path = finder.method_52(new LoadedRegion(server, villager.method_24515()),
                    villager, Set.of(pos), range, 0, 1.0F);
            return path != null && path.method_21655() && path.method_48().equals(pos)
                    && LumberjackWork.safePath(server, path) ? path : null;
        }
    }

    /**
     * Block view for the pathfinder. Unloaded positions read as fixed states and null block
     * entities, so the search does not read unloaded chunks. Positions outside the border read as
     * field_9987.
     */
    private static final class LoadedRegion extends class_1950 {
        private final class_3218 server;
        LoadedRegion(class_3218 level, class_2338 origin) { super(level, origin, origin); server = level; }
        public class_2680 method_8320(class_2338 pos) { return server.method_22340(pos)
                && server.method_8621().method_11952(pos) ? server.method_8320(pos)
                : class_2246.field_9987.method_9564(); }
        public class_3610 method_8316(class_2338 pos) { return server.method_22340(pos)
                ? server.method_8316(pos) : class_3612.field_15906.method_15785(); }
        public class_2586 method_8321(class_2338 pos) {
            return server.method_22340(pos) ? server.method_8321(pos) : null; }
        public class_1922 method_22338(int x, int z) { return server.method_14178().method_21730(x, z); }
    }

    /**
     * One movement claim. goal is the target block, actual is the real path, marker is a one-node
     * path at the goal, and walk is the object kept under field_18445. direct is set by maintain
     * and read by release.
     */
    private static final class Lease {
        final class_2338 goal; final class_11 marker; final class_4142 walk;
        class_11 actual; boolean direct;
        Lease(class_2338 goal, class_11 actual) {
            this.goal = goal; this.actual = actual;
            marker = new class_11(List.of(new class_9(goal.method_10263(), goal.method_10264(), goal.method_10260())), goal, true);
            walk = new class_4142(goal, 0.8F, 0);
        }
    }

    /**
     * Keeps the current lease if it has the same goal and is unfinished or within 1.5 blocks.
     * Otherwise it needs a Probe path before releasing the old lease. So a false result leaves any
     * existing lease in place.
     */
    private static boolean walk(class_3218 level, class_1646 v,
            class_2338 goal, Probe probe) {
        Lease previous = LEASES.get(v);
        if (previous != null && previous.goal.equals(goal)
                && (!previous.actual.method_46()
                || v.method_5707(class_243.method_24955(goal)) < 1.5 * 1.5)) {
            maintain(level, v, previous); return true;
        }
        class_11 path = probe.path(goal);
        if (path == null) return false;
        release(v); stopWalkSink(level, v);
        Lease lease = new Lease(goal, path);
        LEASES.put(v, lease); v.method_5942().method_6340();
        v.method_5942().method_6334(path, 0.8); maintain(level, v, lease);
        return true;
    }

    /**
     * Calls method_18925 on every class_4112 behaviour listed by method_27074 before this class
     * writes its own entries.
     */
    private static void stopWalkSink(class_3218 level, class_1646 v) {
        for (class_7893<? super class_1646> behavior : v.method_18868().method_27074())
            if (behavior instanceof class_4112 sink) sink.method_18925(level, v, level.method_75260());
    }

    /**
     * Re-applies the lease each tick. Within 1.5 blocks and 1.05 vertically of the goal, it leaves
     * the path and steers straight to the goal's centre. Otherwise it restarts actual if
     * navigation switched away and the path is unfinished. field_18449 gets actual while
     * navigation follows it, else marker.
     */
    private static void maintain(class_3218 level, class_1646 v, Lease lease) {
        stopWalkSink(level, v);
        v.method_18868().method_18878(class_4140.field_18445, lease.walk);
        class_243 goal = class_243.method_24955(lease.goal);
        lease.direct = v.method_5707(goal) < 1.5 * 1.5
                && Math.abs(v.method_23318() - goal.field_1351) <= 1.05;
        if (lease.direct) {
            if (v.method_5942().method_6345() == lease.actual) v.method_5942().method_6340();
            v.method_5962().method_6239(goal.field_1352, goal.field_1351, goal.field_1350, 0.8);
        } else if (v.method_5942().method_6345() != lease.actual && !lease.actual.method_46())
            v.method_5942().method_6334(lease.actual, 0.8);
        v.method_18868().method_18878(class_4140.field_18449,
                v.method_5942().method_6345() == lease.actual && !v.method_5942().method_6357()
                        ? lease.actual : lease.marker);
    }

    /**
     * Undoes a lease only where its own objects are still in place, so entries set by others stay.
     * The move target is reset to the current position with speed 0 only when the walk entry was
     * still this lease's. In direct mode it also needs the pending target to match the goal within
     * 0.001.
     */
    private static void release(class_1646 v) {
        Lease lease = LEASES.remove(v); if (lease == null) return;
        boolean ours = v.method_18868().method_18904(class_4140.field_18445)
                .orElse(null) == lease.walk;
        if (ours) v.method_18868().method_18875(class_4140.field_18445);
        Object brainPath = v.method_18868().method_18904(class_4140.field_18449).orElse(null);
        if (brainPath == lease.marker || brainPath == lease.actual)
            v.method_18868().method_18875(class_4140.field_18449);
        if (v.method_5942().method_6345() == lease.actual) {
            v.method_5942().method_6340();
            if (ours) v.method_5962().method_6239(
                    v.method_23317(), v.method_23318(), v.method_23321(), 0.0);
        } else if (ours && lease.direct && v.method_5962().method_6241()) {
            class_243 goal = class_243.method_24955(lease.goal);
            if (Math.abs(v.method_5962().method_6236() - goal.field_1352) < 1.0E-3
                    && Math.abs(v.method_5962().method_6235() - goal.field_1351) < 1.0E-3
                    && Math.abs(v.method_5962().method_6237() - goal.field_1350) < 1.0E-3)
                v.method_5962().method_6239(v.method_23317(), v.method_23318(), v.method_23321(), 0.0);
        }
    }

    /**
     * Every node needs loaded feet, head and floor blocks, no fluid at feet or head, none of the
     * listed hazards, and a floor with a full top face. A fall of more than 1 in field_39 between
     * consecutive nodes rejects the path. Example: 70 then 68 is rejected.
     */
    private static boolean safePath(class_3218 level, class_11 path) {
        for (int i = 0; i < path.method_38(); i++) {
            class_2338 p = path.method_40(i).method_22879();
            if (!loaded(level, p) || !loaded(level, p.method_10084()) || !loaded(level, p.method_10074()))
                return false;
            class_2680 feet = level.method_8320(p);
            class_2680 head = level.method_8320(p.method_10084());
            class_2680 floor = level.method_8320(p.method_10074());
            if (!feet.method_26227().method_15769() || !head.method_26227().method_15769()
                    || feet.method_27852(class_2246.field_10036) || feet.method_27852(class_2246.field_22089)
                    || feet.method_27852(class_2246.field_16999) || feet.method_27852(class_2246.field_10606)
                    || feet.method_27852(class_2246.field_27879)
                    || floor.method_27852(class_2246.field_10092)
                    || floor.method_27852(class_2246.field_17350) || floor.method_27852(class_2246.field_23860)
                    || !floor.method_26206(level, p.method_10074(), class_2350.field_11036)
                    || (i > 0 && path.method_40(i - 1).field_39
                    - path.method_40(i).field_39 > 1)) return false;
        }
        return true;
    }

    /**
     * Decodes with the villager's registry-aware ops; a decode failure gives an empty stack.
     */
    private static class_1799 readStack(class_1646 v, class_2520 tag) {
        return class_1799.field_24671.parse(v.method_73183().method_30349()
                .method_57093(class_2509.field_11560), tag)
                .result().orElse(class_1799.field_8037);
    }

    /**
     * Encoding uses getOrThrow, so a stack that cannot be encoded throws here and storeCargo
     * fails.
     */
    private static class_2520 saveStack(class_1646 v, class_1799 stack) {
        return class_1799.field_24671.encodeStart(v.method_73183().method_30349()
                .method_57093(class_2509.field_11560), stack).getOrThrow();
    }

    /**
     * Reads the field_49628 component, defaulting to field_49302, and returns its compound through
     * method_57461.
     */
    private static class_2487 customData(class_1799 stack) {
        return stack.method_58695(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    /**
     * Writes the edited compound back as a new field_49628 component, so the key is stored on the
     * stack.
     */
    private static void putCustomString(class_1799 stack, String key, String value) {
        class_2487 tag = customData(stack);
        tag.method_10582(key, value);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
    }
}
