// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// HitResult: where a ray stopped.
public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_17784() { return pos; } // getPos

    public abstract class_239.class_240 method_17783(); // getType

    public enum class_240 { // Type
        field_1333, // MISS
        field_1332  // BLOCK
    }
}
