// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtInt: one int value. */
public record class_2497(int value) implements class_2514 {
    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public class_2497 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
