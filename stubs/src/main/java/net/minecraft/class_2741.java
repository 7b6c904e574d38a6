// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Properties: the shared block-state properties. */
public final class class_2741 {
    private class_2741() {}

    /**
     * Only part of the game's shared properties is declared in this stub, unlike the game's
     * Properties class, which also holds many others such as ATTACHED, HANGING and BOTTOM, so code
     * that reads one of those does not compile against this stub.
     */
    public static final class_2746 field_12484 = class_2746.method_11825("powered"); // POWERED
    public static final class_2746 field_12489 = class_2746.method_11825("north"); // NORTH
    public static final class_2746 field_12487 = class_2746.method_11825("east"); // EAST
    public static final class_2746 field_12540 = class_2746.method_11825("south"); // SOUTH
    public static final class_2746 field_12527 = class_2746.method_11825("west"); // WEST
    public static final class_2746 field_12519 = class_2746.method_11825("up"); // UP
    public static final class_2746 field_12528 = class_2746.method_11825("occupied"); // OCCUPIED
    public static final class_2746 field_12537 = class_2746.method_11825("open"); // OPEN
    public static final class_2746 field_12548 = class_2746.method_11825("lit"); // LIT
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged"); // WATERLOGGED
    public static final class_2746 field_12514 = class_2746.method_11825("persistent"); // PERSISTENT
    public static final class_2746 field_12512 = class_2746.method_11825("snowy"); // SNOWY
    public static final class_2746 field_12552 = class_2746.method_11825("signal_fire"); // SIGNAL_FIRE
    public static final class_2746 field_12491 = class_2746.method_11825("in_wall"); // IN_WALL

    public static final class_2758 field_12509 = class_2758.method_11867("eggs", 1, 4); // EGGS
    public static final class_2758 field_12536 = class_2758.method_11867("layers", 1, 8); // LAYERS
    public static final class_2758 field_12543 = class_2758.method_11867("pickles", 1, 4); // PICKLES
    public static final class_2758 field_27220 = class_2758.method_11867("candles", 1, 4); // CANDLES
    public static final class_2758 field_12556 = class_2758.method_11867("age", 0, 2); // AGE_2
    public static final class_2758 field_12497 = class_2758.method_11867("age", 0, 3); // AGE_3
    public static final class_2758 field_12550 = class_2758.method_11867("age", 0, 7); // AGE_7
    public static final class_2758 field_12498 = class_2758.method_11867("age", 0, 15); // AGE_15
    public static final class_2758 field_12541 = class_2758.method_11867("distance", 1, 7); // DISTANCE_1_7
    public static final class_2758 field_12549 = class_2758.method_11867("stage", 0, 1); // STAGE
    public static final class_2758 field_12510 = class_2758.method_11867("moisture", 0, 7); // MOISTURE
    public static final class_2758 field_12538 = class_2758.method_11867("level", 0, 15); // LEVEL_15
    public static final class_2758 field_17586 = class_2758.method_11867("level", 0, 8); // LEVEL_8
    public static final class_2758 field_12532 = class_2758.method_11867("rotation", 0, 15); // ROTATION
    public static final class_2758 field_20432 = class_2758.method_11867("honey_level", 0, 5); // HONEY_LEVEL

    public static final class_2754<class_2350> field_12481 = class_2754.method_11849("facing", class_2350.class, // HORIZONTAL_FACING
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2754<class_2350> field_12525 = class_2754.method_11850("facing", class_2350.class); // FACING
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class); // AXIS
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class); // DOUBLE_BLOCK_HALF
    public static final class_2754<class_2760> field_12518 = class_2754.method_11850("half", class_2760.class); // BLOCK_HALF
    public static final class_2754<class_2742> field_12483 = class_2754.method_11850("part", class_2742.class); // BED_PART
    public static final class_2754<class_2745> field_12506 = class_2754.method_11850("type", class_2745.class); // CHEST_TYPE
    public static final class_2754<class_2750> field_12520 = class_2754.method_11850("hinge", class_2750.class); // DOOR_HINGE
    public static final class_2754<class_2771> field_12485 = class_2754.method_11850("type", class_2771.class); // SLAB_TYPE
    public static final class_2754<class_2778> field_12535 = class_2754.method_11850("shape", class_2778.class); // STAIR_SHAPE
    public static final class_2754<class_4778> field_22155 = class_2754.method_11850("east", class_4778.class); // EAST_WALL_SHAPE
    public static final class_2754<class_4778> field_22156 = class_2754.method_11850("north", class_4778.class); // NORTH_WALL_SHAPE
    public static final class_2754<class_4778> field_22157 = class_2754.method_11850("south", class_4778.class); // SOUTH_WALL_SHAPE
    public static final class_2754<class_4778> field_22158 = class_2754.method_11850("west", class_4778.class); // WEST_WALL_SHAPE
}
