// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import java.util.regex.Pattern;

/** UuidArgumentType: parses a UUID in its usual hyphenated hex form. */
public class class_5242 implements ArgumentType<UUID> {
    private static final Pattern VALID = Pattern.compile("[0-9a-fA-F]{1,8}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,12}");

    // uuid()
    public static class_5242 method_27643() {
        return new class_5242();
    }

    // getUuid(context, name)
    public static UUID method_27645(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isUuidChar(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (!VALID.matcher(text).matches()) {
            reader.setCursor(start);
            // The failure here uses the fixed literal message "Invalid UUID", where the game's
            // UUID argument type raises its translatable invalid-UUID error.
            throw reader.error("Invalid UUID");
        }
        return UUID.fromString(text);
    }

    private static boolean isUuidChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F' || c == '-';
    }
}
