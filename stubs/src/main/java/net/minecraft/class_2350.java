// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** Direction: the six block faces. Horizontal index: south 0, west 1, north 2, east 3. */
public enum class_2350 implements class_3542 {
    field_11033(0, -1, 0, -1, "down"),  // DOWN
    field_11036(0, 1, 0, -1, "up"),     // UP
    field_11043(0, 0, -1, 2, "north"),  // NORTH
    field_11035(0, 0, 1, 0, "south"),   // SOUTH
    field_11039(-1, 0, 0, 1, "west"),   // WEST
    field_11034(1, 0, 0, 3, "east");    // EAST

    private static final class_2350[] HORIZONTAL = {field_11035, field_11039, field_11043, field_11034};

    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;
    private final int horizontal;
    private final String name;

    class_2350(int offsetX, int offsetY, int offsetZ, int horizontal, String name) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.horizontal = horizontal;
        this.name = name;
    }

    public int method_10148() { return offsetX; } // getOffsetX
    public int method_10164() { return offsetY; } // getOffsetY
    public int method_10165() { return offsetZ; } // getOffsetZ
    public int method_10161() { return horizontal; } // getHorizontal (-1 for up and down)
    public String method_10151() { return name; } // getName
    @Override public String method_15434() { return name; } // asString

    public class_2350.class_2351 method_10166() { // getAxis
        return offsetX != 0 ? class_2351.field_11048 : offsetY != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    public static class_2350 method_10139(int index) { // fromHorizontal
        return HORIZONTAL[Math.floorMod(index, 4)];
    }

    public class_2350 method_10153() { // getOpposite
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** rotateYClockwise: north -> east -> south -> west -> north. */
    public class_2350 method_10170() {
        if (horizontal < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return method_10139(horizontal + 1);
    }

    /** rotateYCounterclockwise: north -> west -> south -> east -> north. */
    public class_2350 method_10160() {
        if (horizontal < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return method_10139(horizontal + 3);
    }

    public static class_2350 method_10168(String name) { // byName
        if (name == null) return null;
        for (class_2350 d : values()) if (d.name.equals(name.toLowerCase(Locale.ROOT))) return d;
        return null;
    }

    @Override
    public String toString() { return name; }

    /** Axis */
    public enum class_2351 implements class_3542 {
        field_11048("x"), // X
        field_11052("y"), // Y
        field_11051("z"); // Z

        private final String name;

        class_2351(String name) { this.name = name; }

        @Override public String method_15434() { return name; }

        public boolean method_10179() { return this != field_11052; } // isHorizontal

        @Override
        public String toString() { return name; }
    }

    /** Type: the horizontal or the vertical directions. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062(List.of(field_11043, field_11034, field_11035, field_11039)), // HORIZONTAL
        field_11064(List.of(field_11036, field_11033)); // VERTICAL

        private final List<class_2350> directions;

        class_2353(List<class_2350> directions) { this.directions = directions; }

        @Override
        public Iterator<class_2350> iterator() { return directions.iterator(); }

        /**
         * In this stub, a null direction throws a NullPointerException, because a List.of list
         * rejects null in contains; Minecraft's Direction.Type test returns false for null.
         */
        public boolean method_10182(class_2350 d) { return directions.contains(d); } // test
    }
}
