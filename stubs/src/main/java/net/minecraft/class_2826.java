// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.function.Predicate;

// ChunkSection: the 16x16x16 block states of one chunk section (no array while it is all air).
public class class_2826 {
    private class_2680[] states;

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public class_2680 method_12254(int x, int y, int z) { // getBlockState
        class_2680 state = states == null ? null : states[index(x, y, z)];
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    // setBlockState: stores the state and returns the previous one.
    public class_2680 method_12256(int x, int y, int z, class_2680 state) {
        class_2680 previous = method_12254(x, y, z);
        if (states == null) {
            if (state.method_26215()) return previous;
            states = new class_2680[4096];
        }
        states[index(x, y, z)] = state.method_26215() ? null : state;
        return previous;
    }

    // hasAny: whether any of the section's states (air included) passes the predicate.
    public boolean method_19523(Predicate<class_2680> predicate) {
        if (states == null) return predicate.test(class_2246.field_10124.method_9564());
        boolean air = false;
        for (class_2680 state : states) {
            if (state == null) air = true;
            else if (predicate.test(state)) return true;
        }
        return air && predicate.test(class_2246.field_10124.method_9564());
    }
}
