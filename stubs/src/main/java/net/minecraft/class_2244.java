// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** BedBlock: two halves; FACING points from the foot to the head. */
public class class_2244 extends class_2383 {
    public static final class_2754<class_2742> field_9967 = class_2741.field_12483; // PART
    public static final class_2746 field_9968 = class_2741.field_12528; // OCCUPIED

    public class_2244(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_9967, class_2742.field_12557).method_11657(field_9968, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, field_9967, field_9968);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(0, 0, 0, 16, 9, 16);
    }

    /** Only the foot drops the bed. */
    @Override
    protected java.util.List<class_1799> droppedStacks(class_2680 state, class_1799 tool) {
        return state.method_11654(field_9967) == class_2742.field_12560 ? java.util.List.of() : super.droppedStacks(state, tool);
    }
}
