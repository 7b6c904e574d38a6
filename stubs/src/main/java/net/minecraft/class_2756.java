// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** DoubleBlockHalf: the halves of a two-block-tall block. */
public enum class_2756 implements class_3542 {
    field_12609("upper"), // UPPER
    field_12607("lower"); // LOWER

    private final String name;

    class_2756(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
