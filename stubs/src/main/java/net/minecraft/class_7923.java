// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * Registries: the global registries. Loading this class also loads the classes that register the
 * vanilla values (blocks, items, fluids, professions), so lookups by id see them.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class class_7923 {
    private class_7923() {
    }

    // REGISTRIES: every registry below, by its key's id
    public static final class_2378<class_2378<?>> field_41167 =
            new class_2378.Simple<>((class_5321) class_5321.method_29180(class_2960.method_60656("root")));
    // BLOCK (default minecraft:air)
    public static final class_7922<class_2248> field_41175 = add(new class_7922.Simple<>(class_7924.field_41254, class_2960.method_60656("air")));
    // ITEM (default minecraft:air)
    public static final class_7922<class_1792> field_41178 = add(new class_7922.Simple<>(class_7924.field_41197, class_2960.method_60656("air")));
    // VILLAGER_PROFESSION (default minecraft:none)
    public static final class_7922<class_3852> field_41195 = add(new class_7922.Simple<>(class_7924.field_41234, class_2960.method_60656("none")));
    // POINT_OF_INTEREST_TYPE
    public static final class_2378<class_4158> POINT_OF_INTEREST_TYPE = add(new class_2378.Simple<>(class_7924.field_41212));
    // FLUID (default minecraft:empty)
    public static final class_7922<class_3611> FLUID = add(new class_7922.Simple<>(class_7924.FLUID, class_2960.method_60656("empty")));

    static {
        // The classes holding vanilla values register them when they load.
        for (String holder : new String[] {"net.minecraft.class_2246", "net.minecraft.class_1802",
                "net.minecraft.class_3612", "net.minecraft.class_3852"}) {
            try {
                Class.forName(holder, true, class_7923.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Not part of the stand-in: nothing to register.
            }
        }
    }

    private static <R extends class_2378<?>> R add(R registry) {
        field_41167.add(registry.method_46765().method_29177(), registry);
        return registry;
    }
}
