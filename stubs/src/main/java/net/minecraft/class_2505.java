// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtSizeTracker: limits the bytes and nesting depth NbtIo may read. */
public class class_2505 {
    private static final int MAX_DEPTH = 512;
    private final long maxBytes;
    private final int maxDepth;
    private long allocated;
    private int depth;

    public class_2505(long maxBytes, int maxDepth) {
        this.maxBytes = maxBytes;
        this.maxDepth = maxDepth;
    }

    /** of(maxBytes) */
    public static class_2505 method_53899(long maxBytes) {
        return new class_2505(maxBytes, MAX_DEPTH);
    }

    /** ofUnlimitedBytes() */
    public static class_2505 method_53898() {
        return new class_2505(Long.MAX_VALUE, MAX_DEPTH);
    }

    /** Counts bytes about to be held in memory; throws when the limit is passed. */
    public void add(long bytes) {
        if (bytes < 0) throw new IllegalArgumentException("Tried to account NBT tag with negative size: " + bytes);
        if (allocated + bytes > maxBytes || allocated + bytes < 0) {
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: "
                    + allocated + " + " + bytes + " bytes where max allowed: " + maxBytes);
        }
        allocated += bytes;
    }

    public void pushStack() {
        if (++depth > maxDepth) throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
    }

    public void popStack() {
        depth--;
    }

    public long getAllocatedBytes() {
        return allocated;
    }
}
