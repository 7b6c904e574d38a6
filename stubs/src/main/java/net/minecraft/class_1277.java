// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** SimpleInventory: a plain list of slots. */
public class class_1277 implements class_1263 {
    private final List<class_1799> stacks;

    public class_1277(int size) {
        this.stacks = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037));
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
        if (!taken.method_7960()) method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        // Reads through method_5438, so a slot outside the list gives the empty stack here, where
        // the game's SimpleInventory indexes its list directly and throws.
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) return class_1799.field_8037;
        stacks.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
        if (!stack.method_7960() && stack.method_7947() > getMaxCount(stack)) stack.method_7939(getMaxCount(stack));
        method_5431();
    }

    @Override
    public void method_5431() {
        // No listeners in the stand-in: nothing to notify.
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    /** The slots themselves, in order. */
    public List<class_1799> getHeldStacks() {
        return stacks;
    }

    /** addStack: adds a copy of the stack, first onto matching stacks, then into empty slots; returns what did not fit. */
    public class_1799 method_5491(class_1799 stack) { // addStack
        if (stack.method_7960()) return class_1799.field_8037;
        class_1799 rest = stack.method_7972();
        for (int slot = 0; slot < stacks.size() && !rest.method_7960(); slot++) {
            class_1799 existing = stacks.get(slot);
            if (!existing.method_7960() && class_1799.method_31577(existing, rest)) {
                int moved = Math.min(rest.method_7947(), getMaxCount(existing) - existing.method_7947());
                if (moved > 0) {
                    existing.method_7933(moved);
                    rest.method_7934(moved);
                    method_5431();
                }
            }
        }
        for (int slot = 0; slot < stacks.size() && !rest.method_7960(); slot++) {
            if (stacks.get(slot).method_7960()) {
                method_5447(slot, rest.method_7971(getMaxCount(rest)));
            }
        }
        return rest.method_7960() ? class_1799.field_8037 : rest;
    }

    @Override
    public String toString() {
        return stacks.toString();
    }
}
