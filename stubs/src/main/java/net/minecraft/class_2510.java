// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** StairsBlock: a half slab plus a raised half on the FACING side. */
public class class_2510 extends class_2248 {
    public static final class_2754<class_2350> field_11571 = class_2741.field_12481; // FACING
    public static final class_2754<class_2760> field_11572 = class_2741.field_12518; // HALF
    public static final class_2754<class_2778> field_11565 = class_2741.field_12535; // SHAPE

    public class_2510(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11571, class_2350.field_11043).method_11657(field_11572, class_2760.field_12617)
                .method_11657(field_11565, class_2778.field_12710).method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11571, field_11572, field_11565, class_2741.field_12508);
    }

    /**
     * The SHAPE property is ignored here, so inner and outer corner stairs get the straight
     * outline; the game's stairs add or cut a quarter block for those corners.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        boolean bottom = state.method_11654(field_11572) == class_2760.field_12617;
        class_265 slab = bottom ? class_2248.method_9541(0, 0, 0, 16, 8, 16) : class_2248.method_9541(0, 8, 0, 16, 16, 16);
        double y1 = bottom ? 8 : 0, y2 = bottom ? 16 : 8;
        class_265 step = switch (state.method_11654(field_11571)) {
            case field_11035 -> class_2248.method_9541(0, y1, 8, 16, y2, 16);
            case field_11039 -> class_2248.method_9541(0, y1, 0, 8, y2, 16);
            case field_11034 -> class_2248.method_9541(8, y1, 0, 16, y2, 16);
            default -> class_2248.method_9541(0, y1, 0, 16, y2, 8);
        };
        return class_259.method_17786(slab, step);
    }
}
