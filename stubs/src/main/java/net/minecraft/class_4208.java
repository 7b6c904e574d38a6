// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** GlobalPos: a block position in a dimension. */
public record class_4208(class_5321<class_1937> comp_2207, class_2338 comp_2208) {
    public static class_4208 method_39460(class_5321<class_1937> dimension, class_2338 pos) { // create
        return new class_4208(dimension, pos);
    }
}
