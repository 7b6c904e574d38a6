// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** FluidState: a fluid and how much of it is here (8 = full; 0 for no fluid). */
public final class class_3610 {
    private final class_3611 fluid;
    private final int level;

    class_3610(class_3611 fluid, int level) {
        this.fluid = fluid;
        this.level = level;
    }

    public class_3611 method_15772() { return fluid; } // getFluid

    public int method_15761() { return level; } // getLevel

    public boolean method_15769() { return fluid.isEmptyFluid(); } // isEmpty

    public boolean method_15771() { return fluid.method_15793(this); } // isStill

    /** isIn: whether the fluid is a member of the tag. */
    public boolean method_15767(class_6862<class_3611> tag) { return tag.contains(fluid); }

    /** getBlockState: the fluid block holding this fluid (air for none). */
    public class_2680 method_15759() {
        if (fluid.isEmptyFluid()) return class_2246.field_10124.method_9564();
        class_2248 block = fluid.type().equals("water") ? class_2246.field_10382 : class_2246.field_10164;
        int blockLevel = fluid.method_15793(this) ? 0 : level >= 8 ? 8 : 8 - level;
        return block.method_9564().method_11657(class_2404.field_11278, blockLevel);
    }

    @Override
    public String toString() { return fluid + "[" + level + "]"; }
}
