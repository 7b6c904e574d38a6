// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FenceBlock: a post joined to fences, gates and solid sides next to it; 1.5 blocks high to collide with. */
public class class_2354 extends class_2248 {

    public class_2354(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12489, false).method_11657(class_2741.field_12487, false)
                .method_11657(class_2741.field_12540, false).method_11657(class_2741.field_12527, false).method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12489, class_2741.field_12487, class_2741.field_12540, class_2741.field_12527, class_2741.field_12508);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2389.postWithArms(state, 6, 10, 16);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2389.postWithArms(state, 6, 10, 24);
    }

    /** Joins fences, fence gates and solid faces on each side. */
    @Override
    protected class_2680 updateForNeighbors(class_2680 state, class_1922 world, class_2338 pos) {
        return class_2389.connectSides(state, world, pos,
                n -> n.method_26204() instanceof class_2354 || n.method_26204() instanceof class_2349);
    }
}
