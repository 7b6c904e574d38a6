// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ItemEntity: a stack lying in the world, picked up by players who touch it once its delay is over. */
public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
        pickupDelay = 10;
    }

    public class_1799 method_6983() { return stack; } // getStack

    public void method_6979(class_1799 stack) { this.stack = stack; } // setStack

    public void method_6982(int ticks) { pickupDelay = ticks; } // setPickupDelay

    public boolean method_6985() { return pickupDelay > 0; } // cannotPickup

    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0) pickupDelay--;
        if (stack.method_7960()) method_31472();
    }

    /** A player touching the item takes what fits into the inventory. */
    public void method_5694(class_1657 player) { // onPlayerCollision
        if (method_31481() || pickupDelay > 0) return;
        player.method_31548().method_7394(stack);
        if (stack.method_7960()) method_31472();
    }

    @Override
    public void method_5647(class_11372 view) {
        super.method_5647(view);
        if (!stack.method_7960()) view.method_71468("Item", class_1799.field_24671, stack);
        view.nbt().method_10569("PickupDelay", pickupDelay);
    }

    @Override
    public void method_5651(class_11368 view) {
        super.method_5651(view);
        stack = view.method_71426("Item", class_1799.field_24671).orElse(class_1799.field_8037);
        pickupDelay = view.nbt().method_68083("PickupDelay", 0);
    }
}
