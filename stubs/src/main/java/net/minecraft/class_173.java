// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Set;

// LootContextTypes: the kinds of loot roll the mod uses.
public class class_173 {
    // FISHING: needs the bobber position and the rod, may name the bobber.
    public static final class_176 field_1176 = new class_176(Set.of(class_181.field_24424, class_181.field_1229),
            Set.of(class_181.field_24424, class_181.field_1229, class_181.field_1226));
}
