// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * ChestBlock: a single chest or one half of a double chest. A LEFT half has its partner clockwise
 * of FACING, a RIGHT half counter-clockwise.
 */
public class class_2281 extends class_2383 {
    public static final class_2754<class_2350> field_10768 = class_2383.field_11177; // FACING
    public static final class_2754<class_2745> field_10770 = class_2741.field_12506; // CHEST_TYPE
    public static final class_2746 field_10772 = class_2741.field_12508; // WATERLOGGED

    public class_2281(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10770, class_2745.field_12569).method_11657(field_10772, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10768, field_10770, field_10772);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2248.method_9541(1, 0, 1, 15, 14, 15);
    }

    /** getFacing: the direction from this half towards its partner. */
    public static class_2350 method_9758(class_2680 state) {
        class_2350 facing = state.method_11654(field_10768);
        return state.method_11654(field_10770) == class_2745.field_12574 ? facing.method_10170() : facing.method_10160();
    }

    /**
     * getInventory: the chest's own slots, or both halves' slots when its partner matches (same
     * block, opposite half, same facing, pointing back). Null when there is no container here, or
     * when a solid block above blocks the lid (unless ignoreBlocked).
     */
    public static class_1263 method_17458(class_2281 block, class_2680 state, class_1937 world, class_2338 pos, boolean ignoreBlocked) {
        if (!(world.method_8321(pos) instanceof class_1263 own)) return null;
        if (!ignoreBlocked && blocked(world, pos)) return null;
        class_2745 type = state.method_11654(field_10770);
        if (type == class_2745.field_12569) return own;
        class_2338 otherPos = pos.method_10093(method_9758(state));
        class_2680 other = world.method_8320(otherPos);
        if (!other.method_27852(block) || other.method_11654(field_10770) == class_2745.field_12569
                || other.method_11654(field_10770) == type || other.method_11654(field_10768) != state.method_11654(field_10768)
                || !(world.method_8321(otherPos) instanceof class_1263 partner)) {
            return own;
        }
        if (!ignoreBlocked && blocked(world, otherPos)) return null;
        return type == class_2745.field_12571 ? new class_1258(own, partner) : new class_1258(partner, own);
    }

    private static boolean blocked(class_1937 world, class_2338 pos) {
        class_2338 above = pos.method_10084();
        return world.method_8320(above).method_26212(world, above);
    }
}
