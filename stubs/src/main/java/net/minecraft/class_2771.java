// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** SlabType: where a slab sits in its block. */
public enum class_2771 implements class_3542 {
    field_12679("top"), // TOP
    field_12681("bottom"), // BOTTOM
    field_12682("double"); // DOUBLE

    private final String name;

    class_2771(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
