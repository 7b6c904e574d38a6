// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Vec3i: an immutable integer vector. Ordered by y, then z, then x. */
public class class_2382 implements Comparable<class_2382> {
    public static final class_2382 field_11176 = new class_2382(0, 0, 0); // ZERO

    protected int x;
    protected int y;
    protected int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; } // getX
    public int method_10264() { return y; } // getY
    public int method_10260() { return z; } // getZ

    /** getSquaredDistance between the two integer points. */
    public double method_10262(class_2382 other) {
        double dx = x - other.method_10263();
        double dy = y - other.method_10264();
        double dz = z - other.method_10260();
        return dx * dx + dy * dy + dz * dz;
    }

    /** getSquaredDistance to a point (no centre offset). */
    public double method_40081(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getManhattanDistance */
    public int method_19455(class_2382 other) {
        return Math.abs(other.method_10263() - x) + Math.abs(other.method_10264() - y) + Math.abs(other.method_10260() - z);
    }

    /** compareTo: y first, then z, then x. */
    public int method_10265(class_2382 other) {
        if (y != other.method_10264()) return Integer.compare(y, other.method_10264());
        if (z != other.method_10260()) return Integer.compare(z, other.method_10260());
        return Integer.compare(x, other.method_10263());
    }

    @Override
    public int compareTo(class_2382 other) {
        return method_10265(other);
    }

    /** toShortString: "x, y, z". */
    public String method_23854() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_2382 v)) return false;
        return x == v.method_10263() && y == v.method_10264() && z == v.method_10260();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
