// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** VoxelShapes: makes and compares shapes. */
public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {}

    public static class_265 method_1073() { return EMPTY; } // empty
    public static class_265 method_1077() { return FULL; } // fullCube

    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) { // cuboid
        if (x1 >= x2 || y1 >= y2 || z1 >= z2) return EMPTY;
        return new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2)));
    }

    public static class_265 method_1078(class_238 box) { // cuboid
        return method_1081(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324);
    }

    public static class_265 method_1084(class_265 a, class_265 b) { // union
        return method_17786(a, b);
    }

    public static class_265 method_17786(class_265 first, class_265... others) { // union
        List<class_238> boxes = new ArrayList<>(first.method_1090());
        for (class_265 s : others) boxes.addAll(s.method_1090());
        return boxes.isEmpty() ? EMPTY : new class_265(boxes);
    }

    /**
     * matchesAnywhere: true when some point gives true for function(inside a, inside b). The space
     * is cut at every box edge of both shapes and each cell's centre is tested.
     */
    public static boolean method_1074(class_265 a, class_265 b, class_247 function) {
        if (function.apply(false, false)) return true;
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        for (class_265 s : List.of(a, b)) {
            for (class_238 box : s.method_1090()) {
                xs.add(box.field_1323); xs.add(box.field_1320);
                ys.add(box.field_1322); ys.add(box.field_1325);
                zs.add(box.field_1321); zs.add(box.field_1324);
            }
        }
        Double[] x = xs.toArray(new Double[0]), y = ys.toArray(new Double[0]), z = zs.toArray(new Double[0]);
        for (int i = 0; i + 1 < x.length; i++) {
            double cx = (x[i] + x[i + 1]) / 2;
            for (int j = 0; j + 1 < y.length; j++) {
                double cy = (y[j] + y[j + 1]) / 2;
                for (int k = 0; k + 1 < z.length; k++) {
                    double cz = (z[k] + z[k + 1]) / 2;
                    if (function.apply(a.contains(cx, cy, cz), b.contains(cx, cy, cz))) return true;
                }
            }
        }
        return false;
    }
}
