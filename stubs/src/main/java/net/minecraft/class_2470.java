// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BlockRotation: quarter turns about the vertical axis, in clockwise order. */
public enum class_2470 {
    field_11467, // NONE
    field_11463, // CLOCKWISE_90
    field_11464, // CLOCKWISE_180
    field_11465; // COUNTERCLOCKWISE_90

    /** rotate: turns a horizontal direction; up and down stay. */
    public class_2350 method_10503(class_2350 direction) {
        if (direction.method_10161() < 0) return direction;
        return switch (this) {
            case field_11467 -> direction;
            case field_11463 -> direction.method_10170();
            case field_11464 -> direction.method_10153();
            case field_11465 -> direction.method_10160();
        };
    }
}
