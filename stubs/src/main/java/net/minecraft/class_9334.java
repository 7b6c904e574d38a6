// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;

/** DataComponentTypes: the kinds of item data the stand-in knows. */
public final class class_9334 {
    private class_9334() {
    }

    // CUSTOM_NAME
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name", class_2561.CODEC);
    // LORE
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore", class_9290.CODEC);
    // CUSTOM_DATA
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data",
            class_2487.field_25128.xmap(class_9279::method_57456, class_9279::method_57461));
    // WRITTEN_BOOK_CONTENT
    public static final class_9331<class_9302> field_49606 = new class_9331<>("minecraft:written_book_content",
            class_9302.CODEC);
    /** DAMAGE: how worn a damageable item is. */
    public static final class_9331<Integer> DAMAGE = new class_9331<>("minecraft:damage", Codec.INT);
}
