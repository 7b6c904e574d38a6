// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// GameRules: a value for each rule key, the key's default until set.
public class class_1928 {
    public static final class_4313<Boolean> field_19388 = new class_4313<>("mobGriefing", true); // DO_MOB_GRIEFING

    private final Map<class_4313<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T method_76185(class_4313<T> rule) { // getValue
        return values.containsKey(rule) ? (T) values.get(rule) : rule.defaultValue;
    }

    public <T> void setValue(class_4313<T> rule, T value) {
        values.put(rule, value);
    }

    public static final class class_4313<T> { // Key
        private final String name;
        private final T defaultValue;

        public class_4313(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return name; }
    }
}
