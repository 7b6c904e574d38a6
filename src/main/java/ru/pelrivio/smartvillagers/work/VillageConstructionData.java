/*
 * Persists per-village construction state in one saved-data object keyed by bell position:
 * building plans, prosperity points, per-village settings, mine entrances and a set of protected
 * log positions. On load the private constructor turns the codec's lists into maps keyed by the
 * bell's packed long from method_10063. On save the saved* getters turn those maps back into lists
 * for CODEC. Callers obtain the shared instance through get(level) and then read or change it
 * through the package methods. Each mutation calls method_80, some only when a value actually
 * differed.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

final class VillageConstructionData extends class_18 {
    private static final String DATA_NAME = "smartvillagers_construction";
    /**
     * Every field is optional with an empty-list default, so data saved without, for example,
     * "mines" or "protected_logs" still decodes, to empty maps and sets, instead of failing.
     */
    private static final Codec<VillageConstructionData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Plan.CODEC.listOf().optionalFieldOf("plans", List.of()).forGetter(data -> data.plans),
            VillageProgress.CODEC.listOf().optionalFieldOf("villages", List.of()).forGetter(VillageConstructionData::savedProgress),
            VillageSettings.CODEC.listOf().optionalFieldOf("settings", List.of()).forGetter(VillageConstructionData::savedSettings),
            MineSite.CODEC.listOf().optionalFieldOf("mines", List.of()).forGetter(VillageConstructionData::savedMines),
            Codec.LONG.listOf().optionalFieldOf("protected_logs", List.of()).forGetter(VillageConstructionData::savedProtectedLogs)
    ).apply(instance, (plans, villages, settings, mines, protectedLogs) -> new VillageConstructionData(plans, villages, settings, mines, protectedLogs)));

    /**
     * Pairs DATA_NAME with the empty constructor and CODEC; get() hands this to the level's
     * storage lookup.
     */
    private static final class_10741<VillageConstructionData> TYPE = new class_10741<>(
            DATA_NAME,
            VillageConstructionData::new,
            CODEC,
            class_4284.field_45080
    );

    private final List<Plan> plans = new ArrayList<>();
    /**
     * Prosperity points keyed by the bell's packed position; a bell missing here falls back to
     * legacyProsperity.
     */
    private final Map<Long, Integer> prosperity = new HashMap<>();
    private final Map<Long, VillageSettings> settings = new HashMap<>();
    /**
     * Mine entrance per bell, keyed the same way as prosperity.
     */
    private final Map<Long, class_2338> mines = new HashMap<>();
    /**
     * Packed positions of logs marked through protectLog; as a set, repeated protection of one
     * position is stored once.
     */
    private final Set<Long> protectedLogs = new HashSet<>();

    private VillageConstructionData() {}

    /**
     * Rebuilds the maps from the decoded lists: negative stored prosperity is raised to 0, and
     * settings pass through normalized(), so out-of-range floors or priority read from disk are
     * clamped on load. If two entries share a bell, the later one overwrites the earlier.
     */
    private VillageConstructionData(List<Plan> plans, List<VillageProgress> villages, List<VillageSettings> settings, List<MineSite> mines, List<Long> protectedLogs) {
        this.plans.addAll(plans);
        villages.forEach(village -> prosperity.put(village.bell().method_10063(), Math.max(0, village.prosperity())));
        settings.forEach(value -> this.settings.put(value.bell().method_10063(), value.normalized()));
        mines.forEach(value -> this.mines.put(value.bell().method_10063(), value.entrance().method_10062()));
        this.protectedLogs.addAll(protectedLogs);
    }

    /**
     * Inverts the constructor's mapping by decoding each key back into a position with
     * method_10092; list order follows HashMap iteration.
     */
    private List<VillageProgress> savedProgress() {
        return prosperity.entrySet().stream()
                .map(entry -> new VillageProgress(class_2338.method_10092(entry.getKey()), entry.getValue()))
                .toList();
    }

    /**
     * The bell is stored inside each VillageSettings value, so the values alone are enough to
     * rebuild the map on load.
     */
    private List<VillageSettings> savedSettings() {
        return List.copyOf(settings.values());
    }

    private List<MineSite> savedMines() {
        return mines.entrySet().stream()
                .map(entry -> new MineSite(class_2338.method_10092(entry.getKey()), entry.getValue()))
                .toList();
    }

    /**
     * Sorted so the saved list has a fixed order, unlike the HashMap-backed lists.
     */
    private List<Long> savedProtectedLogs() {
        return protectedLogs.stream().sorted().toList();
    }

    static VillageConstructionData get(class_3218 level) {
        return level.method_17983().method_17924(TYPE);
    }

    /**
     * Read-only view: plans can only be added through add(), though the Plan objects inside remain
     * mutable.
     */
    List<Plan> plans() {
        return Collections.unmodifiableList(plans);
    }

    boolean isProtectedLog(class_2338 pos) {
        return protectedLogs.contains(pos.method_10063());
    }

    void protectLog(class_2338 pos) {
        // Set.add returns false for an already protected position, so method_80 is skipped.
        if (protectedLogs.add(pos.method_10063())) {
            method_80();
        }
    }

    void unprotectLog(class_2338 pos) {
        if (protectedLogs.remove(pos.method_10063())) {
            method_80();
        }
    }

    void add(Plan plan) {
        plans.add(plan);
        method_80();
    }

    /**
     * Linear search; if several plans share an origin, the first one added wins.
     */
    Optional<Plan> findByOrigin(class_2338 origin) {
        return plans.stream().filter(plan -> plan.origin().equals(origin)).findFirst();
    }

    int countForBell(class_2338 bell) {
        return (int) plans.stream().filter(plan -> plan.bell().equals(bell)).count();
    }

    int completedForBell(class_2338 bell) {
        return (int) plans.stream().filter(plan -> plan.bell().equals(bell) && plan.completed()).count();
    }

    /**
     * Java evaluates the getOrDefault argument first, so legacyProsperity runs on every call even
     * when a stored value exists.
     */
    int prosperity(class_2338 bell) {
        return prosperity.getOrDefault(bell.method_10063(), legacyProsperity(bell));
    }

    /**
     * Non-positive amounts are ignored and the total is capped at 9999. The first gain for a bell
     * starts from the legacy value: a bell with one tier-2 plan (40) gaining 15 stores 55, and
     * from then on the stored value replaces the fallback.
     */
    void addProsperity(class_2338 bell, int amount) {
        if (amount <= 0) {
            return;
        }
        prosperity.put(bell.method_10063(), Math.min(9999, prosperity(bell) + amount));
        method_80();
    }

    // Fallback for villages without stored prosperity: derived from the tiers of their plans.
    private int legacyProsperity(class_2338 bell) {
        // Each plan at tier 2 or higher adds 40, tier 1 adds 25 and tier 0 nothing; plans at tiers
        // 2, 1 and 0 sum to 65.
        return plans.stream()
                .filter(plan -> plan.bell().equals(bell))
                .mapToInt(plan -> plan.tier() >= 2 ? 40 : plan.tier() >= 1 ? 25 : 0)
                .sum();
    }

    /**
     * Prosperity 0–49 is stage 0, 50–99 stage 1, 100–239 stage 2 and 240 up stage 3; the 65 from
     * the legacy example gives stage 1.
     */
    int villageStage(class_2338 bell) {
        int points = prosperity(bell);
        if (points >= 240) {
            return 3;
        }
        if (points >= 100) {
            return 2;
        }
        if (points >= 50) {
            return 1;
        }
        return 0;
    }

    /**
     * Each stage adds two buildings to the base (negative base counts as 0), capped at 8: base 3
     * at stage 2 gives 7, while at stage 3 it gives 9, which is cut to 8.
     */
    int buildingLimit(class_2338 bell, int baseLimit) {
        return Math.min(8, Math.max(0, baseLimit) + villageStage(bell) * 2);
    }

    /**
     * The default is built per call but not stored, so a bell gets a map entry only once a setter
     * runs.
     */
    VillageSettings settings(class_2338 bell) {
        return settings.getOrDefault(bell.method_10063(), VillageSettings.defaults(bell));
    }

    /**
     * Read-modify-write through settings(bell), so the first change for a bell starts from the
     * defaults; withFloors clamps the value to 1–3.
     */
    void setFloors(class_2338 bell, int floors) {
        VillageSettings current = settings(bell);
        settings.put(bell.method_10063(), current.withFloors(floors));
        method_80();
    }

    void setPriority(class_2338 bell, int priority) {
        VillageSettings current = settings(bell);
        settings.put(bell.method_10063(), current.withPriority(priority));
        method_80();
    }

    void setConstructionEnabled(class_2338 bell, boolean enabled) {
        VillageSettings current = settings(bell);
        settings.put(bell.method_10063(), current.withConstructionEnabled(enabled));
        method_80();
    }

    void setMarkersEnabled(class_2338 bell, boolean enabled) {
        VillageSettings current = settings(bell);
        settings.put(bell.method_10063(), current.withMarkersEnabled(enabled));
        method_80();
    }

    /**
     * Empty when no entrance has been set for this bell.
     */
    Optional<class_2338> mineEntrance(class_2338 bell) {
        return Optional.ofNullable(mines.get(bell.method_10063()));
    }

    void setMineEntrance(class_2338 bell, class_2338 entrance) {
        mines.put(bell.method_10063(), entrance.method_10062());
        method_80();
    }

    /**
     * Writes and calls method_80 only when the flag actually differs.
     */
    void setCompleted(Plan plan, boolean completed) {
        if (plan.completed() != completed) {
            plan.setCompleted(completed);
            method_80();
        }
    }

    /**
     * Each field changes at most once: completed is set, tier 0 is lifted to 1, and upgradeReadyAt
     * is recorded only when it is zero or negative, so a second call keeps the first timestamp and
     * skips method_80.
     */
    void markBaseCompleted(Plan plan, long upgradeReadyAt) {
        boolean changed = false;
        if (!plan.completed()) {
            plan.setCompleted(true);
            changed = true;
        }
        if (plan.tier() < 1) {
            plan.setTier(1);
            changed = true;
        }
        if (plan.upgradeReadyAt() <= 0L) {
            plan.setUpgradeReadyAt(upgradeReadyAt);
            changed = true;
        }
        if (changed) {
            method_80();
        }
    }

    /**
     * Only raises the tier; a plan already at tier 2 is left untouched and method_80 is not
     * called.
     */
    void markUpgraded(Plan plan) {
        if (plan.tier() < 2) {
            plan.setTier(2);
            method_80();
        }
    }

    /**
     * Save-only form of one prosperity map entry; a missing "prosperity" field decodes as 0.
     */
    private record VillageProgress(class_2338 bell, int prosperity) {
        private static final Codec<VillageProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_2338.field_25064.fieldOf("bell").forGetter(VillageProgress::bell),
                Codec.INT.optionalFieldOf("prosperity", 0).forGetter(VillageProgress::prosperity)
        ).apply(instance, VillageProgress::new));
    }

    /**
     * Save-only form of one mines map entry.
     */
    private record MineSite(class_2338 bell, class_2338 entrance) {
        private static final Codec<MineSite> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_2338.field_25064.fieldOf("bell").forGetter(MineSite::bell),
                class_2338.field_25064.fieldOf("entrance").forGetter(MineSite::entrance)
        ).apply(instance, MineSite::new));
    }

    /**
     * Immutable per-bell settings; each with* method returns a new record, which the setters in
     * the outer class store back into the map.
     */
    record VillageSettings(
            class_2338 bell,
            int floors,
            int priority,
            boolean constructionEnabled,
            boolean markersEnabled
    ) {
        /**
         * Ordered so clamping between BALANCED and MINING bounds priority to 0–2.
         */
        static final int PRIORITY_BALANCED = 0;
        static final int PRIORITY_BUILDING = 1;
        static final int PRIORITY_MINING = 2;

        /**
         * Missing fields default to the same values as defaults(): 2 floors, balanced priority and
         * both flags on.
         */
        private static final Codec<VillageSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_2338.field_25064.fieldOf("bell").forGetter(VillageSettings::bell),
                Codec.INT.optionalFieldOf("floors", 2).forGetter(VillageSettings::floors),
                Codec.INT.optionalFieldOf("priority", PRIORITY_BALANCED).forGetter(VillageSettings::priority),
                Codec.BOOL.optionalFieldOf("construction_enabled", true).forGetter(VillageSettings::constructionEnabled),
                Codec.BOOL.optionalFieldOf("markers_enabled", true).forGetter(VillageSettings::markersEnabled)
        ).apply(instance, VillageSettings::new));

        static VillageSettings defaults(class_2338 bell) {
            return new VillageSettings(
                    bell.method_10062(),
                    2,
                    PRIORITY_BALANCED,
                    true,
                    true
            );
        }

        /**
         * Used on load: floors clamped to 1–3 and priority to 0–2, so stored floors 5 and priority
         * -1 become 3 and 0.
         */
        VillageSettings normalized() {
            return new VillageSettings(
                    bell.method_10062(),
                    Math.max(1, Math.min(3, floors)),
                    Math.max(PRIORITY_BALANCED, Math.min(PRIORITY_MINING, priority)),
                    constructionEnabled,
                    markersEnabled
            );
        }

        VillageSettings withFloors(int value) {
            return new VillageSettings(
                    bell,
                    Math.max(1, Math.min(3, value)),
                    priority,
                    constructionEnabled,
                    markersEnabled
            );
        }

        VillageSettings withPriority(int value) {
            return new VillageSettings(
                    bell,
                    floors,
                    Math.max(PRIORITY_BALANCED, Math.min(PRIORITY_MINING, value)),
                    constructionEnabled,
                    markersEnabled
            );
        }

        VillageSettings withConstructionEnabled(boolean value) {
            return new VillageSettings(bell, floors, priority, value, markersEnabled);
        }

        VillageSettings withMarkersEnabled(boolean value) {
            return new VillageSettings(bell, floors, priority, constructionEnabled, value);
        }
    }

    /**
     * One planned building tied to a bell. Position, rotation, blocks, variant and floors are
     * fixed at creation, while completed, tier and upgradeReadyAt change as work progresses.
     */
    static final class Plan {
        private static final Codec<Plan> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_2338.field_25064.fieldOf("bell").forGetter(Plan::bell),
                class_2338.field_25064.fieldOf("origin").forGetter(Plan::origin),
                Codec.INT.optionalFieldOf("rotation", 0).forGetter(Plan::rotation),
                class_2960.field_25139.fieldOf("log").forGetter(Plan::logBlock),
                class_2960.field_25139.fieldOf("plank").forGetter(Plan::plankBlock),
                Codec.INT.optionalFieldOf("variant", 0).forGetter(Plan::variant),
                Codec.INT.optionalFieldOf("floors", 1).forGetter(Plan::floors),
                Codec.BOOL.optionalFieldOf("completed", false).forGetter(Plan::completed),
                Codec.INT.optionalFieldOf("tier", 0).forGetter(Plan::tier),
                Codec.LONG.optionalFieldOf("upgrade_ready_at", 0L).forGetter(Plan::upgradeReadyAt)
        ).apply(instance, Plan::new));

        private final class_2338 bell;
        private final class_2338 origin;
        private final int rotation;
        private final class_2960 logBlock;
        private final class_2960 plankBlock;
        private final int variant;
        private final int floors;
        private boolean completed;
        private int tier;
        private long upgradeReadyAt;

        /**
         * New plans start incomplete at tier 0 with an upgrade time of 0.
         */
        Plan(class_2338 bell, class_2338 origin, int rotation, class_2960 logBlock, class_2960 plankBlock, int variant, int floors) {
            this(bell, origin, rotation, logBlock, plankBlock, variant, floors, false, 0, 0L);
        }

        /**
         * Normalizes inputs: rotation into 0–3 with floorMod (-1 becomes 3, 5 becomes 1), variant
         * to at least 0 and floors to 1–3.
         */
        private Plan(class_2338 bell, class_2338 origin, int rotation, class_2960 logBlock, class_2960 plankBlock, int variant, int floors, boolean completed, int tier, long upgradeReadyAt) {
            this.bell = bell.method_10062();
            this.origin = origin.method_10062();
            this.rotation = Math.floorMod(rotation, 4);
            this.logBlock = logBlock;
            this.plankBlock = plankBlock;
            this.variant = Math.max(0, variant);
            this.floors = Math.max(1, Math.min(3, floors));
            this.completed = completed;
            // A completed plan loaded with tier 0 is lifted to tier 1, matching what
            // markBaseCompleted sets; other tiers are clamped to 0–2.
            this.tier = completed && tier == 0 ? 1 : Math.max(0, Math.min(2, tier));
            this.upgradeReadyAt = upgradeReadyAt;
        }

        class_2338 bell() { return bell; }
        class_2338 origin() { return origin; }
        int rotation() { return rotation; }
        class_2960 logBlock() { return logBlock; }
        class_2960 plankBlock() { return plankBlock; }
        int variant() { return variant; }
        int floors() { return floors; }
        boolean completed() { return completed; }
        /**
         * Unlike VillageConstructionData.setCompleted, this setter does not call method_80.
         */
        void setCompleted(boolean completed) { this.completed = completed; }
        int tier() { return tier; }
        /**
         * Clamps to 0–2, as the constructor does.
         */
        void setTier(int tier) { this.tier = Math.max(0, Math.min(2, tier)); }
        long upgradeReadyAt() { return upgradeReadyAt; }
        void setUpgradeReadyAt(long upgradeReadyAt) { this.upgradeReadyAt = upgradeReadyAt; }
    }
}
