// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * EnchantmentHelper. Stacks in the stand-in carry no enchantment component, so every stack has
 * Lure 0 and Luck of the Sea 0.
 */
public final class class_1890 {
    private class_1890() {
    }

    /** getFishingTimeReduction: 5 seconds per Lure level, here always level 0. */
    public static float method_60158(class_3218 world, class_1799 stack, class_1297 user) {
        return 0.0F;
    }

    /** getFishingLuckBonus: the Luck of the Sea level, here always 0. */
    public static int method_8223(class_3218 world, class_1799 stack, class_1297 user) {
        return 0;
    }
}
