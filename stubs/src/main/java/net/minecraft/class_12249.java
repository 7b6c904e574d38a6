// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Render layer factory: one translucent layer per texture, created once. */
public final class class_12249 {
    private static final Map<class_2960, class_1921> TRANSLUCENT = new ConcurrentHashMap<>();

    private class_12249() {
    }

    // The translucent layer for a texture (the preview draws ghost blocks with it).
    public static class_1921 method_76000(class_2960 texture) {
        return TRANSLUCENT.computeIfAbsent(texture, t -> new class_1921("translucent", t));
    }
}
