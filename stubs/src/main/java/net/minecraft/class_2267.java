// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PosArgument: a parsed "x y z" whose parts may be relative (~) to the command source. */
public interface class_2267 {
    /** The block position this argument names for the given source. */
    class_2338 toBlockPos(class_2168 source);

    /** One axis: a number, or an offset from the source's coordinate when relative. */
    record Coordinate(boolean relative, double value) {
        public double resolve(double origin) {
            return relative ? origin + value : value;
        }
    }

    /** Three world coordinates, each absolute or relative. */
    record Coordinates(Coordinate x, Coordinate y, Coordinate z) implements class_2267 {
        @Override
        public class_2338 toBlockPos(class_2168 source) {
            return new class_2338((int) Math.floor(x.resolve(source.getX())), (int) Math.floor(y.resolve(source.getY())),
                    (int) Math.floor(z.resolve(source.getZ())));
        }
    }
}
