// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * StateManager: makes every combination of an owner's property values once. Properties are kept
 * sorted by name; the first state has every property at its first value.
 */
public class class_2689<O, S extends class_2688<O, S>> {
    private final O owner;
    private final Map<String, class_2769<?>> properties;
    private final ImmutableList<S> states;

    protected class_2689(O owner, List<class_2769<?>> props, class_2691<O, S> factory) {
        this.owner = owner;
        List<class_2769<?>> sorted = new ArrayList<>(props);
        sorted.sort(Comparator.comparing(class_2769::method_11899));
        Map<String, class_2769<?>> byName = new LinkedHashMap<>();
        for (class_2769<?> p : sorted) {
            if (byName.put(p.method_11899(), p) != null) {
                throw new IllegalArgumentException(owner + " has two properties named " + p.method_11899());
            }
        }
        this.properties = java.util.Collections.unmodifiableMap(byName);

        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : sorted) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : p.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(p, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> all = new HashMap<>();
        ImmutableList.Builder<S> list = ImmutableList.builder();
        for (Map<class_2769<?>, Comparable<?>> combo : combos) {
            S state = factory.create(owner, combo);
            all.put(state.method_11656(), state);
            list.add(state);
        }
        this.states = list.build();
        for (S state : states) state.linkSiblings(all);
    }

    public ImmutableList<S> method_11662() { return states; } // getStates

    public S method_11664() { return states.get(0); } // getDefaultState

    public O method_11660() { return owner; } // getOwner

    public Collection<class_2769<?>> method_11659() { return properties.values(); } // getProperties

    public class_2769<?> method_11663(String name) { return properties.get(name); } // getProperty

    /** Factory: makes one state from its owner and property values. */
    public interface class_2691<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> entries);
    }

    /** Builder: collects the properties, then builds the manager. */
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final List<class_2769<?>> props = new ArrayList<>();

        public class_2690(O owner) { this.owner = owner; }

        /**
         * Adds the properties without checking them, unlike Minecraft, whose builder rejects a
         * property with fewer than two values, or a property or value name made of anything but
         * lowercase letters, digits and underscores.
         */
        public class_2690<O, S> method_11667(class_2769<?>... added) { // add
            props.addAll(Arrays.asList(added));
            return this;
        }

        public class_2689<O, S> method_11668(class_2691<O, S> factory) { // build
            return new class_2689<>(owner, props, factory);
        }
    }
}
