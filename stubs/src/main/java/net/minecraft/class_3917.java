// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ScreenHandlerType: which client screen a handler is shown with. */
public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> GENERIC_9X1 = new class_3917<>("minecraft:generic_9x1", 1);
    public static final class_3917<class_1707> GENERIC_9X2 = new class_3917<>("minecraft:generic_9x2", 2);
    // GENERIC_9X3
    public static final class_3917<class_1707> field_17326 = new class_3917<>("minecraft:generic_9x3", 3);
    // GENERIC_9X4
    public static final class_3917<class_1707> field_18666 = new class_3917<>("minecraft:generic_9x4", 4);
    public static final class_3917<class_1707> GENERIC_9X5 = new class_3917<>("minecraft:generic_9x5", 5);
    // GENERIC_9X6
    public static final class_3917<class_1707> field_17327 = new class_3917<>("minecraft:generic_9x6", 6);

    private final String id;
    private final int rows;

    private class_3917(String id, int rows) {
        this.id = id;
        this.rows = rows;
    }

    /** Rows of nine container slots the screen shows. */
    public int getRows() {
        return rows;
    }

    @Override
    public String toString() {
        return id;
    }
}
