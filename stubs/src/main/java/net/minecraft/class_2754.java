// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

/** EnumProperty: some or all constants of an enum, named by their asString. */
public final class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> values;

    private class_2754(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) { // of
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11849(String name, Class<T> type, T... values) { // of
        return new class_2754<>(name, type, Arrays.asList(values));
    }

    @Override
    public List<T> method_11898() { return values; }

    @Override
    public String method_11901(T value) { return value.method_15434(); }
}
