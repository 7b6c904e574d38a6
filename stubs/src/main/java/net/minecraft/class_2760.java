// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BlockHalf: the top or bottom half of a block (stairs). */
public enum class_2760 implements class_3542 {
    field_12619("top"), // TOP
    field_12617("bottom"); // BOTTOM

    private final String name;

    class_2760(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
