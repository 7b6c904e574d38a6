// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// Heightmap: which blocks count for the top of a column.
public class class_2902 {
    public enum class_2903 { // Type
        field_13197, // MOTION_BLOCKING: blocks with a collision shape, and fluids
        field_13203; // MOTION_BLOCKING_NO_LEAVES: the same without leaves

        boolean counts(class_1922 world, class_2338 pos, class_2680 state) {
            if (state.method_26215()) return false;
            boolean blocks = !state.method_26227().method_15769() || !state.method_26220(world, pos).method_1110();
            return blocks && (this == field_13197 || !state.method_26164(class_3481.field_15503));
        }
    }
}
