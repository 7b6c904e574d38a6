// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FenceBlock: a post joined to fences, gates and solid sides next to it; 1.5 blocks high to collide with. */
public class class_2354 extends class_2310 {

    public class_2354(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return postWithArms(state, 6, 10, 16);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return postWithArms(state, 6, 10, 24);
    }

    /** Joins fences, fence gates and solid faces on each side. */
    @Override
    protected class_2680 updateForNeighbors(class_2680 state, class_1922 world, class_2338 pos) {
        return connectSides(state, world, pos,
                n -> n.method_26204() instanceof class_2354 || n.method_26204() instanceof class_2349);
    }
}
