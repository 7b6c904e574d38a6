// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** LadderBlock: a thin ladder on the wall behind it; FACING points away from that wall. */
public class class_2399 extends class_2383 {
    public static final class_2754<class_2350> field_11253 = class_2383.field_11177; // FACING

    public class_2399(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11253, class_2741.field_12508);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2323.panel(state.method_11654(field_11253).method_10153(), 3);
    }

    /** The wall behind must have a solid face towards the ladder. */
    @Override
    protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
        class_2350 facing = state.method_11654(field_11253);
        class_2338 wall = pos.method_10093(facing.method_10153());
        return world.method_8320(wall).method_26206(world, wall, facing);
    }
}
