// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

/** Text: a chat component (literal or translatable content, a style, and appended siblings). */
public interface class_2561 {
    /** CODEC: a text as its JSON string ({"text":..}, {"translate":..,"with":[..]}, style, "extra"). */
    Codec<class_2561> CODEC = Codec.STRING.comapFlatMap(class_5250::fromJson, class_5250::toJson);

    /** The plain rendering: content (translated from the lang files) followed by the siblings. */
    String getString();

    class_2583 method_10866(); // getStyle

    List<class_2561> method_10855(); // getSiblings

    class_5250 method_27661(); // copy

    static class_5250 method_43469(String key, Object... args) { // translatable
        return class_5250.translatable(key, args);
    }

    static class_5250 method_43470(String text) { // literal
        return class_5250.literal(text);
    }

    static class_5250 method_43471(String key) { // translatable
        return class_5250.translatable(key, new Object[0]);
    }

    static class_5250 method_43473() { // empty
        return class_5250.literal("");
    }

    static class_2561 method_30163(String text) { // of
        return class_5250.literal(text == null ? "" : text);
    }
}
