// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Inventory: a fixed number of item slots. */
public interface class_1263 {
    int method_5439(); // size

    class_1799 method_5438(int slot); // getStack

    /** removeStack: takes up to amount items out of the slot. */
    class_1799 method_5434(int slot, int amount); // removeStack

    void method_5447(int slot, class_1799 stack); // setStack

    void method_5431(); // markDirty

    boolean method_5443(class_1657 player); // canPlayerUse

    /** removeStack: takes the whole slot. */
    default class_1799 method_5441(int slot) { // removeStack
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) return class_1799.field_8037;
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    default boolean method_5442() { // isEmpty
        for (int slot = 0; slot < method_5439(); slot++) {
            if (!method_5438(slot).method_7960()) return false;
        }
        return true;
    }

    default void method_5448() { // clear
        for (int slot = 0; slot < method_5439(); slot++) method_5447(slot, class_1799.field_8037);
    }

    default int method_5444() { // getMaxCountPerStack
        return 99;
    }

    /** The most of this stack one slot takes. */
    default int getMaxCount(class_1799 stack) {
        return Math.min(method_5444(), stack.method_7914());
    }

    default boolean method_5437(int slot, class_1799 stack) { // isValid
        return true;
    }
}
