// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** RegistryKeys: the keys of the registries the mod names. */
public final class class_7924 {
    private class_7924() {
    }

    // ITEM
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(class_2960.method_60656("item"));
    // POINT_OF_INTEREST_TYPE
    public static final class_5321<class_2378<class_4158>> field_41212 = class_5321.method_29180(class_2960.method_60656("point_of_interest_type"));
    // VILLAGER_PROFESSION
    public static final class_5321<class_2378<class_3852>> field_41234 = class_5321.method_29180(class_2960.method_60656("villager_profession"));
    // BLOCK
    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(class_2960.method_60656("block"));
    // RECIPE (raw: the recipe type is not part of the stand-in registries)
    @SuppressWarnings("rawtypes")
    public static final class_5321 field_52178 = class_5321.method_29180(class_2960.method_60656("recipe"));
    // FLUID (used by the fluid tags)
    public static final class_5321<class_2378<class_3611>> FLUID = class_5321.method_29180(class_2960.method_60656("fluid"));
}
