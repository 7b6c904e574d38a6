/*
 * Spreads villager updates over ticks. select picks a rotating window of candidates for a pass,
 * TickBatch.schedule stores that window per level as entity ids, and dispatch runs the stored
 * workers spread across the ticks of the matching interval. schedule must be called for a pass
 * before dispatch is called on that pass's ticks; otherwise dispatch does nothing.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_3218;

final class FairVillagerScheduler {
    private FairVillagerScheduler() {
    }

    static <T extends class_1297> List<T> select(List<T> candidates, int limit, long pass) {
        if (candidates.isEmpty() || limit <= 0) return List.of();
        List<T> ordered = new ArrayList<>(candidates);
        // UUID is stable across reloads and independent of the entity network ID.
        ordered.sort(Comparator.comparing(class_1297::method_5667));
        int batchSize = Math.min(limit, ordered.size());
        // The start advances by batchSize per pass and wraps, so passes walk round the sorted
        // list: with 5 candidates and limit 2, passes 0, 1, 2 and 3 start at 0, 2, 4 and 1, and
        // pass 2 takes indices 4 and 0. floorMod keeps negative passes in range.
        int start = (int) (Math.floorMod(pass, (long) ordered.size()) * batchSize % ordered.size());
        List<T> selected = new ArrayList<>(batchSize);
        for (int offset = 0; offset < batchSize; offset++) {
            selected.add(ordered.get((start + offset) % ordered.size()));
        }
        return selected;
    }

    static final class TickBatch {
        private record Batch(long pass, int[] workerIds) {
        }

        /**
         * One batch per level, replaced by each schedule call; weak keys mean the map does not
         * keep a level alive.
         */
        private final Map<class_3218, Batch> batches = new WeakHashMap<>();

        void schedule(class_3218 level, long pass, List<class_1646> selected) {
            if (selected.isEmpty()) {
                this.batches.remove(level);
                return;
            }
            // Stores ids rather than entities; dispatch looks them up with method_8469 and skips
            // any that are gone.
            int[] workerIds = selected.stream().mapToInt(class_1297::method_5628).toArray();
            this.batches.put(level, new Batch(pass, workerIds));
        }

        void dispatch(class_3218 level, long tick, int interval,
                      Predicate<class_1646> eligible, Consumer<class_1646> update) {
            Batch batch = this.batches.get(level);
            // Runs only during the interval whose index equals the scheduled pass. interval must
            // be positive, because floorDiv and floorMod throw on zero.
            if (batch == null || batch.pass() != Math.floorDiv(tick, interval)) return;

            // Each tick handles every interval-th worker, starting at its phase. With interval 20
            // and tick 45, only pass 2 runs, and phase 5 covers indices 5, 25, 45 and so on, so
            // each worker gets one turn per window.
            int phase = Math.floorMod(tick, interval);
            for (int i = phase; i < batch.workerIds().length; i += interval) {
                if (!(level.method_8469(batch.workerIds()[i])
                    instanceof class_1646 worker) || worker.method_31481()) continue;
                if (eligible.test(worker)) {
                    update.accept(worker);
                }
            }
        }
    }
}
