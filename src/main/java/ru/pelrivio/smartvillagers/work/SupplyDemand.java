/*
 * Holds one consumer's item request, with an anchor, deduplicated destinations, accepted
 * alternatives and a missing count, normalized and validated on construction.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

record SupplyDemand(String consumer, String key, class_2338 anchor,
                    List<class_2338> destinations, List<class_1792> alternatives, int missing) {
    enum Observation { ACTIVE, INACTIVE, UNKNOWN }

    /**
     * Destinations are deduplicated after method_10062 mapping; List.copyOf rejects null
     * alternatives.
     */
    SupplyDemand { Objects.requireNonNull(consumer); Objects.requireNonNull(key); anchor = Objects
            .requireNonNull(anchor).method_10062(); destinations = destinations.stream()
            .map(class_2338::method_10062).distinct().toList(); alternatives = List.copyOf(alternatives);
        // Zero missing is allowed; only negatives fail.
        if (alternatives.isEmpty() || missing < 0) throw new IllegalArgumentException("Invalid supply demand"); }

    /**
     * The method_7960 check runs first.
     */
    boolean accepts(class_1799 stack) { return !stack.method_7960() && alternatives.contains(stack.method_7909()); }
}
