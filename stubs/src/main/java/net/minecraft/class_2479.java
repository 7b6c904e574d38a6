// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Arrays;

/** NbtByteArray: a byte array (the array is stored, not copied). */
public final class class_2479 implements class_2520 {
    private final byte[] value;

    public class_2479(byte[] value) {
        this.value = value;
    }

    public byte[] value() {
        return value;
    }

    @Override
    public class_2479 method_10707() {
        return new class_2479(value.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2479 array && Arrays.equals(value, array.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[B;");
        for (int i = 0; i < value.length; i++) text.append(i == 0 ? "" : ",").append(value[i]);
        return text.append(']').toString();
    }
}
