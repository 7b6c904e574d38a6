// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// RaycastContext: a ray from start to end, which block shape it collides with and which fluids stop it.
public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    public class_243 method_17750() { return start; } // getStart

    public class_243 method_17747() { return end; } // getEnd

    public enum class_3960 { // ShapeType
        field_17558, // COLLIDER
        field_17559  // OUTLINE
    }

    public enum class_242 { // FluidHandling
        field_1348, // NONE
        field_1347  // SOURCE_ONLY: still sources stop the ray
    }

    // The hit of this ray on one block position (its shape, then its fluid), or null.
    static class_3965 hitBlock(class_1922 view, class_3959 context, class_2338 pos) {
        class_2680 state = view.method_8320(pos);
        class_265 shape = context.shapeType == class_3960.field_17558
                ? state.method_26220(view, pos)
                : state.method_26218(view, pos);
        class_3965 hit = shape == null || shape.method_1110() ? null : context.hitBox(pos, shape.method_1107());
        if (context.fluidHandling == class_242.field_1347 && view.method_8316(pos).method_15771()) {
            class_3965 fluidHit = context.hitBox(pos, new class_238(0, 0, 0, 1, 1, 1));
            if (hit == null || fluidHit != null && context.start.method_1025(fluidHit.method_17784()) < context.start.method_1025(hit.method_17784())) {
                hit = fluidHit;
            }
        }
        return hit;
    }

    // Slab test of the segment against a box given in block-local coordinates.
    private class_3965 hitBox(class_2338 pos, class_238 box) {
        double[] from = {start.field_1352, start.field_1351, start.field_1350};
        double[] delta = {end.field_1352 - from[0], end.field_1351 - from[1], end.field_1350 - from[2]};
        double[] min = {pos.method_10263() + box.field_1323, pos.method_10264() + box.field_1322, pos.method_10260() + box.field_1321};
        double[] max = {pos.method_10263() + box.field_1320, pos.method_10264() + box.field_1325, pos.method_10260() + box.field_1324};
        double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (delta[i] == 0) {
                if (from[i] < min[i] || from[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - from[i]) / delta[i], t2 = (max[i] - from[i]) / delta[i];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > enter) { enter = near; axis = i; }
            exit = Math.min(exit, far);
        }
        if (enter > exit || exit < 0 || enter > 1) return null;
        if (enter < 0 || axis < 0) {
            return new class_3965(start, sideOf(-delta[0], -delta[1], -delta[2]), pos, true);
        }
        double[] side = new double[3];
        side[axis] = -delta[axis];
        class_243 at = new class_243(from[0] + delta[0] * enter, from[1] + delta[1] * enter, from[2] + delta[2] * enter);
        return new class_3965(at, sideOf(side[0], side[1], side[2]), pos, false);
    }

    // The direction the given vector points to most.
    static class_2350 sideOf(double x, double y, double z) {
        if (Math.abs(x) >= Math.abs(y) && Math.abs(x) >= Math.abs(z)) return x > 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (Math.abs(y) >= Math.abs(z)) return y > 0 ? class_2350.field_11036 : class_2350.field_11033;
        return z > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }
}
