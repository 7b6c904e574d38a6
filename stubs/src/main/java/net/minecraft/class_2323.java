// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** DoorBlock: a two-high door; the panel turns about its hinge when open. */
public class class_2323 extends class_2383 {
    public static final class_2754<class_2350> field_10938 = class_2383.field_11177; // FACING
    public static final class_2746 field_10945 = class_2741.field_12537; // OPEN
    public static final class_2754<class_2750> field_10941 = class_2741.field_12520; // HINGE
    public static final class_2746 field_10940 = class_2741.field_12484; // POWERED
    public static final class_2754<class_2756> field_10946 = class_2741.field_12533; // HALF

    public class_2323(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10945, false).method_11657(field_10941, class_2750.field_12588)
                .method_11657(field_10940, false).method_11657(field_10946, class_2756.field_12607));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10938, field_10945, field_10941, field_10940, field_10946);
    }

    /** A 3/16 panel on the side facing points away from; an open door lies along its hinge side. */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_2350 facing = state.method_11654(field_10938);
        class_2350 side = facing.method_10153();
        if (state.method_11654(field_10945)) {
            side = state.method_11654(field_10941) == class_2750.field_12586 ? facing.method_10160() : facing.method_10170();
        }
        return panel(side, 3);
    }

    /** A full-height panel of the given thickness (sixteenths) against one side of the block. */
    static class_265 panel(class_2350 side, double t) {
        return switch (side) {
            case field_11043 -> class_2248.method_9541(0, 0, 0, 16, 16, t);
            case field_11035 -> class_2248.method_9541(0, 0, 16 - t, 16, 16, 16);
            case field_11039 -> class_2248.method_9541(0, 0, 0, t, 16, 16);
            case field_11034 -> class_2248.method_9541(16 - t, 0, 0, 16, 16, 16);
            default -> class_259.method_1077();
        };
    }

    /** The lower half needs a solid floor; the upper half needs the lower half below it. */
    @Override
    protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
        class_2338 below = pos.method_10074();
        class_2680 floor = world.method_8320(below);
        if (state.method_11654(field_10946) == class_2756.field_12607) {
            return floor.method_26206(world, below, class_2350.field_11036);
        }
        return floor.method_27852(this) && floor.method_11654(field_10946) == class_2756.field_12607;
    }
}
