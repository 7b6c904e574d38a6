// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** SaplingBlock: a young tree on soil, without collision; STAGE counts its growth. */
public class class_2473 extends class_2248 {
    public static final class_2758 field_11476 = class_2741.field_12549; // STAGE

    public class_2473(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11476, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11476);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(2, 0, 2, 14, 12, 14);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
        return soilBelow(world, pos) || this == class_2246.field_37544 && world.method_8320(pos.method_10074()).method_27852(class_2246.field_10460);
    }

    /** Plants stand on dirt-tagged blocks and farmland. */
    static boolean soilBelow(class_1922 world, class_2338 pos) {
        class_2680 floor = world.method_8320(pos.method_10074());
        return floor.method_26164(class_3481.field_29822) || floor.method_26204() instanceof class_2344;
    }
}
