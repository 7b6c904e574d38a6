// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// GameEvent: a world event that listeners (sculk sensors and the like) may hear.
public class class_5712 {
    // The event the beekeeper emits at a hive it harvests; its vanilla id is not in the name table.
    public static final class_6880<class_5712> field_28733 = class_6880.direct(new class_5712("field_28733"));

    private final String name;

    private class_5712(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
