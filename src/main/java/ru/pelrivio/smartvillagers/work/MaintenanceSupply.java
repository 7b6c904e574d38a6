/*
 * Builds supply demands for maintenance plans whose canonical store is one of the linked
 * recipients. For each such plan it counts, per item, the marks that still need placing, subtracts
 * what the store already holds, and emits one demand per item that is still short. Demands come
 * out in registry-id order. Each consumer id is the prefix followed by the bell's packed position,
 * so observe(String) can parse the id back to a plan and re-run the same activity checks that
 * collect applies.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;

/**
 * Turns active maintenance plans into supply demands for the items their
 * linked store still lacks.
 */
final class MaintenanceSupply {
    /**
     * Shared by every consumer id; isConsumer and observe(String) both depend on this exact
     * prefix.
     */
    private static final String PREFIX = "maintenance/";

    private MaintenanceSupply() {}

    static boolean isConsumer(String consumer) {
        return consumer != null && consumer.startsWith(PREFIX);
    }

    static List<SupplyDemand> collect(class_3218 level,
                                      Set<class_2338> linkedRecipients) {
        // With no linked recipients, or construction switched off, the result is an empty list and
        // no plan is read.
        if (linkedRecipients.isEmpty()
                || !SmartVillagersConfig.BUILDERS_CONSTRUCT.get()) return List.of();
        List<SupplyDemand> demands = new ArrayList<>();
        for (VillageMaintenance.Plan plan :
                VillageMaintenance.get(level).plans()) {
            if (plan.store() == null || plan.paused() || plan.marks().isEmpty()) {
                continue;
            }
            // The plan's store is resolved to its canonical position before the membership test,
            // so a linked recipient matches any position that resolves to it.
            class_2338 source = CourierRoutes.canonicalStore(level, plan.store());
            if (source == null || !linkedRecipients.contains(source)) continue;
            if (observe(level, plan) != SupplyDemand.Observation.ACTIVE) continue;
            class_1263 inventory = CourierWork.storage(level, source);
            if (inventory == null) continue;

            // Insertion-ordered counts, one per mark that still needs placing; for example, three
            // missing torch marks give the torch item a count of 3.
            Map<class_1792, Integer> required = new LinkedHashMap<>();
            for (VillageMaintenance.Mark mark : plan.marks()) {
                if (MaintenanceWork.needsPlacement(level, mark)) {
                    required.merge(mark.kind().item(), 1, Integer::sum);
                }
            }
            // Subtract what the store already holds.
            for (int i = 0; i < inventory.method_5439(); i++) {
                class_1799 held = inventory.method_5438(i);
                if (!held.method_7960()) {
                    // Only items already required are reduced, and held stacks of other items are
                    // ignored; counts may go negative (need 3, hold 5 gives -2), and the filter
                    // below drops them.
                    required.computeIfPresent(held.method_7909(),
                            (item, amount) -> amount - held.method_7947());
                }
            }
            // The packed bell position in this id is what observe(String) parses back.
            String consumer = PREFIX + plan.bell().method_10063();
            // Each remaining item becomes its own demand keyed by consumer plus item id, with the
            // shortfall as its amount and the canonical store as its only source.
            required.entrySet().stream()
                    .filter(entry -> entry.getValue() > 0)
                    .sorted(Comparator.comparing(entry -> class_7923.field_41178
                            .method_10221(entry.getKey()).toString()))
                    .forEach(entry -> demands.add(new SupplyDemand(
                            consumer,
                            consumer + "/"
                                    + class_7923.field_41178.method_10221(entry.getKey()),
                            plan.bell(), List.of(source), List.of(entry.getKey()),
                            entry.getValue())));
        }
        return List.copyOf(demands);
    }

    static SupplyDemand.Observation observe(class_3218 level, String consumer) {
        if (!isConsumer(consumer)
                || !SmartVillagersConfig.BUILDERS_CONSTRUCT.get()) {
            return SupplyDemand.Observation.INACTIVE;
        }
        class_2338 bell;
        try {
            // A suffix that does not parse as a long yields INACTIVE instead of an exception.
            bell = class_2338.method_10092(Long.parseLong(consumer.substring(PREFIX.length())));
        } catch (NumberFormatException ignored) {
            return SupplyDemand.Observation.INACTIVE;
        }
        return observe(level, VillageMaintenance.get(level).plan(bell));
    }

    private static SupplyDemand.Observation observe(
            class_3218 level, VillageMaintenance.Plan plan) {
        if (plan == null || plan.owner() == null || plan.paused()
                || plan.store() == null || plan.marks().isEmpty()) {
            return SupplyDemand.Observation.INACTIVE;
        }
        // While the bell position is unloaded the state cannot be checked, so the result is
        // UNKNOWN rather than INACTIVE.
        if (!level.method_22340(plan.bell())) return SupplyDemand.Observation.UNKNOWN;
        if (!level.method_8320(plan.bell()).method_27852(class_2246.field_16332)) {
            return SupplyDemand.Observation.INACTIVE;
        }
        // An unknown store is reported as UNKNOWN before the canonical lookup is tried, so only a
        // store known to be unresolvable makes the plan INACTIVE.
        if (SupplyOrders.storeUnknown(level, plan.store())) {
            return SupplyDemand.Observation.UNKNOWN;
        }
        return CourierRoutes.canonicalStore(level, plan.store()) == null
                ? SupplyDemand.Observation.INACTIVE
                : SupplyDemand.Observation.ACTIVE;
    }
}
