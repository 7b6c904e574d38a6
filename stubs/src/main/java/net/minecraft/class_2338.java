// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

/** BlockPos: an integer block position. Packs into a long as 26 bits x, 26 bits z, 12 bits y. */
public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0); // ORIGIN
    /** CODEC: an int array [x, y, z]. */
    public static final Codec<class_2338> field_25064 = Codec.INT_STREAM.comapFlatMap(
            stream -> {
                int[] a = stream.toArray();
                if (a.length != 3) return DataResult.error(() -> "Block position needs 3 ints, got " + a.length);
                return DataResult.success(new class_2338(a[0], a[1], a[2]));
            },
            pos -> IntStream.of(pos.method_10263(), pos.method_10264(), pos.method_10260()));

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_XZ;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338(class_2382 v) {
        this(v.method_10263(), v.method_10264(), v.method_10260());
    }

    /** ofFloored */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** ofFloored */
    public static class_2338 method_49638(class_243 v) {
        return method_49637(v.field_1352, v.field_1351, v.field_1350);
    }

    public static long method_10064(int x, int y, int z) { // asLong
        return ((long) x & MASK_XZ) << SHIFT_X | ((long) y & MASK_Y) | ((long) z & MASK_XZ) << SHIFT_Z;
    }

    public long method_10063() { return method_10064(x, y, z); } // asLong

    public static class_2338 method_10092(long packed) { // fromLong
        int px = (int) (packed << (64 - SHIFT_X - BITS_XZ) >> (64 - BITS_XZ));
        int py = (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
        int pz = (int) (packed << (64 - SHIFT_Z - BITS_XZ) >> (64 - BITS_XZ));
        return new class_2338(px, py, pz);
    }

    public class_2338 method_10062() { return this instanceof class_2339 ? new class_2338(x, y, z) : this; } // toImmutable

    public class_2338 method_10069(int dx, int dy, int dz) { // add
        return dx == 0 && dy == 0 && dz == 0 && !(this instanceof class_2339) ? this : new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10081(class_2382 v) { // add
        return method_10069(v.method_10263(), v.method_10264(), v.method_10260());
    }

    public class_2338 method_10059(class_2382 v) { // subtract
        return method_10069(-v.method_10263(), -v.method_10264(), -v.method_10260());
    }

    public class_2338 method_10093(class_2350 d) { // offset
        return new class_2338(x + d.method_10148(), y + d.method_10164(), z + d.method_10165());
    }

    public class_2338 method_10079(class_2350 d, int n) { // offset
        return n == 0 ? method_10062() : new class_2338(x + d.method_10148() * n, y + d.method_10164() * n, z + d.method_10165() * n);
    }

    public class_2338 method_10084() { return method_10093(class_2350.field_11036); } // up
    public class_2338 method_10086(int n) { return method_10079(class_2350.field_11036, n); } // up
    public class_2338 method_10074() { return method_10093(class_2350.field_11033); } // down
    public class_2338 method_10087(int n) { return method_10079(class_2350.field_11033, n); } // down
    public class_2338 method_10095() { return method_10093(class_2350.field_11043); } // north
    public class_2338 method_10072() { return method_10093(class_2350.field_11035); } // south
    public class_2338 method_10067() { return method_10093(class_2350.field_11039); } // west
    public class_2338 method_10078() { return method_10093(class_2350.field_11034); } // east

    /** iterate: every position in the box spanned by the two corners, x fastest, then y, then z. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int minX = Math.min(a.method_10263(), b.method_10263()), maxX = Math.max(a.method_10263(), b.method_10263());
        int minY = Math.min(a.method_10264(), b.method_10264()), maxY = Math.max(a.method_10264(), b.method_10264());
        int minZ = Math.min(a.method_10260(), b.method_10260()), maxZ = Math.max(a.method_10260(), b.method_10260());
        return () -> new Iterator<>() {
            private int cx = minX, cy = minY, cz = minZ;
            private boolean done = false;

            @Override
            public boolean hasNext() { return !done; }

            @Override
            public class_2338 next() {
                if (done) throw new NoSuchElementException();
                // Each step builds a new immutable position. Minecraft's iterate instead reuses
                // one mutable position, which callers must copy with toImmutable before keeping
                // it.
                class_2338 pos = new class_2338(cx, cy, cz);
                if (++cx > maxX) {
                    cx = minX;
                    if (++cy > maxY) {
                        cy = minY;
                        if (++cz > maxZ) done = true;
                    }
                }
                return pos;
            }
        };
    }

    /** Mutable: a position whose coordinates can be changed in place. */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        public class_2339(int x, int y, int z) { super(x, y, z); }

        public class_2338.class_2339 method_10103(int x, int y, int z) { // set
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public class_2338.class_2339 method_10101(class_2382 v) { // set
            return method_10103(v.method_10263(), v.method_10264(), v.method_10260());
        }

        public class_2338.class_2339 method_10098(class_2350 d) { // move
            return method_10103(x + d.method_10148(), y + d.method_10164(), z + d.method_10165());
        }

        @Override
        public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
