// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** WallBlock: a post joined to walls, panes, gates and solid sides; the post shows unless the wall runs straight. */
public class class_2544 extends class_2248 {
    public static final class_2746 field_11717 = class_2741.field_12519; // UP
    public static final class_2754<class_4778> field_55815 = class_2741.field_22155; // EAST_WALL_SHAPE
    public static final class_2754<class_4778> field_55816 = class_2741.field_22156; // NORTH_WALL_SHAPE
    public static final class_2754<class_4778> field_55817 = class_2741.field_22157; // SOUTH_WALL_SHAPE
    public static final class_2754<class_4778> field_55818 = class_2741.field_22158; // WEST_WALL_SHAPE

    public class_2544(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11717, true).method_11657(field_55815, class_4778.field_22178)
                .method_11657(field_55816, class_4778.field_22178).method_11657(field_55817, class_4778.field_22178)
                .method_11657(field_55818, class_4778.field_22178).method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11717, field_55815, field_55816, field_55817, field_55818, class_2741.field_12508);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2310.postWithArms(state, 4, 12, 16);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_2310.postWithArms(state, 4, 12, 24);
    }

    @Override
    protected class_2680 updateForNeighbors(class_2680 state, class_1922 world, class_2338 pos) {
        class_2680 joined = class_2310.connectSides(state, world, pos, n -> n.method_26204() instanceof class_2544
                || n.method_26204() instanceof class_2389 || n.method_26204() instanceof class_2349);
        boolean n = joined.method_11654(field_55816) != class_4778.field_22178;
        boolean s = joined.method_11654(field_55817) != class_4778.field_22178;
        boolean e = joined.method_11654(field_55815) != class_4778.field_22178;
        boolean w = joined.method_11654(field_55818) != class_4778.field_22178;
        // The post here depends only on the four sides; the game's wall also keeps the post on a
        // straight run when the block above calls for one, such as a wall above with its post up.
        boolean straight = n && s && !e && !w || e && w && !n && !s;
        return joined.method_11657(field_11717, !straight);
    }
}
