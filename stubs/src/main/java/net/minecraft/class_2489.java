// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtDouble: one double value. */
public record class_2489(double value) implements class_2514 {
    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public class_2489 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
