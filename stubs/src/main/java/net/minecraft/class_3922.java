// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** CampfireBlock: a low fire pit; LIT campfires smoke out hives above them. */
public class class_3922 extends class_2248 {
    public static final class_2746 field_17352 = class_2741.field_12548; // LIT

    public class_3922(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_17352, true).method_11657(class_2741.field_12552, false)
                .method_11657(class_2741.field_12508, false).method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_17352, class_2741.field_12552, class_2741.field_12508, class_2741.field_12481);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(0, 0, 0, 16, 7, 16);
    }

    /** isLitCampfire */
    public static boolean method_23473(class_2680 state) {
        return state.method_26204() instanceof class_3922 && state.method_11654(field_17352);
    }

    /**
     * isLitCampfireInRange: a lit campfire within five blocks below pos, with nothing solid in
     * between to stop its smoke.
     */
    public static boolean method_23895(class_1937 world, class_2338 pos) {
        for (int i = 1; i <= 5; i++) {
            class_2338 below = pos.method_10087(i);
            class_2680 state = world.method_8320(below);
            if (method_23473(state)) return true;
            if (state.method_26206(world, below, class_2350.field_11036) || state.method_26206(world, below, class_2350.field_11033)) {
                return false;
            }
        }
        return false;
    }
}
