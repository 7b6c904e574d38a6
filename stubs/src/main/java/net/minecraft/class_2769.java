// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.List;
import java.util.Optional;

/** Property: a named block-state property with a fixed list of values. Compared by identity. */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String method_11899() { return name; } // getName

    public Class<T> method_11902() { return type; } // getType

    /** getValues, in their fixed order. */
    public abstract List<T> method_11898();

    /** name: the text form of a value. */
    public abstract String method_11901(T value);

    /** parse: the value with this text form, empty when there is none. */
    public Optional<T> method_11900(String text) {
        for (T value : method_11898()) if (method_11901(value).equals(text)) return Optional.of(value);
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + method_11898() + "}";
    }
}
