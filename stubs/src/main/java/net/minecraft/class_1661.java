// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PlayerInventory: 41 slots. 0-8 are the hotbar and 9-35 the rest of the main inventory, 36-39 the
 * armour (feet, legs, chest, head) and 40 the offhand.
 */
public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;
    public static final int HOTBAR_SIZE = 9;
    public static final int OFF_HAND_SLOT = 40;

    private final class_1657 player;
    private final List<class_1799> stacks = new ArrayList<>(Collections.nCopies(41, class_1799.field_8037));
    private int selectedSlot;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public class_1657 getPlayer() {
        return player;
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= HOTBAR_SIZE) throw new IllegalArgumentException("Hotbar slot out of range: " + slot);
        selectedSlot = slot;
    }

    public class_1799 getMainHandStack() {
        return stacks.get(selectedSlot);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) stacks.set(slot, class_1799.field_8037);
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        stacks.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
        method_5431();
    }

    @Override
    public void method_5431() {
        // Nothing to notify in the stand-in.
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return player == this.player && player.method_5805();
    }

    /** getEmptySlot: the first empty main slot, -1 if none. */
    public int method_7376() { // getEmptySlot
        for (int slot = 0; slot < MAIN_SIZE; slot++) {
            if (stacks.get(slot).method_7960()) return slot;
        }
        return -1;
    }

    /** getOccupiedSlotWithRoomForStack: the held slot, then the offhand, then the main slots; -1 if none. */
    public int method_7390(class_1799 stack) { // getOccupiedSlotWithRoomForStack
        if (canStackAddMore(stacks.get(selectedSlot), stack)) return selectedSlot;
        if (canStackAddMore(stacks.get(OFF_HAND_SLOT), stack)) return OFF_HAND_SLOT;
        for (int slot = 0; slot < MAIN_SIZE; slot++) {
            if (canStackAddMore(stacks.get(slot), stack)) return slot;
        }
        return -1;
    }

    private boolean canStackAddMore(class_1799 existing, class_1799 stack) {
        return !existing.method_7960() && class_1799.method_31577(existing, stack) && existing.method_7946()
                && existing.method_7947() < getMaxCount(existing);
    }

    /**
     * insertStack: moves as much of the stack as fits into the inventory (damaged items only into an
     * empty slot, whole). True when all of it went in; creative players always take everything.
     */
    public boolean method_7394(class_1799 stack) { // insertStack
        if (stack.method_7960()) return false;
        if (stack.method_7986()) {
            int slot = method_7376();
            if (slot >= 0) {
                method_5447(slot, stack.method_7972());
                stack.method_7939(0);
                return true;
            }
            return takeAllIfCreative(stack);
        }
        int before;
        do {
            before = stack.method_7947();
            stack.method_7939(addStack(stack));
        } while (!stack.method_7960() && stack.method_7947() < before);
        if (stack.method_7947() == before && takeAllIfCreative(stack)) return true;
        return stack.method_7947() < before;
    }

    private boolean takeAllIfCreative(class_1799 stack) {
        if (player != null && player.method_31549().field_7477) {
            stack.method_7939(0);
            return true;
        }
        return false;
    }

    /** Puts as much as fits into one slot (a matching stack first, else an empty one); returns what is left. */
    private int addStack(class_1799 stack) {
        int slot = method_7390(stack);
        if (slot < 0) slot = method_7376();
        if (slot < 0) return stack.method_7947();
        class_1799 existing = stacks.get(slot);
        if (existing.method_7960()) {
            existing = stack.method_46651(0);
            stacks.set(slot, existing);
        }
        int moved = Math.min(stack.method_7947(), getMaxCount(stack) - existing.method_7947());
        if (moved <= 0) return stack.method_7947();
        existing.method_7933(moved);
        method_5431();
        return stack.method_7947() - moved;
    }

    /** offerOrDrop: inserts the stack; whatever does not fit is dropped at the player. */
    public void method_7398(class_1799 stack) { // offerOrDrop
        method_7394(stack);
        if (!stack.method_7960()) {
            player.method_7328(stack.method_7972(), false);
            stack.method_7939(0);
        }
    }

    @Override
    public String toString() {
        return stacks.toString();
    }
}
