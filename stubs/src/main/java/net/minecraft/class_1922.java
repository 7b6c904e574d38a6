// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// BlockView: reads block states, fluids and block entities, and casts rays over their shapes.
public interface class_1922 {
    class_2680 method_8320(class_2338 pos); // getBlockState

    class_2586 method_8321(class_2338 pos); // getBlockEntity

    default class_3610 method_8316(class_2338 pos) { // getFluidState
        return method_8320(pos).method_26227();
    }

    // raycast: walks the blocks along the ray in order and stops at the first shape (or fluid) hit.
    default class_3965 method_17742(class_3959 context) {
        class_243 from = context.method_17750(), to = context.method_17747();
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double tMaxX = dx == 0 ? Double.POSITIVE_INFINITY : tDeltaX * (stepX > 0 ? x + 1 - from.field_1352 : from.field_1352 - x);
        double tMaxY = dy == 0 ? Double.POSITIVE_INFINITY : tDeltaY * (stepY > 0 ? y + 1 - from.field_1351 : from.field_1351 - y);
        double tMaxZ = dz == 0 ? Double.POSITIVE_INFINITY : tDeltaZ * (stepZ > 0 ? z + 1 - from.field_1350 : from.field_1350 - z);
        for (int guard = 0; guard < 100_000 && (dx != 0 || dy != 0 || dz != 0); guard++) {
            class_3965 hit = class_3959.hitBlock(this, context, new class_2338(x, y, z));
            if (hit != null) return hit;
            if (Math.min(tMaxX, Math.min(tMaxY, tMaxZ)) > 1.0) break;
            // Every axis whose boundary comes first is crossed at once, so a ray running exactly
            // through an edge or corner goes on diagonally and touches none of the cells beside it.
            double next = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            boolean crossX = tMaxX == next, crossY = tMaxY == next, crossZ = tMaxZ == next;
            if (crossX) { x += stepX; tMaxX += tDeltaX; }
            if (crossY) { y += stepY; tMaxY += tDeltaY; }
            if (crossZ) { z += stepZ; tMaxZ += tDeltaZ; }
        }
        return class_3965.method_17778(to, class_3959.sideOf(-dx, -dy, -dz),
                new class_2338((int) Math.floor(to.field_1352), (int) Math.floor(to.field_1351), (int) Math.floor(to.field_1350)));
    }
}
