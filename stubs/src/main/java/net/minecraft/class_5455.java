// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** DynamicRegistryManager: the registries a world or server sees (here the global ones). */
public interface class_5455 extends class_7225.class_7874 {
    /** The one registry manager of the stand-in host. */
    class_5455 STAND_IN = new class_5455() {
    };
}
