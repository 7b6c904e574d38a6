// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BeehiveBlock: a hive facing one way, holding HONEY_LEVEL 0 to 5 (5 = ready to harvest). */
public class class_4481 extends class_2248 {
    public static final class_2754<class_2350> field_20419 = class_2383.field_11177; // FACING
    public static final class_2758 field_20420 = class_2741.field_20432; // HONEY_LEVEL

    public class_4481(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_20420, 0).method_11657(field_20419, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_20419, field_20420);
    }

    public static int method_23904(class_2680 state) { // getHoneyLevel
        return state.method_11654(field_20420);
    }
}
