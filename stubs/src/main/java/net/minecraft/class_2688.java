// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * State: one combination of property values of an owner (a block). Every combination exists once
 * (made by the owner's StateManager), so states compare by identity and with() returns the
 * interned sibling.
 */
public abstract class class_2688<O, S> {
    protected final O field_24739; // owner
    private final Map<class_2769<?>, Comparable<?>> entries;
    private Map<Map<class_2769<?>, Comparable<?>>, S> siblings;
    private Map<class_2769<?>, Map<Comparable<?>, S>> withTable;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.field_24739 = owner;
        this.entries = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /** Called by the StateManager once every state of the owner exists. */
    void linkSiblings(Map<Map<class_2769<?>, Comparable<?>>, S> all) {
        this.siblings = all;
    }

    public boolean method_28498(class_2769<?> property) { // contains
        return entries.containsKey(property);
    }

    public Collection<class_2769<?>> method_28501() { // getProperties
        return entries.keySet();
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() { // getEntries
        return entries;
    }

    /** get: the value of the property; fails when the state does not have it. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_24739);
        }
        return (T) value;
    }

    /** with: the state with the property set to the value (this state when it is the same). */
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Comparable<?> current = entries.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
        }
        S result = table().getOrDefault(property, Map.of()).get(value);
        if (result == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739
                    + ", it is not an allowed value");
        }
        return result;
    }

    /** cycle: the state with the property's next value (wrapping around). */
    public <T extends Comparable<T>> S method_28493(class_2769<T> property) {
        List<T> values = property.method_11898();
        int index = values.indexOf(method_11654(property));
        return method_11657(property, values.get((index + 1) % values.size()));
    }

    private Map<class_2769<?>, Map<Comparable<?>, S>> table() {
        if (withTable == null) {
            Map<class_2769<?>, Map<Comparable<?>, S>> table = new HashMap<>();
            for (class_2769<?> property : entries.keySet()) {
                Map<Comparable<?>, S> byValue = new HashMap<>();
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> key = new LinkedHashMap<>(entries);
                    key.put(property, value);
                    S state = siblings.get(key);
                    if (state != null) byValue.put(value, state);
                }
                table.put(property, byValue);
            }
            withTable = table;
        }
        return withTable;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(class_2769 property, Comparable value) {
        return property.method_11901(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(field_24739));
        if (!entries.isEmpty()) {
            text.append('[').append(entries.entrySet().stream()
                    .map(e -> e.getKey().method_11899() + "=" + valueName(e.getKey(), e.getValue()))
                    .collect(Collectors.joining(","))).append(']');
        }
        return text.toString();
    }
}
