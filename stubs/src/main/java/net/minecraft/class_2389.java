// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PaneBlock: a thin pane joined to panes, walls and solid sides next to it. */
public class class_2389 extends class_2310 {

    public class_2389(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return postWithArms(state, 7, 9, 16);
    }

    @Override
    protected class_2680 updateForNeighbors(class_2680 state, class_1922 world, class_2338 pos) {
        return connectSides(state, world, pos, n -> n.method_26204() instanceof class_2389 || n.method_26204() instanceof class_2544);
    }
}
