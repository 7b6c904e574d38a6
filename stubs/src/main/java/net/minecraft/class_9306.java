// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** TradedItem: an item and count a trade asks for. */
public record class_9306(class_1792 item, int count) {
    public class_9306(class_1935 item, int count) {
        this(item.method_8389(), count);
    }

    /** A fresh stack of the item and count. */
    public class_1799 itemStack() { return new class_1799(item, count); }
}
