// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Fluid: empty, water or lava, each still or flowing; the still and flowing forms share a type. */
public class class_3611 {
    private final String type;
    private final boolean still;
    private final class_3610 defaultState;
    private final class_3610[] flowingStates = new class_3610[9];
    private class_3611 stillForm;
    private class_3611 flowingForm;

    class_3611(String type, boolean still) {
        this.type = type;
        this.still = still;
        this.defaultState = new class_3610(this, type.equals("empty") ? 0 : 8);
        for (int level = 1; level <= 8; level++) flowingStates[level] = new class_3610(this, level);
    }

    /** Joins a still fluid with its flowing form. */
    static void pair(class_3611 still, class_3611 flowing) {
        still.stillForm = still;
        still.flowingForm = flowing;
        flowing.stillForm = still;
        flowing.flowingForm = flowing;
    }

    public class_3610 method_15785() { return defaultState; } // getDefaultState

    /** matchesType: same kind of fluid (still or flowing). */
    public boolean method_15780(class_3611 other) { return other != null && type.equals(other.type); }

    public boolean method_15793(class_3610 state) { return still && !type.equals("empty"); } // isStill

    boolean isEmptyFluid() { return type.equals("empty"); }

    String type() { return type; }

    /** getStill */
    public class_3611 method_15751() { return stillForm == null ? this : stillForm; }

    /** getFlowing */
    public class_3611 method_15750() { return flowing(); }

    class_3611 flowing() { return flowingForm == null ? this : flowingForm; }

    /** The state of this fluid holding the given amount (1..8). */
    class_3610 flowingState(int level) {
        return level >= 1 && level <= 8 ? flowingStates[level] : defaultState;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.FLUID.method_10221(this);
        return "Fluid{" + id + "}";
    }
}
