// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ItemConvertible: anything that stands for an item (items themselves, blocks). */
public interface class_1935 {
    class_1792 method_8389(); // asItem
}
