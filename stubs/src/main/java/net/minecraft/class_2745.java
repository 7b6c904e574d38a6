// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ChestType: a single chest or one half of a double chest. */
public enum class_2745 implements class_3542 {
    field_12569("single"), // SINGLE
    field_12574("left"), // LEFT
    field_12571("right"); // RIGHT

    private final String name;

    class_2745(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
