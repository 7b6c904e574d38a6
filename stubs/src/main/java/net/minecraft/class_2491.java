// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtEnd: the empty value (also ends a compound in the binary format). */
public final class class_2491 implements class_2520 {
    public static final class_2491 INSTANCE = new class_2491();

    private class_2491() {
    }

    @Override
    public class_2491 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
