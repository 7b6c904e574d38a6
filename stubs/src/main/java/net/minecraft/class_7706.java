// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ItemGroups: keys of the creative tabs the mod adds items to. */
public final class class_7706 {
    private class_7706() {
    }

    /** The registry of creative tabs. */
    public static final class_5321<class_2378<class_1761>> ITEM_GROUP_REGISTRY =
            class_5321.method_29180(class_2960.method_60656("item_group"));

    // FUNCTIONAL
    public static final class_5321<class_1761> field_40197 =
            class_5321.method_29179(ITEM_GROUP_REGISTRY, class_2960.method_60656("functional_blocks"));
}
