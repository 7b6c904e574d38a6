// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** DefaultedRegistry: a registry whose lookups give a default value (and id) instead of null. */
public interface class_7922<T> extends class_2378<T> {
    /** The id whose value is returned for unknown ids. */
    class_2960 defaultId();

    /** A defaulted registry kept in memory. */
    class Simple<T> extends class_2378.Simple<T> implements class_7922<T> {
        private final class_2960 defaultId;

        public Simple(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
            super(key);
            this.defaultId = defaultId;
        }

        @Override
        public class_2960 defaultId() {
            return defaultId;
        }

        @Override
        public class_2960 method_10221(T value) {
            class_2960 id = idOrNull(value);
            return id != null ? id : defaultId;
        }

        @Override
        public T method_63535(class_2960 id) {
            T value = super.method_63535(id);
            return value != null ? value : super.method_63535(defaultId);
        }

        @Override
        public T method_10200(int rawId) {
            T value = super.method_10200(rawId);
            return value != null ? value : super.method_63535(defaultId);
        }
    }
}
