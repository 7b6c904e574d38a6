// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** SlabBlock: a half block at the bottom or top, or a double slab. */
public class class_2482 extends class_2248 {
    public static final class_2754<class_2771> field_11501 = class_2741.field_12485; // TYPE

    public class_2482(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11501, class_2771.field_12681).method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11501, class_2741.field_12508);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_11501)) {
            case field_12681 -> class_2248.method_9541(0, 0, 0, 16, 8, 16);
            case field_12679 -> class_2248.method_9541(0, 8, 0, 16, 16, 16);
            case field_12682 -> class_259.method_1077();
        };
    }

    /** A double slab drops two slabs. */
    @Override
    protected java.util.List<class_1799> droppedStacks(class_2680 state, class_1799 tool) {
        java.util.List<class_1799> drops = super.droppedStacks(state, tool);
        if (state.method_11654(field_11501) == class_2771.field_12682 && drops.size() == 1) {
            return java.util.List.of(new class_1799(drops.get(0).method_7909(), 2));
        }
        return drops;
    }
}
