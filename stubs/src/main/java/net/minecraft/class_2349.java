// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FenceGateBlock: a gate in a fence line; open gates let entities through. */
public class class_2349 extends class_2383 {
    public static final class_2746 field_11026 = class_2741.field_12537; // OPEN
    public static final class_2746 field_11021 = class_2741.field_12484; // POWERED
    public static final class_2746 field_11024 = class_2741.field_12491; // IN_WALL

    public class_2349(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11026, false).method_11657(field_11021, false).method_11657(field_11024, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, field_11026, field_11021, field_11024);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        boolean alongX = state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051;
        return alongX ? class_2248.method_9541(0, 0, 6, 16, 16, 10) : class_2248.method_9541(6, 0, 0, 10, 16, 16);
    }

    /** Closed gates block up to 1.5 blocks high; open gates have no collision. */
    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        if (state.method_11654(field_11026)) return class_259.method_1073();
        boolean alongX = state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051;
        return alongX ? class_2248.method_9541(0, 0, 6, 16, 24, 10) : class_2248.method_9541(6, 0, 0, 10, 24, 16);
    }
}
