// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Fluids: the vanilla fluids, registered under their ids when this class loads. */
public final class class_3612 {
    private class_3612() {}

    public static final class_3611 field_15906 = new class_3611("empty", false); // EMPTY
    public static final class_3611 field_15910 = new class_3611("water", true); // WATER
    public static final class_3611 field_15909 = new class_3611("water", false); // FLOWING_WATER
    public static final class_3611 field_15908 = new class_3611("lava", true); // LAVA
    public static final class_3611 field_15907 = new class_3611("lava", false); // FLOWING_LAVA

    static {
        class_3611.pair(field_15910, field_15909);
        class_3611.pair(field_15908, field_15907);
        class_2378.method_10230(class_7923.FLUID, class_2960.method_60656("empty"), field_15906);
        class_2378.method_10230(class_7923.FLUID, class_2960.method_60656("water"), field_15910);
        class_2378.method_10230(class_7923.FLUID, class_2960.method_60656("flowing_water"), field_15909);
        class_2378.method_10230(class_7923.FLUID, class_2960.method_60656("lava"), field_15908);
        class_2378.method_10230(class_7923.FLUID, class_2960.method_60656("flowing_lava"), field_15907);
    }
}
