// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FlowerBlock: a small plant on soil, without collision. */
public class class_2356 extends class_2248 {
    public class_2356(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(5, 0, 5, 11, 10, 11);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
        return class_2473.soilBelow(world, pos);
    }
}
