// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** TargetUtil: brain helpers. */
public class class_4215 {
    /**
     * Hands a stack over by throwing it: the item entity lands at the target position (the
     * stand-in has no flight) and can be picked up after a short delay.
     */
    public static void method_19949(class_1309 entity, class_1799 stack, class_243 target) { // give
        if (stack.method_7960() || !(entity.method_73183() instanceof class_3218 world)) return;
        class_1542 item = new class_1542(world, target.field_1352, target.field_1351, target.field_1350, stack);
        item.method_6982(40);
        world.method_8649(item);
    }
}
