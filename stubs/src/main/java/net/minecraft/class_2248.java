// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.List;

/**
 * Block: its id (from the settings' registry key), its properties and interned states, its
 * default state and its item.
 */
public class class_2248 extends class_4970 implements class_1935 {
    /** STATE_IDS: every state of every block, numbered in the order the blocks were made. */
    public static final class_2361<class_2680> field_10651 = new class_2361<>();

    static {
        // Loads the vanilla blocks, so STATE_IDS holds their states whichever class is used first.
        try {
            Class.forName("net.minecraft.class_2246", true, class_2248.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected final class_2689<class_2248, class_2680> field_10647; // stateManager
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.method_11668(class_2680::new);
        for (class_2680 state : field_10647.method_11662()) field_10651.method_10205(state);
        this.defaultState = field_10647.method_11664();
    }

    /** appendProperties: subclasses add their properties here. */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    protected final void method_9590(class_2680 state) { // setDefaultState
        this.defaultState = state;
    }

    public final class_2680 method_9564() { return defaultState; } // getDefaultState

    public class_2689<class_2248, class_2680> method_9595() { return field_10647; } // getStateManager

    /** The block's id, or null while it has no registry key. */
    public class_2960 id() {
        return settings.registryKey == null ? null : settings.registryKey.method_29177();
    }

    public String method_9539() { // getTranslationKey
        class_2960 id = id();
        return id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832();
    }

    /** asItem: the item standing for this block (Item.fromBlock; air when it has none). */
    @Override
    public class_1792 method_8389() {
        return class_1792.fromBlock(this);
    }

    /** getBlockFromItem: the block a block item places, air for other items. */
    public static class_2248 method_9503(class_1792 item) {
        return item instanceof class_1747 blockItem ? blockItem.method_7711() : class_2246.field_10124;
    }

    /** getRawIdFromState: the state's number in STATE_IDS (0 when unknown). */
    public static int method_9507(class_2680 state) {
        int id = state == null ? -1 : field_10651.method_10206(state);
        return id < 0 ? 0 : id;
    }

    /** getStateFromRawId */
    public static class_2680 method_9531(int id) {
        class_2680 state = field_10651.method_10200(id);
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    /** postProcessState: the state adjusted to its neighbours at pos. */
    public static class_2680 method_9510(class_2680 state, class_1936 world, class_2338 pos) {
        return state.method_26204().updateForNeighbors(state, world, pos);
    }

    /** createCuboidShape: a shape given in sixteenths of a block. */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** onLandedUpon: plain blocks do nothing when an entity lands on them (no fall damage in the stand-in). */
    public void method_9554(class_1937 world, class_2680 state, class_2338 pos, class_1297 entity, double fallDistance) {
    }

    /**
     * getDroppedStacks: one of the block's item (or its drop item). Blocks that need a tool drop
     * nothing unless the tool suits them; air, fluids and the upper half of two-high blocks drop
     * nothing.
     */
    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos, class_2586 blockEntity,
            class_1297 entity, class_1799 tool) {
        return state.method_26204().droppedStacks(state, tool);
    }

    protected List<class_1799> droppedStacks(class_2680 state, class_1799 tool) {
        if (settings.dropsNothing) return List.of();
        if (settings.toolRequired && (tool == null || !tool.method_7951(state))) return List.of();
        if (state.method_28498(class_2741.field_12533) && state.method_11654(class_2741.field_12533) == class_2756.field_12609) {
            return List.of();
        }
        class_1792 item = settings.drop != null ? settings.drop.get() : method_8389();
        class_1799 stack = new class_1799(item, settings.drop != null ? settings.dropCount : 1);
        return stack.method_7960() ? List.of() : List.of(stack);
    }

    @Override
    public String toString() {
        class_2960 id = id();
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
