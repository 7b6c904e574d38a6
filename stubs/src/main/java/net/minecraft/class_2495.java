// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Arrays;

/** NbtIntArray: a int array (the array is stored, not copied). */
public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] value() {
        return value;
    }

    @Override
    public class_2495 method_10707() {
        return new class_2495(value.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2495 array && Arrays.equals(value, array.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) text.append(i == 0 ? "" : ",").append(value[i]);
        return text.append(']').toString();
    }
}
