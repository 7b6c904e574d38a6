// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.List;

/** VoxelShape: a union of boxes in block-local coordinates (0..1 for a full block). */
public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** getBoundingBoxes */
    public List<class_238> method_1090() {
        return boxes;
    }

    public boolean method_1110() { // isEmpty
        return boxes.isEmpty();
    }

    /** getMax along an axis; negative infinity for an empty shape. */
    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) max = Math.max(max, b.method_990(axis));
        return max;
    }

    /** getMin along an axis; positive infinity for an empty shape. */
    public double method_1091(class_2350.class_2351 axis) {
        double min = Double.POSITIVE_INFINITY;
        for (class_238 b : boxes) min = Math.min(min, b.method_1001(axis));
        return min;
    }

    /** getBoundingBox: the box around every part. */
    public class_238 method_1107() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new class_238(method_1091(class_2350.class_2351.field_11048), method_1091(class_2350.class_2351.field_11052),
                method_1091(class_2350.class_2351.field_11051), method_1105(class_2350.class_2351.field_11048),
                method_1105(class_2350.class_2351.field_11052), method_1105(class_2350.class_2351.field_11051));
    }

    /** offset: the shape moved by x, y, z. */
    public class_265 method_1096(double x, double y, double z) {
        return new class_265(boxes.stream().map(b -> b.method_989(x, y, z)).toList());
    }

    boolean contains(double x, double y, double z) {
        for (class_238 b : boxes) if (b.method_1008(x, y, z)) return true;
        return false;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
