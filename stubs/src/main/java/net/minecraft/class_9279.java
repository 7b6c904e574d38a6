// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtComponent: an item's custom data, an immutable wrapper around a compound. */
public final class class_9279 {
    /** DEFAULT: empty custom data. */
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of: wraps a copy of nbt. */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    /** copyNbt: a copy of the wrapped compound. */
    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_9279 component && nbt.equals(component.nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
