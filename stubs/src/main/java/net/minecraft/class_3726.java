// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ShapeContext: who asks for a shape. The stand-in's shapes do not depend on it. */
public interface class_3726 {
    class_3726 ABSENT = new class_3726() {};

    static class_3726 method_16194() { return ABSENT; } // absent
}
