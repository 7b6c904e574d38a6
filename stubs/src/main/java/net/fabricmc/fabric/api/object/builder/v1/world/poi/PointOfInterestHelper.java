// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4158;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/** Registers point-of-interest types (job sites and the like) for a set of block states. */
public final class PointOfInterestHelper {
    private PointOfInterestHelper() {
    }

    /** Creates the POI type for these block states and registers it under the id. */
    public static class_4158 register(class_2960 id, int ticketCount, int searchDistance, Iterable<class_2680> blocks) {
        Set<class_2680> states = new LinkedHashSet<>();
        for (class_2680 state : blocks) {
            for (class_4158 other : class_7923.POINT_OF_INTEREST_TYPE) {
                if (other.comp_815().contains(state)) {
                    throw new IllegalStateException(state + " is defined in more than one PoI type ("
                            + id + " and " + class_7923.POINT_OF_INTEREST_TYPE.method_10221(other) + ")");
                }
            }
            states.add(state);
        }
        return class_2378.method_10230(class_7923.POINT_OF_INTEREST_TYPE, id,
                new class_4158(Set.copyOf(states), ticketCount, searchDistance));
    }

    /** The registered POI type whose block states include this state, if any. */
    public static Optional<class_6880<class_4158>> typeOf(class_2680 state) {
        for (class_4158 type : class_7923.POINT_OF_INTEREST_TYPE) {
            if (type.comp_815().contains(state)) {
                return Optional.of(class_7923.POINT_OF_INTEREST_TYPE.method_47983(type));
            }
        }
        return Optional.empty();
    }
}
