// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** WallShape: the height of a wall side. */
public enum class_4778 implements class_3542 {
    field_22178("none"), // NONE
    field_22179("low"), // LOW
    field_22180("tall"); // TALL

    private final String name;

    class_4778(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
