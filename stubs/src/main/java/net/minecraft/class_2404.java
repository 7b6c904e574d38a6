// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FluidBlock: the block form of water or lava. LEVEL 0 is a source; higher levels are flowing. */
public class class_2404 extends class_2248 {
    public static final class_2758 field_11278 = class_2741.field_12538; // LEVEL

    private final java.util.function.Supplier<class_3611> fluid;

    /** The fluid is looked up on first use, so making the block does not load the fluids early. */
    public class_2404(java.util.function.Supplier<class_3611> fluid, class_4970.class_2251 settings) {
        super(settings);
        this.fluid = fluid;
        method_9590(method_9564().method_11657(field_11278, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11278);
    }

    /** A source gives the still fluid; level n (1..7) gives the flowing fluid with 8 - n; 8 and up fall at full height. */
    @Override
    protected class_3610 method_9545(class_2680 state) {
        int level = state.method_11654(field_11278);
        if (level == 0) return fluid.get().method_15785();
        return fluid.get().flowing().flowingState(level >= 8 ? 8 : 8 - level);
    }
}
