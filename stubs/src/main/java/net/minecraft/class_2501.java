// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Arrays;

/** NbtLongArray: a long array (the array is stored, not copied). */
public final class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) {
        this.value = value;
    }

    public long[] value() {
        return value;
    }

    @Override
    public class_2501 method_10707() {
        return new class_2501(value.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2501 array && Arrays.equals(value, array.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) text.append(i == 0 ? "" : ",").append(value[i]);
        return text.append(']').toString();
    }
}
