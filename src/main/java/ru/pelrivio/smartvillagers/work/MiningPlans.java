/*
 * Stores one mine plan per mining station for a whole level as saved data, keyed by station
 * position and kept in insertion order. get fetches the level's single instance and binds the
 * level to it. ensure and update need that level to check that the station block is loaded, inside
 * the world border and really a station. ensure creates a default plan on first use, and update
 * replaces it, bumping the revision only when the shape changes. load and save convert the map to
 * and from a Stations list through the codec.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

import ru.pelrivio.smartvillagers.MinerProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;

public final class MiningPlans extends class_18 {
    private static final String NAME = "smartvillagers_mining_plans";
    private static final Codec<MiningPlans> CODEC = class_2487.field_25128.xmap(
            MiningPlans::load, data -> data.save(new class_2487()));
    private static final class_10741<MiningPlans> TYPE = new class_10741<>(NAME,
            MiningPlans::new, CODEC, class_4284.field_45080);
    /**
     * validate enforces these upper bounds for every Plan, and MiningLayout clamps stored values
     * to the same limits.
     */
    public static final int MAX_WIDTH = 15, MAX_LENGTH = 64, MAX_DEPTH = 32;

    /**
     * The compact constructor rejects out-of-range dimensions or a negative revision, so every
     * Plan instance is within bounds.
     */
    public record Plan(int width, int length, int depth, boolean paused, int revision) {
        public Plan {
            validate(width, length, depth);
            if (revision < 0) throw new IllegalArgumentException("revision");
        }
    }

    private final Map<class_2338, Plan> plans = new LinkedHashMap<>();
    private class_3218 level;

    public static MiningPlans get(class_3218 level) {
        MiningPlans data = level.method_17983().method_17924(TYPE);
        // The level is not part of the saved data, so it is set on each lookup. requireStation
        // fails on an instance never obtained through get.
        data.level = level;
        return data;
    }

    public Plan plan(class_2338 station) { return plans.get(station); }

    /**
     * New plans start paused at revision 0, 3 wide and 32 long, with depth taken from config and
     * clamped to 1..32.
     */
    public static Plan defaultPlan() {
        return new Plan(3, 32,
                Math.max(1, Math.min(32,
                        SmartVillagersConfig.MINER_DEPTH.get())), true, 0);
    }

    /**
     * Returns the existing plan if there is one; otherwise stores a default and marks the data as
     * changed. The station must pass requireStation even when a plan already exists.
     */
    public Plan ensure(class_2338 station) {
        requireStation(station);
        Plan existing = plans.get(station);
        if (existing != null) return existing;
        Plan created = defaultPlan();
        plans.put(station.method_10062(), created);
        method_80();
        return created;
    }

    public Plan update(class_2338 station, int width, int length, int depth, boolean paused) {
        // Validation runs first so bad dimensions throw before ensure can store a default plan.
        validate(width, length, depth);
        Plan previous = ensure(station);
        boolean resized = previous.width() != width || previous.length() != length
                || previous.depth() != depth;
        // The revision only advances on resize and wraps to 0 instead of overflowing
        int revision = resized
                ? previous.revision() == Integer.MAX_VALUE ? 0 : previous.revision() + 1
                : previous.revision();
        Plan next = new Plan(width, length, depth, paused, revision);
        // Changing only paused keeps the revision. A request identical to the stored plan leaves
        // the map and dirty state untouched.
        if (!next.equals(previous)) {
            plans.put(station.method_10062(), next);
            method_80();
        }
        return next;
    }

    private static void validate(int width, int length, int depth) {
        if (width < 1 || width > MAX_WIDTH || length < 1 || length > MAX_LENGTH
                || depth < 1 || depth > MAX_DEPTH)
            throw new IllegalArgumentException("Mine dimensions outside supported bounds");
    }

    private void requireStation(class_2338 station) {
        if (level == null || station == null || !level.method_22340(station)
                || !level.method_8621().method_11952(station)
                || !level.method_8320(station).method_27852(MinerProfession.STATION.get()))
            throw new IllegalArgumentException("Missing or unloaded mining station");
    }

    static MiningPlans load(class_2487 root) {
        MiningPlans data = new MiningPlans();
        class_2499 entries = root.method_68569("Stations");
        // At most 65,536 entries are read; the rest of the list is ignored.
        for (int index = 0; index < entries.size() && index < 65_536; index++) {
            class_2487 entry = entries.method_68582(index);
            // Entries missing a field, or holding it as another tag type, are skipped. Paused is
            // not checked and defaults to false.
            if (!(entry.method_10580("Position") instanceof class_2503)
                    || !(entry.method_10580("Width") instanceof class_2497)
                    || !(entry.method_10580("Length") instanceof class_2497)
                    || !(entry.method_10580("Depth") instanceof class_2497)
                    || !(entry.method_10580("Revision") instanceof class_2497)) continue;
            try {
                Plan plan = new Plan(entry.method_68083("Width", 0),
                        entry.method_68083("Length", 0), entry.method_68083("Depth", 0),
                        entry.method_68566("Paused", false), entry.method_68083("Revision", 0));
                data.plans.put(class_2338.method_10092(entry.method_68080("Position", 0L)), plan);
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    public class_2487 save(class_2487 root) {
        class_2499 entries = new class_2499();
        // Entries are written in map order, one compound per station.
        for (Map.Entry<class_2338, Plan> saved : plans.entrySet()) {
            Plan plan = saved.getValue();
            class_2487 entry = new class_2487();
            entry.method_10544("Position", saved.getKey().method_10063());
            entry.method_10569("Width", plan.width());
            entry.method_10569("Length", plan.length());
            entry.method_10569("Depth", plan.depth());
            entry.method_10556("Paused", plan.paused());
            entry.method_10569("Revision", plan.revision());
            entries.add(entry);
        }
        root.method_10566("Stations", entries);
        return root;
    }
}
