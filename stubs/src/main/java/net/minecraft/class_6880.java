// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Optional;

/** RegistryEntry: a value together with its registry key when it has one. */
public interface class_6880<T> {
    // value
    T comp_349();

    /** The key of this entry, empty for a direct (unregistered) entry. */
    Optional<class_5321<T>> key();

    // matchesKey
    default boolean method_40225(class_5321<T> key) {
        return key().isPresent() && key().get() == key;
    }

    // isIn(tag)
    default boolean method_40220(class_6862<T> tag) {
        Optional<class_5321<T>> key = key();
        if (key.isPresent()) {
            return key.get().registryId().equals(tag.registry().method_29177()) && tag.containsId(key.get().method_29177());
        }
        return tag.contains(comp_349());
    }

    /** An entry for a registered value with its key. */
    static <T> class_6880<T> of(class_5321<T> key, T value) {
        return new Reference<>(key, value);
    }

    /** An entry for a value that is not in any registry. */
    static <T> class_6880<T> direct(T value) {
        return new Reference<>(null, value);
    }

    final class Reference<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        private Reference(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public Optional<class_5321<T>> key() {
            return Optional.ofNullable(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
