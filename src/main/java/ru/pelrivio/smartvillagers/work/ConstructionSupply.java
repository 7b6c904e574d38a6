/*
 * Turns unfinished construction jobs into supply demands and judges whether a "build/" consumer is
 * still active. collect keeps only jobs whose bell has a linked store nearby and whose state is
 * ACTIVE. It then narrows recipients to stores that are both planned for the bell and linked, and
 * emits one demand per missing item. observe(String) parses the job UUID back out of a consumer id
 * and defers to the per-job check, which reports UNKNOWN rather than INACTIVE when the world
 * cannot confirm the job's state.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;

/** Adapter единого снабжения строительной работы. */
final class ConstructionSupply {
    private static final String PREFIX = "build/";
    private ConstructionSupply() {}

    /**
     * observe(String) parses this exact "build/" plus supplyId form back, so both sides must share
     * PREFIX.
     */
    static String consumer(ConstructionJobs.Job job) { return PREFIX + job.supplyId; }

    static List<SupplyDemand> collect(class_3218 level, Set<class_2338> linkedRecipients) {
        // With no links or with the feature disabled, no job is examined at all.
        if (linkedRecipients.isEmpty() || !SmartVillagersConfig.BUILDERS_CONSTRUCT.get()) return List.of();
        List<SupplyDemand> demands = new ArrayList<>();
        for (ConstructionJobs.Job job : ConstructionJobs.get(level).jobs) {
            // A cheap proximity test before the costlier world-state check in observe.
            if (linkedRecipients.stream().noneMatch(store -> nearBell(job.bell, store))) continue;
            if (observe(level, job) != SupplyDemand.Observation.ACTIVE) continue;
            // Linked stores are kept in canonical form so they compare equal to the planner's
            // stores after the same mapping.
            Set<class_2338> linked = new HashSet<>();
            for (class_2338 store : linkedRecipients) {
                if (!nearBell(job.bell, store)) continue;
                class_2338 canonical = CourierRoutes.canonicalStore(level, store);
                if (canonical != null) linked.add(canonical);
            }
            // Distinct and sorted give a stable recipient list for identical inputs.
            List<class_2338> recipients = ConstructionPlanner.stores(level, job.bell).stream()
                    .map(pos -> CourierRoutes.canonicalStore(level, pos)).filter(Objects::nonNull)
                    .filter(linked::contains).distinct().sorted().toList();
            if (recipients.isEmpty()) continue;
            BuilderMaterials.Summary miss = BuilderMaterials.summarize(level, job);
            // A summary that is not loaded yields no demands rather than counts from partial data.
            if (!miss.loaded()) continue;
            String consumer = consumer(job);
            // Sorting by each item's key string fixes demand order, and non-positive counts are
            // dropped. Each id reads "build/<uuid>/<key>".
            miss.missing().entrySet().stream()
                    .sorted(Comparator.comparing(entry -> class_7923.field_41178.method_10221((class_1792) entry.getKey()).toString()))
                    .filter(entry -> entry.getValue() > 0)
                    .forEach(entry -> demands.add(new SupplyDemand(consumer, consumer + "/" +
                            class_7923.field_41178.method_10221((class_1792) entry.getKey()), job.bell, recipients,
                            List.of((class_1792) entry.getKey()), entry.getValue())));
        }
        return List.copyOf(demands);
    }

    /** Общий авторитетный разбор владельца build/…. */
    static SupplyDemand.Observation observe(class_3218 level, String consumer) {
        // Null, a wrong prefix, a malformed UUID or an id matching no job all give INACTIVE.
        if (consumer == null || !consumer.startsWith(PREFIX)) return SupplyDemand.Observation.INACTIVE;
        UUID id;
        try { id = UUID.fromString(consumer.substring(PREFIX.length())); }
        catch (IllegalArgumentException ex) { return SupplyDemand.Observation.INACTIVE; }
        for (ConstructionJobs.Job job : ConstructionJobs.get(level).jobs) {
            if (id.equals(job.supplyId)) return observe(level, job);
        }
        return SupplyDemand.Observation.INACTIVE;
    }

    private static SupplyDemand.Observation observe(class_3218 level, ConstructionJobs.Job job) {
        // Job flags and the config are tested before any world query.
        if (job.owner == null || job.supplyId == null || job.paused || job.cancelled || job.complete
                || !SmartVillagersConfig.BUILDERS_CONSTRUCT.get()) {
            return SupplyDemand.Observation.INACTIVE;
        }
        // A failed position check gives UNKNOWN, because the job cannot be judged either way.
        if (!level.method_22340(job.bell)) return SupplyDemand.Observation.UNKNOWN;
        if (!level.method_8320(job.bell).method_27852(class_2246.field_16332)) return SupplyDemand.Observation.INACTIVE;
        for (int i = 0; i < job.blocks.size(); i++) {
            if (!level.method_22340(job.world(i))) return SupplyDemand.Observation.UNKNOWN;
        }
        // Subtraction binds tighter than the shift. For bell x=20, cx runs from 12>>4=0 to
        // 28>>4=1, so two chunk columns are probed at their corners at the bell's y.
        for (int cx = job.bell.method_10263() - 8 >> 4; cx <= (job.bell.method_10263() + 8) >> 4; cx++) {
            for (int cz = job.bell.method_10260() - 8 >> 4; cz <= (job.bell.method_10260() + 8) >> 4; cz++) {
                if (!level.method_22340(new class_2338(cx << 4, job.bell.method_10264(), cz << 4))) {
                    return SupplyDemand.Observation.UNKNOWN;
                }
            }
        }
        // Each assigned UUID must resolve to a class_1646 that passes the builder check. Otherwise
        // the state stays UNKNOWN.
        for (UUID assigned : job.assigned) {
            if (!(level.method_66347(assigned) instanceof class_1646 builder)
                    || !ConstructionPlanner.builder(builder)) return SupplyDemand.Observation.UNKNOWN;
        }
        return SupplyDemand.Observation.ACTIVE;
    }

    /**
     * The test uses a square of half-width 8 on x and z and ignores y. Widening to long keeps the
     * difference from overflowing at extreme coordinates.
     */
    private static boolean nearBell(class_2338 bell, class_2338 store) {
        return Math.abs((long) bell.method_10263() - store.method_10263()) <= 8L
                && Math.abs((long) bell.method_10260() - store.method_10260()) <= 8L;
    }
}
