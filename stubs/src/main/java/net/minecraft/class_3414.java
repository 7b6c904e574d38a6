// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// SoundEvent: a sound by id.
public class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    static class_3414 of(String path) {
        return new class_3414(class_2960.method_60656(path));
    }

    @Override
    public String toString() { return id.toString(); }
}
