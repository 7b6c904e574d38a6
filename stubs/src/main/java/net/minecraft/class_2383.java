// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** HorizontalFacingBlock: a block that faces one of the four horizontal directions (north by default). */
public class class_2383 extends class_2248 {
    public static final class_2754<class_2350> field_11177 = class_2741.field_12481; // FACING

    public class_2383(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }
}
