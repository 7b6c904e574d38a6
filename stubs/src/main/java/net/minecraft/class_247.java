// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BooleanBiFunction: combines "inside first shape" and "inside second shape". */
public interface class_247 {
    class_247 field_16886 = (a, b) -> a && !b; // ONLY_FIRST
    class_247 field_16896 = (a, b) -> a && b; // AND
    class_247 field_1366 = (a, b) -> a || b; // OR

    boolean apply(boolean a, boolean b);
}
