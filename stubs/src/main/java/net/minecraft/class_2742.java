// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BedPart: the two halves of a bed. */
public enum class_2742 implements class_3542 {
    field_12560("head"), // HEAD
    field_12557("foot"); // FOOT

    private final String name;

    class_2742(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
