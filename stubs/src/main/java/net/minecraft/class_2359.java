// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** IndexedIterable: values that have raw numeric ids. */
public interface class_2359<T> extends Iterable<T> {
    int method_10206(T value); // getRawId (-1 when unknown)

    T method_10200(int id); // get (null when unknown)

    int method_10204(); // size
}
