// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.function.Supplier;

/**
 * AbstractBlock: the per-block behaviour that block states ask for. Hardness, tool requirement,
 * replaceability, air, collision and opacity come from plain per-block Settings; shapes are full
 * cubes unless a block gives its own.
 */
public abstract class class_4970 {
    /** Empty block view for shape questions that do not depend on the world. */
    static final class_1922 EMPTY_VIEW = new class_1922() {
        @Override
        public class_2680 method_8320(class_2338 pos) { return class_2246.field_10124.method_9564(); }

        @Override
        public class_2586 method_8321(class_2338 pos) { return null; }
    };

    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public abstract class_1792 method_8389(); // asItem

    /**
     * onUseWithItem: a plain block has no use for the item and answers PASS_TO_DEFAULT_BLOCK_ACTION,
     * meaning the caller should try onUse next (with the main hand); a plain PASS skips onUse.
     */
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_52423;
    }

    /** onUse: a plain block does nothing when used (PASS). */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** canPathfindThrough: paths may cross any state that is not a full cube (same for every navigation type). */
    protected boolean method_9516(class_2680 state, class_10 type) {
        return !state.method_26234(EMPTY_VIEW, class_2338.field_10980);
    }

    /** getOutlineShape: the block's own shape from its settings, empty for air and fluids, else a full cube. */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        if (settings.shape != null) return settings.shape;
        return settings.air || settings.fluid ? class_259.method_1073() : class_259.method_1077();
    }

    /** getCollisionShape: the outline shape, or empty for blocks without collision. */
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    /** getFluidState: water for waterlogged states, else empty. */
    protected class_3610 method_9545(class_2680 state) {
        if (state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508)) {
            return class_3612.field_15910.method_15785();
        }
        return class_3612.field_15906.method_15785();
    }

    /** canPlaceAt: plain blocks stand anywhere. */
    protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
        return true;
    }

    /** getRenderType */
    protected class_2464 method_9604(class_2680 state) {
        return settings.air || settings.fluid || settings.invisible ? class_2464.field_11455 : class_2464.field_11458;
    }

    /**
     * rotate: turns horizontal facings, the four side properties (north/east/south/west), the
     * sign rotation and the horizontal axis by the rotation.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        if (rotation == class_2470.field_11467) return state;
        class_2680 result = state;
        for (class_2769<?> property : state.method_28501()) {
            Comparable<?> value = state.method_11654((class_2769) property);
            if (value instanceof class_2350 direction && direction.method_10161() >= 0) {
                class_2350 turned = rotation.method_10503(direction);
                if (property.method_11898().contains(turned)) result = result.method_11657((class_2769) property, turned);
            } else if (property == class_2741.field_12532) {
                int quarter = rotation.ordinal();
                result = result.method_11657(class_2741.field_12532, Math.floorMod((Integer) value + quarter * 4, 16));
            } else if (property == class_2741.field_12496 && rotation != class_2470.field_11464 && value != class_2350.class_2351.field_11052) {
                result = result.method_11657(class_2741.field_12496,
                        value == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048);
            }
        }
        // Side properties move round with the rotation: the value on side d goes to side rotate(d).
        for (class_2350 side : class_2350.class_2353.field_11062) {
            class_2769 from = sideProperty(state, side);
            class_2769 to = sideProperty(state, rotation.method_10503(side));
            if (from != null && to != null) result = result.method_11657(to, state.method_11654(from));
        }
        return result;
    }

    /** The state's property for one horizontal side (fences, panes, walls, vines), or null. */
    static class_2769<?> sideProperty(class_2680 state, class_2350 side) {
        class_2769<?>[] candidates = switch (side) {
            case field_11043 -> new class_2769<?>[] {class_2741.field_12489, class_2544.field_55816};
            case field_11034 -> new class_2769<?>[] {class_2741.field_12487, class_2544.field_55815};
            case field_11035 -> new class_2769<?>[] {class_2741.field_12540, class_2544.field_55817};
            case field_11039 -> new class_2769<?>[] {class_2741.field_12527, class_2544.field_55818};
            default -> new class_2769<?>[0];
        };
        for (class_2769<?> p : candidates) if (state.method_28498(p)) return p;
        return null;
    }

    /**
     * The state adjusted to its neighbours (used by postProcessState): a block that cannot stand
     * here becomes air. Fences, panes and walls override this to connect to their neighbours.
     */
    protected class_2680 updateForNeighbors(class_2680 state, class_1922 world, class_2338 pos) {
        return method_9558(state, world, pos) ? state : class_2246.field_10124.method_9564();
    }

    /** Settings: plain per-block values given when the block is made. */
    public static class class_2251 {
        float hardness;
        boolean toolRequired;
        boolean collidable = true;
        boolean opaque = true;
        boolean replaceable;
        boolean air;
        boolean fluid;
        boolean invisible;
        boolean blockEntity;
        boolean dropsNothing;
        Supplier<class_1792> drop;
        int dropCount = 1;
        class_265 shape;
        class_3620 mapColor = class_3620.field_16008;
        class_2498 sounds = class_2498.field_11544;
        class_5321<class_2248> registryKey;

        protected class_2251() {}

        public static class_4970.class_2251 method_9637() { return new class_2251(); } // create

        public class_4970.class_2251 method_22488() { opaque = false; return this; } // nonOpaque

        public class_4970.class_2251 method_9634() { collidable = false; opaque = false; return this; } // noCollision

        public class_4970.class_2251 method_31710(class_3620 color) { mapColor = color; return this; } // mapColor

        public class_4970.class_2251 method_63500(class_5321<class_2248> key) { registryKey = key; return this; } // registryKey

        public class_4970.class_2251 method_9626(class_2498 group) { sounds = group; return this; } // sounds

        public class_4970.class_2251 method_9632(float strength) { hardness = strength; return this; } // strength

        public class_4970.class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; return this; } // strength

        public class_4970.class_2251 method_9618() { hardness = 0.0F; return this; } // breakInstantly

        public class_4970.class_2251 method_29292() { toolRequired = true; return this; } // requiresTool

        public class_4970.class_2251 method_51371() { replaceable = true; return this; } // replaceable

        public class_4970.class_2251 method_42327() { dropsNothing = true; return this; } // dropsNothing

        /** The block is air: no shape, replaceable, no item. */
        public class_4970.class_2251 air() { air = true; collidable = false; opaque = false; replaceable = true; dropsNothing = true; invisible = true; return this; }

        /** The block is a fluid block: no shape, replaceable, no drop. */
        public class_4970.class_2251 fluid() { fluid = true; collidable = false; opaque = false; replaceable = true; dropsNothing = true; return this; }

        /** The block comes with a block entity (containers, signs, bells...). */
        public class_4970.class_2251 blockEntity() { blockEntity = true; return this; }

        /** The block has no block model of its own (drawn by its block entity). */
        public class_4970.class_2251 invisible() { invisible = true; return this; }

        /** The block's outline (and collision) shape. */
        public class_4970.class_2251 shape(class_265 value) { shape = value; return this; }

        /** Breaking the block drops this item instead of the block's own item. */
        public class_4970.class_2251 drops(Supplier<class_1792> item) { drop = item; return this; }

        /** Breaking the block drops count of this item. */
        public class_4970.class_2251 drops(Supplier<class_1792> item, int count) { drop = item; dropCount = count; return this; }
    }

    /**
     * AbstractBlockState: a block state's questions, answered by its block and settings.
     */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, java.util.Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        protected abstract class_2680 method_26233(); // asBlockState

        public class_2248 method_26204() { return field_24739; } // getBlock

        public boolean method_27852(class_2248 block) { return field_24739 == block; } // isOf

        /** isIn: whether the block is a member of the tag. */
        public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(field_24739); }

        public boolean method_26215() { return field_24739.settings.air; } // isAir

        public boolean method_45474() { return field_24739.settings.replaceable; } // isReplaceable

        public float method_26214(class_1922 world, class_2338 pos) { return field_24739.settings.hardness; } // getHardness

        public boolean method_29291() { return field_24739.settings.toolRequired; } // isToolRequired

        /** onUseWithItem: the block's answer to being used with the stack (hit on the block). */
        public class_1269 method_55780(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
            return field_24739.method_55765(stack, method_26233(), world, hit.method_17777(), player, hand, hit);
        }

        /** onUse: the block's answer to being used without an item. */
        public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
            return field_24739.method_55766(method_26233(), world, hit.method_17777(), player, hit);
        }

        public boolean method_31709() { return field_24739.settings.blockEntity; } // hasBlockEntity

        public class_3610 method_26227() { return field_24739.method_9545(method_26233()); } // getFluidState

        public class_2498 method_26231() { return field_24739.settings.sounds; } // getSoundGroup

        public class_3620 method_26205(class_1922 world, class_2338 pos) { return field_24739.settings.mapColor; } // getMapColor

        public class_2464 method_26217() { return field_24739.method_9604(method_26233()); } // getRenderType

        public class_265 method_26218(class_1922 world, class_2338 pos) { // getOutlineShape
            return field_24739.method_9530(method_26233(), world, pos, class_3726.method_16194());
        }

        public class_265 method_26220(class_1922 world, class_2338 pos) { // getCollisionShape
            return field_24739.method_9549(method_26233(), world, pos, class_3726.method_16194());
        }

        public class_265 method_26194(class_1922 world, class_2338 pos, class_3726 context) { // getCollisionShape
            return field_24739.method_9549(method_26233(), world, pos, context);
        }

        /** isFullCube: the collision shape fills the whole block. */
        public boolean method_26234(class_1922 world, class_2338 pos) {
            class_265 shape = method_26220(world, pos);
            return !shape.method_1110() && !class_259.method_1074(class_259.method_1077(), shape, class_247.field_16886);
        }

        /** isSideSolidFullSquare: the collision shape covers the whole face on that side. */
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
            return coversFace(method_26220(world, pos), side, 0.0, 1.0);
        }

        /** isOpaqueFullCube: an opaque block whose shape is a full cube. */
        public boolean method_26216() {
            return field_24739.settings.opaque && method_26234(EMPTY_VIEW, class_2338.field_10980);
        }

        /** isSolidBlock: an opaque full cube here. */
        public boolean method_26212(class_1922 world, class_2338 pos) {
            return field_24739.settings.opaque && method_26234(world, pos);
        }

        /** blocksMovement: anything with collision that is not air. */
        public boolean method_51366() {
            return !field_24739.settings.air && field_24739.settings.collidable;
        }

        public boolean method_26184(class_1922 world, class_2338 pos) { // canPlaceAt
            return field_24739.method_9558(method_26233(), world, pos);
        }

        public class_2680 method_26186(class_2470 rotation) { // rotate
            return field_24739.method_9598(method_26233(), rotation);
        }

        public boolean method_26196(class_1922 world, class_2338 pos, class_10 type) { // canPathfindThrough
            return field_24739.method_9516(method_26233(), type);
        }

        /**
         * Whether the shape covers the square [from, to] (in block units, on both other axes) of
         * the face on the given side.
         */
        static boolean coversFace(class_265 shape, class_2350 side, double from, double to) {
            if (shape.method_1110()) return false;
            double e = 1.0E-4;
            class_265 slice = switch (side) {
                case field_11036 -> class_259.method_1081(from, 1 - e, from, to, 1, to);
                case field_11033 -> class_259.method_1081(from, 0, from, to, e, to);
                case field_11043 -> class_259.method_1081(from, from, 0, to, to, e);
                case field_11035 -> class_259.method_1081(from, from, 1 - e, to, to, 1);
                case field_11039 -> class_259.method_1081(0, from, from, e, to, to);
                case field_11034 -> class_259.method_1081(1 - e, from, from, 1, to, to);
            };
            return !class_259.method_1074(slice, shape, class_247.field_16886);
        }
    }
}
