// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** BlockPosArgumentType: parses "x y z", each an integer, "~" or "~offset" (relative to the source). */
public class class_2262 implements ArgumentType<class_2267> {
    // blockPos()
    public static class_2262 method_9698() {
        return new class_2262();
    }

    // getBlockPos(context, name)
    public static class_2338 method_48299(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2267.class).toBlockPos(context.getSource());
    }

    @Override
    public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2267.Coordinate x = coordinate(reader);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw reader.error("Incomplete (expected 3 coordinates)");
        }
        reader.skip();
        class_2267.Coordinate y = coordinate(reader);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw reader.error("Incomplete (expected 3 coordinates)");
        }
        reader.skip();
        class_2267.Coordinate z = coordinate(reader);
        return new class_2267.Coordinates(x, y, z);
    }

    private static class_2267.Coordinate coordinate(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw reader.error("Expected integer");
        }
        // Only "~" and plain integers are read here, unlike Minecraft, which also accepts "^"
        // local coordinates. A leading "^" fails in readInt.
        if (reader.peek() == '~') {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return new class_2267.Coordinate(true, 0);
            }
            return new class_2267.Coordinate(true, reader.readDouble());
        }
        return new class_2267.Coordinate(false, reader.readInt());
    }
}
