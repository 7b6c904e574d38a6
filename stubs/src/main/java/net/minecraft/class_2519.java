// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Objects;

/** NbtString: one string value. */
public record class_2519(String value) implements class_2520 {
    public class_2519 {
        Objects.requireNonNull(value, "Null string not allowed");
    }

    @Override
    public class_2519 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
