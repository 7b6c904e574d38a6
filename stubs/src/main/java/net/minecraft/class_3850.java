// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** VillagerData: a villager's profession entry and level (1 to 5). */
public record class_3850(class_6880<class_3852> comp_3521, int comp_3522) { // profession, level
    private static final int[] LEVEL_BASE_EXPERIENCE = {0, 10, 70, 150, 250};

    public class_3850 method_16921(class_6880<class_3852> profession) { return new class_3850(profession, comp_3522); } // withProfession

    public class_3850 method_16920(int level) { return new class_3850(comp_3521, level); } // withLevel

    /** Experience needed to reach the level after this one. */
    public static int method_16927(int level) { // getUpperLevelExperience
        return method_19196(level) ? LEVEL_BASE_EXPERIENCE[level] : 0;
    }

    public static boolean method_19196(int level) { return level >= 1 && level < 5; } // canLevelUp
}
