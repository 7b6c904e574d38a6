// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.function.Predicate;

/** HorizontalConnectingBlock: fences and panes, a post with a side property towards each joined neighbour. */
public abstract class class_2310 extends class_2248 {

    protected class_2310(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12489, false).method_11657(class_2741.field_12487, false)
                .method_11657(class_2741.field_12540, false).method_11657(class_2741.field_12527, false).method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12489, class_2741.field_12487, class_2741.field_12540, class_2741.field_12527, class_2741.field_12508);
    }

    /** A centre post from lo to hi (sixteenths) with an arm towards each joined side, height h. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class_265 postWithArms(class_2680 state, double lo, double hi, double h) {
        class_265 shape = class_2248.method_9541(lo, 0, lo, hi, h, hi);
        for (class_2350 side : class_2350.class_2353.field_11062) {
            class_2769 p = class_4970.sideProperty(state, side);
            if (p == null) continue;
            Object value = state.method_11654(p);
            if (Boolean.FALSE.equals(value) || value == class_4778.field_22178) continue;
            class_265 arm = switch (side) {
                case field_11043 -> class_2248.method_9541(lo, 0, 0, hi, h, lo);
                case field_11035 -> class_2248.method_9541(lo, 0, hi, hi, h, 16);
                case field_11039 -> class_2248.method_9541(0, 0, lo, lo, h, hi);
                default -> class_2248.method_9541(hi, 0, lo, 16, h, hi);
            };
            shape = class_259.method_17786(shape, arm);
        }
        return shape;
    }

    /** Sets each side property to whether the neighbour there joins (by kind, or by a solid facing side). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class_2680 connectSides(class_2680 state, class_1922 world, class_2338 pos, Predicate<class_2680> joinsKind) {
        class_2680 result = state;
        for (class_2350 side : class_2350.class_2353.field_11062) {
            class_2769 p = class_4970.sideProperty(state, side);
            if (p == null) continue;
            class_2338 at = pos.method_10093(side);
            class_2680 neighbor = world.method_8320(at);
            boolean joins = joinsKind.test(neighbor) || !(neighbor.method_26204() instanceof class_2397)
                    && neighbor.method_26206(world, at, side.method_10153());
            Object value = p.method_11898().contains(Boolean.TRUE) ? (Object) joins
                    : joins ? class_4778.field_22179 : class_4778.field_22178;
            result = result.method_11657(p, (Comparable) value);
        }
        return result;
    }
}
