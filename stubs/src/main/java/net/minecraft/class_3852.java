// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.google.common.collect.ImmutableSet;

import java.util.function.Predicate;

/**
 * VillagerProfession: its name, which job-site points of interest it holds and acquires, the items
 * it gathers, its secondary job-site blocks and its work sound. The vanilla professions are
 * registered in class_7923.field_41195 when this class loads; their constants are registry keys.
 */
public record class_3852(
        class_2561 comp_818, // id (display name)
        Predicate<class_6880<class_4158>> comp_819, // heldWorkstation
        Predicate<class_6880<class_4158>> comp_820, // acquirableWorkstation
        ImmutableSet<class_1792> comp_821, // gatherableItems
        ImmutableSet<class_2248> comp_822, // secondaryJobSites
        class_3414 comp_823 // workSound (may be null)
) {
    public static final class_5321<class_3852> field_17051 = register("none", false); // NONE
    public static final class_5321<class_3852> field_17052 = register("armorer", true); // ARMORER
    public static final class_5321<class_3852> field_17053 = register("butcher", true); // BUTCHER
    public static final class_5321<class_3852> field_17054 = register("cartographer", true); // CARTOGRAPHER
    public static final class_5321<class_3852> field_17055 = register("cleric", true); // CLERIC
    public static final class_5321<class_3852> field_17056 = register("farmer", true); // FARMER
    public static final class_5321<class_3852> field_17057 = register("fisherman", true); // FISHERMAN
    public static final class_5321<class_3852> field_17058 = register("fletcher", true); // FLETCHER
    public static final class_5321<class_3852> field_17059 = register("leatherworker", true); // LEATHERWORKER
    public static final class_5321<class_3852> field_17060 = register("librarian", true); // LIBRARIAN
    public static final class_5321<class_3852> field_17061 = register("mason", true); // MASON
    public static final class_5321<class_3852> field_17062 = register("nitwit", false); // NITWIT
    public static final class_5321<class_3852> field_17063 = register("shepherd", true); // SHEPHERD
    public static final class_5321<class_3852> field_17064 = register("toolsmith", true); // TOOLSMITH
    public static final class_5321<class_3852> field_17065 = register("weaponsmith", true); // WEAPONSMITH

    /** Registers a vanilla profession whose job site is the point of interest of the same name. */
    private static class_5321<class_3852> register(String name, boolean hasJobSite) {
        class_5321<class_3852> key = class_5321.method_29179(class_7924.field_41234, class_2960.method_60656(name));
        class_5321<class_4158> poi = class_5321.method_29179(class_7924.field_41212, class_2960.method_60656(name));
        Predicate<class_6880<class_4158>> site = hasJobSite ? entry -> entry.method_40225(poi) : entry -> false;
        ImmutableSet<class_1792> gathers = name.equals("farmer")
                ? java.util.stream.Stream.of(class_1802.field_8861, class_1802.field_8317, class_1802.field_8324)
                        .filter(java.util.Objects::nonNull).collect(ImmutableSet.toImmutableSet())
                : ImmutableSet.of();
        ImmutableSet<class_2248> secondary = name.equals("farmer") && class_2246.field_10362 != null
                ? ImmutableSet.of(class_2246.field_10362) : ImmutableSet.of();
        class_2378.register(class_7923.field_41195, key,
                new class_3852(class_2561.method_43471("entity.minecraft.villager." + name), site, site, gathers, secondary, null));
        return key;
    }

    /** The registry entry of a registered profession. */
    public static class_6880<class_3852> entry(class_5321<class_3852> key) {
        return class_7923.field_41195.entry(key).orElseThrow(() -> new IllegalArgumentException("Unknown profession " + key));
    }
}
