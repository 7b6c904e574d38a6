// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** NbtByte: one byte value. */
public record class_2481(byte value) implements class_2514 {
    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public class_2481 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
