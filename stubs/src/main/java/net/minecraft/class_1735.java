// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.Optional;

/** Slot: one slot of an inventory as shown in a screen. */
public class class_1735 {
    public final class_1263 inventory;
    private final int index;
    /** The slot's number in its screen handler. */
    public int id;
    public final int x;
    public final int y;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    /** The slot's number in its inventory. */
    public int getIndex() {
        return index;
    }

    public class_1799 getStack() {
        return inventory.method_5438(index);
    }

    public boolean hasStack() {
        return !getStack().method_7960();
    }

    public void setStack(class_1799 stack) {
        inventory.method_5447(index, stack);
        markDirty();
    }

    public void markDirty() {
        inventory.method_5431();
    }

    /** Whether the stack may be put here (asks the inventory). */
    public boolean canInsert(class_1799 stack) {
        return inventory.method_5437(index, stack);
    }

    public boolean canTakeItems(class_1657 player) {
        return true;
    }

    public int getMaxItemCount(class_1799 stack) {
        return inventory.getMaxCount(stack);
    }

    /** Takes up to amount out of the slot through the inventory. */
    public class_1799 takeStack(int amount) {
        return inventory.method_5434(index, amount);
    }

    /** Takes between min and max items (as many as are there, up to max); empty when nothing came out. */
    public Optional<class_1799> tryTakeStackRange(int min, int max, class_1657 player) {
        if (!canTakeItems(player)) return Optional.empty();
        class_1799 taken = takeStack(Math.min(min, max));
        if (taken.method_7960()) return Optional.empty();
        if (getStack().method_7960()) setStack(class_1799.field_8037);
        return Optional.of(taken);
    }

    /** Puts up to count items of the stack into this slot; returns the stack with what did not fit. */
    public class_1799 insertStack(class_1799 stack, int count) {
        if (stack.method_7960() || !canInsert(stack)) return stack;
        class_1799 existing = getStack();
        int moved = Math.min(Math.min(count, stack.method_7947()), getMaxItemCount(stack) - existing.method_7947());
        if (moved <= 0) return stack;
        if (existing.method_7960()) {
            setStack(stack.method_7971(moved));
        } else if (class_1799.method_31577(existing, stack)) {
            stack.method_7934(moved);
            existing.method_7933(moved);
            setStack(existing);
        }
        return stack;
    }

    @Override
    public String toString() {
        return "Slot{" + id + " -> " + inventory.getClass().getSimpleName() + "[" + index + "]=" + getStack() + "}";
    }
}
