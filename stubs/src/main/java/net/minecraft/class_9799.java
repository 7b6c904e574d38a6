// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BufferAllocator: a vertex memory budget of a given size (nothing is allocated off-heap here). */
public class class_9799 implements AutoCloseable {
    private final int size;
    private boolean closed;

    public class_9799(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative buffer size " + size);
        }
        this.size = size;
    }

    public int size() {
        return size;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
