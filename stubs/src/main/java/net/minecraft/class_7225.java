// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

/** RegistryWrapper: read access to a registry's entries. */
public interface class_7225<T> {
    /** RegistryWrapper.Impl: a wrapper that knows the key of its registry. */
    interface class_7226<T> extends class_7225<T> {
        // getKey: the key of this registry
        class_5321<? extends class_2378<T>> method_46765();
    }

    /** WrapperLookup: finds registries; here every registry is a global one in class_7923. */
    interface class_7874 {
        // getOps: DynamicOps of the given format that can also see the registries
        default <V> class_6903<V> method_57093(DynamicOps<V> ops) {
            return new class_6903<>(ops, this);
        }
    }
}
