// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PathNode: one block position of a path. */
public class class_9 {
    public final int field_40; // x
    public final int field_39; // y
    public final int field_38; // z

    public class_9(int x, int y, int z) {
        field_40 = x;
        field_39 = y;
        field_38 = z;
    }

    public class_2338 method_22879() { return new class_2338(field_40, field_39, field_38); } // getBlockPos

    public float method_31(class_9 other) { // getDistance
        float dx = other.field_40 - field_40, dy = other.field_39 - field_39, dz = other.field_38 - field_38;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9 n && n.field_40 == field_40 && n.field_39 == field_39 && n.field_38 == field_38;
    }

    @Override
    public int hashCode() {
        return (field_40 * 31 + field_39) * 31 + field_38;
    }

    @Override
    public String toString() {
        return "Node{x=" + field_40 + ", y=" + field_39 + ", z=" + field_38 + "}";
    }
}
