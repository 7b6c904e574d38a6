/*
 * Finds the class_2246.field_16332 block closest to a center, searching a box that spans the
 * chunks the box overlaps. Equal distances are settled by a fixed coordinate order, so the result
 * does not depend on scan order.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

final class VillageBells {

    // Breaks distance ties by Z, then Y, then X.
    private static final Comparator<class_2338> TIE_ORDER =
            Comparator.comparingInt(class_2338::method_10260)
                    .thenComparingInt(class_2382::method_10264)
                    .thenComparingInt(class_2382::method_10263);

    private VillageBells() {
    }

    /**
     * The box is inclusive: center ± horizontalRadius on X and Z, and ± verticalRadius on Y. The
     * result is empty when no match is found.
     */
    static Optional<class_2338> findNearest(
            class_3218 level,
            class_2338 center,
            int horizontalRadius,
            int verticalRadius
    ) {
        int minX = center.method_10263() - horizontalRadius;
        int maxX = center.method_10263() + horizontalRadius;
        int minZ = center.method_10260() - horizontalRadius;
        int maxZ = center.method_10260() + horizontalRadius;
        class_2338 best = null;
        double bestDistance = Double.POSITIVE_INFINITY;

        // The shift floors toward negative infinity. With minX -1 and maxX 17, chunks -1 to 1 are
        // scanned.
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                class_2818 chunk = level.method_14178().method_21730(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                // Only positions listed by method_12021 are checked. Edge chunks reach past the
                // box, so each position is filtered again by exact bounds and block type.
                for (class_2338 pos : chunk.method_12021()) {
                    if (pos.method_10263() < minX
                            || pos.method_10263() > maxX
                            || pos.method_10260() < minZ
                            || pos.method_10260() > maxZ
                            || Math.abs(pos.method_10264() - center.method_10264()) > verticalRadius
                            || !chunk.method_8320(pos).method_27852(class_2246.field_16332)) {
                        continue;
                    }

                    double distance = center.method_10262(pos);
                    // On equal distance, the lower Z wins, then the lower Y, then the lower X.
                    if (best == null
                            || distance < bestDistance
                            || distance == bestDistance && TIE_ORDER.compare(pos, best) < 0) {
                        best = pos.method_10062();
                        bestDistance = distance;
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }
}
