// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** CropBlock: grows through its age values on farmland; mature at the last one. */
public class class_2302 extends class_2248 {
    public static final class_2758 field_10835 = class_2741.field_12550; // AGE

    public class_2302(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(method_9824(), 0));
    }

    /** getAgeProperty */
    protected class_2758 method_9824() {
        return field_10835;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(method_9824());
    }

    public int method_9827() { return method_9824().max(); } // getMaxAge

    public int method_9829(class_2680 state) { return state.method_11654(method_9824()); } // getAge

    public class_2680 method_9828(int age) { return method_9564().method_11657(method_9824(), age); } // withAge

    public boolean method_9825(class_2680 state) { return method_9829(state) >= method_9827(); } // isMature

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        int age = method_9829(state);
        return class_2248.method_9541(0, 0, 0, 16, 2 + 14.0 * age / method_9827(), 16);
    }

    /** Crops stand only on farmland. */
    @Override
    protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
        return world.method_8320(pos.method_10074()).method_26204() instanceof class_2344;
    }
}
