// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

/** LoreComponent: the extra tooltip lines of an item. */
public final class class_9290 {
    public static final Codec<class_9290> CODEC = class_2561.CODEC.listOf().xmap(class_9290::new, class_9290::lines);

    private final List<class_2561> lines;

    public class_9290(List<? extends class_2561> lines) {
        this.lines = List.copyOf(lines);
    }

    public List<class_2561> lines() {
        return lines;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_9290 lore && lines.equals(lore.lines);
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }

    @Override
    public String toString() {
        return "LoreComponent" + lines;
    }
}
