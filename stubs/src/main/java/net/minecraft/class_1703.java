// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * ScreenHandler: the server side of an open screen. Slot clicks move items between the slots and
 * the cursor. What the client was last sent is kept as the tracked stacks (see sendContentUpdates
 * and updateToClient).
 */
public abstract class class_1703 {
    /** Slot number for a click outside the window (drops the cursor stack). */
    public static final int OUTSIDE = -999;

    private final class_3917<?> type;
    public final int field_7763; // syncId
    private final List<class_1735> slots = new ArrayList<>();
    private final List<class_1799> trackedStacks = new ArrayList<>();
    private class_1799 cursorStack = class_1799.field_8037;
    private class_1799 trackedCursorStack = class_1799.field_8037;
    private int revision;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> getType() {
        return type;
    }

    protected class_1735 addSlot(class_1735 slot) {
        slot.id = slots.size();
        slots.add(slot);
        trackedStacks.add(class_1799.field_8037);
        return slot;
    }

    public class_1735 getSlot(int index) {
        return slots.get(index);
    }

    public List<class_1735> getSlots() {
        return Collections.unmodifiableList(slots);
    }

    public class_1799 getCursorStack() {
        return cursorStack;
    }

    public void setCursorStack(class_1799 stack) {
        cursorStack = stack;
    }

    /** What the client was last sent for a slot. */
    public class_1799 getTrackedStack(int index) {
        return trackedStacks.get(index);
    }

    public class_1799 getTrackedCursorStack() {
        return trackedCursorStack;
    }

    /** Counts full resyncs (updateToClient). */
    public int getRevision() {
        return revision;
    }

    public abstract boolean method_7597(class_1657 player); // canUse

    /** quickMove: moves the slot's stack to the other part of the screen; returns what was moved, or empty. */
    public abstract class_1799 method_7601(class_1657 player, int slot); // quickMove

    /** canInsertIntoSlot(stack, slot): whether a double-click may gather the stack from this slot. */
    public boolean method_7613(class_1799 stack, class_1735 slot) { // canInsertIntoSlot
        return true;
    }

    /** canInsertIntoSlot(slot): whether dragging may put items into this slot. */
    public boolean method_7615(class_1735 slot) { // canInsertIntoSlot
        return true;
    }

    /** onSlotClick: PICKUP picks up, puts down, merges or swaps with the cursor; QUICK_MOVE shift-moves; SWAP trades with a hotbar slot. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) { // onSlotClick
        if (actionType == class_1713.field_7790) {
            pickup(slotIndex, button, player);
        } else if (actionType == class_1713.field_7794) {
            if (slotIndex < 0 || slotIndex >= slots.size()) return;
            class_1735 slot = slots.get(slotIndex);
            if (!slot.canTakeItems(player)) return;
            class_1799 moved = method_7601(player, slotIndex);
            while (!moved.method_7960() && slot.getStack().method_31574(moved.method_7909())) {
                moved = method_7601(player, slotIndex);
            }
        } else if (actionType == class_1713.field_7791) {
            if (slotIndex < 0 || slotIndex >= slots.size() || button < 0 || button > 8) return;
            swap(slots.get(slotIndex), button, player);
        }
    }

    /** SWAP: exchanges the slot's stack with the hotbar stack, as far as the slot lets either move. */
    private void swap(class_1735 slot, int hotbar, class_1657 player) {
        class_1661 inventory = player.method_31548();
        class_1799 held = inventory.method_5438(hotbar);
        class_1799 slotStack = slot.getStack();
        if (!slotStack.method_7960() && !slot.canTakeItems(player)) return;
        if (!held.method_7960() && (!slot.canInsert(held) || held.method_7947() > slot.getMaxItemCount(held))) return;
        inventory.method_5447(hotbar, slotStack);
        slot.setStack(held);
        slot.markDirty();
    }

    private void pickup(int slotIndex, int button, class_1657 player) {
        if (button != 0 && button != 1) return;
        if (slotIndex == OUTSIDE) {
            if (!cursorStack.method_7960()) {
                if (button == 0) {
                    player.method_7328(cursorStack, true);
                    cursorStack = class_1799.field_8037;
                } else {
                    player.method_7328(cursorStack.method_7971(1), true);
                }
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        class_1735 slot = slots.get(slotIndex);
        class_1799 slotStack = slot.getStack();
        class_1799 cursor = cursorStack;
        if (slotStack.method_7960()) {
            if (!cursor.method_7960()) {
                int count = button == 0 ? cursor.method_7947() : 1;
                cursorStack = slot.insertStack(cursor, count);
            }
        } else if (slot.canTakeItems(player)) {
            if (cursor.method_7960()) {
                int count = button == 0 ? slotStack.method_7947() : (slotStack.method_7947() + 1) / 2;
                Optional<class_1799> taken = slot.tryTakeStackRange(count, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> cursorStack = stack);
            } else if (slot.canInsert(cursor)) {
                if (class_1799.method_31577(slotStack, cursor)) {
                    int count = button == 0 ? cursor.method_7947() : 1;
                    cursorStack = slot.insertStack(cursor, count);
                } else if (cursor.method_7947() <= slot.getMaxItemCount(cursor)) {
                    cursorStack = slotStack;
                    slot.setStack(cursor);
                }
            } else if (class_1799.method_31577(slotStack, cursor)) {
                Optional<class_1799> taken = slot.tryTakeStackRange(slotStack.method_7947(),
                        cursor.method_7914() - cursor.method_7947(), player);
                taken.ifPresent(stack -> cursor.method_7933(stack.method_7947()));
            }
        }
        slot.markDirty();
    }

    /**
     * insertItem: moves the stack into the slots from start (inclusive) to end (exclusive), first
     * onto matching stacks, then into empty slots. True when anything moved.
     */
    protected boolean insertItem(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        if (stack.method_7946()) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = slots.get(fromLast ? end - 1 - n : start + n);
                class_1799 existing = slot.getStack();
                if (!existing.method_7960() && class_1799.method_31577(stack, existing)) {
                    int room = slot.getMaxItemCount(existing) - existing.method_7947();
                    int count = Math.min(room, stack.method_7947());
                    if (count > 0) {
                        existing.method_7933(count);
                        stack.method_7934(count);
                        slot.markDirty();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.method_7960(); n++) {
            class_1735 slot = slots.get(fromLast ? end - 1 - n : start + n);
            if (slot.getStack().method_7960() && slot.canInsert(stack)) {
                slot.setStack(stack.method_7971(slot.getMaxItemCount(stack)));
                moved = true;
            }
        }
        return moved;
    }

    /** sendContentUpdates: records (as sent to the client) every slot whose stack changed. */
    public void method_7623() { // sendContentUpdates
        for (int i = 0; i < slots.size(); i++) {
            class_1799 current = slots.get(i).getStack();
            if (!class_1799.method_7973(trackedStacks.get(i), current)) trackedStacks.set(i, current.method_7972());
        }
        if (!class_1799.method_7973(trackedCursorStack, cursorStack)) trackedCursorStack = cursorStack.method_7972();
    }

    /** updateToClient: sends (records) every slot and the cursor again. */
    public void method_37420() { // updateToClient
        for (int i = 0; i < slots.size(); i++) trackedStacks.set(i, slots.get(i).getStack().method_7972());
        trackedCursorStack = cursorStack.method_7972();
        revision++;
    }

    /** onClosed: gives the cursor stack back to the player (dropped if it does not fit). */
    public void method_7595(class_1657 player) { // onClosed
        if (!cursorStack.method_7960()) {
            player.method_31548().method_7398(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }
}
