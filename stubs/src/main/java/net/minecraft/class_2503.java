// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtLong: one long value. */
public record class_2503(long value) implements class_2514 {
    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public class_2503 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
