// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// LootContextParameter: a named, typed value a loot roll can be given.
public class class_169<T> {
    private final class_2960 id;

    class_169(String path) {
        this.id = class_2960.method_60656(path);
    }

    @Override
    public String toString() { return id.toString(); }
}
