// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// LootWorldContext: the world, parameters and luck of one loot roll.
public class class_8567 {
    private final class_3218 world;
    private final Map<class_169<?>, Object> parameters;
    private final float luck;

    private class_8567(class_3218 world, Map<class_169<?>, Object> parameters, float luck) {
        this.world = world;
        this.parameters = parameters;
        this.luck = luck;
    }

    public class_3218 world() { return world; }

    public float luck() { return luck; }

    @SuppressWarnings("unchecked")
    public <T> T get(class_169<T> parameter) { return (T) parameters.get(parameter); }

    public static class class_8568 { // Builder
        private final class_3218 world;
        private final Map<class_169<?>, Object> parameters = new HashMap<>();
        private float luck;

        public class_8568(class_3218 world) {
            this.world = world;
        }

        public <T> class_8568 method_51874(class_169<T> parameter, T value) { // add
            parameters.put(parameter, value);
            return this;
        }

        public class_8568 method_51871(float luck) { // luck
            this.luck = luck;
            return this;
        }

        public class_8567 method_51875(class_176 type) { // build
            type.validate(parameters.keySet());
            return new class_8567(world, Map.copyOf(parameters), luck);
        }
    }
}
