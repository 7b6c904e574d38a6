// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Box: an axis-aligned box given by its min and max corners. */
public class class_238 {
    public final double field_1323; // minX
    public final double field_1322; // minY
    public final double field_1321; // minZ
    public final double field_1320; // maxX
    public final double field_1325; // maxY
    public final double field_1324; // maxZ

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** The unit box of a block position. */
    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    public class_238(class_243 a, class_243 b) {
        this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350);
    }

    /** expand: grows by x, y, z on both sides of each axis. */
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public class_238 method_1014(double d) { return method_1009(d, d, d); } // expand
    public class_238 method_1011(double d) { return method_1009(-d, -d, -d); } // contract

    /** stretch: extends only on the side the sign of each value points to. */
    public class_238 method_1012(double x, double y, double z) {
        double x1 = field_1323, y1 = field_1322, z1 = field_1321, x2 = field_1320, y2 = field_1325, z2 = field_1324;
        if (x < 0) x1 += x; else x2 += x;
        if (y < 0) y1 += y; else y2 += y;
        if (z < 0) z1 += z; else z2 += z;
        return new class_238(x1, y1, z1, x2, y2, z2);
    }

    public class_238 method_989(double x, double y, double z) { // offset
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public class_238 method_996(class_2338 pos) { // offset
        return method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** intersects: the open boxes overlap. */
    public boolean method_994(class_238 o) {
        return method_1003(o.field_1323, o.field_1322, o.field_1321, o.field_1320, o.field_1325, o.field_1324);
    }

    public boolean method_1003(double x1, double y1, double z1, double x2, double y2, double z2) { // intersects
        return field_1323 < x2 && field_1320 > x1 && field_1322 < y2 && field_1325 > y1 && field_1321 < z2 && field_1324 > z1;
    }

    public boolean method_1008(double x, double y, double z) { // contains
        return x >= field_1323 && x < field_1320 && y >= field_1322 && y < field_1325 && z >= field_1321 && z < field_1324;
    }

    public boolean method_1006(class_243 p) { return method_1008(p.field_1352, p.field_1351, p.field_1350); } // contains

    public class_243 method_1005() { // getCenter
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    public double method_17939() { return field_1320 - field_1323; } // getLengthX
    public double method_17940() { return field_1325 - field_1322; } // getLengthY
    public double method_17941() { return field_1324 - field_1321; } // getLengthZ

    public double method_1001(class_2350.class_2351 axis) { // getMin
        return switch (axis) { case field_11048 -> field_1323; case field_11052 -> field_1322; case field_11051 -> field_1321; };
    }

    public double method_990(class_2350.class_2351 axis) { // getMax
        return switch (axis) { case field_11048 -> field_1320; case field_11052 -> field_1325; case field_11051 -> field_1324; };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_238 b)) return false;
        return Double.compare(b.field_1323, field_1323) == 0 && Double.compare(b.field_1322, field_1322) == 0
                && Double.compare(b.field_1321, field_1321) == 0 && Double.compare(b.field_1320, field_1320) == 0
                && Double.compare(b.field_1325, field_1325) == 0 && Double.compare(b.field_1324, field_1324) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }

    @Override
    public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
