// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// LootableContainerBlockEntity: a block entity that is a real 27-slot inventory.
public abstract class class_2621 extends class_2586 implements class_1263, class_3908 {
    private final class_1799[] stacks = new class_1799[27];
    private final String title; // "container.chest" for "minecraft:chest"

    protected class_2621(String id, class_2338 pos, class_2680 state) {
        super(id, pos, state);
        title = "container." + id.substring(id.indexOf(':') + 1);
        method_5448();
    }

    @Override
    public class_2561 method_5476() { return class_2561.method_43471(title); } // getDisplayName

    // createMenu: a 9x3 chest screen over these slots and the player's inventory.
    @Override
    public class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player) {
        return class_1707.create(syncId, playerInventory, this, 3);
    }

    @Override
    public int method_5439() { return stacks.length; } // size

    public boolean method_5442() { // isEmpty
        for (class_1799 stack : stacks) if (!stack.method_7960()) return false;
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) { // getStack
        // An out-of-range slot gives the empty stack here, and setStack below ignores one; the
        // game's list-backed slots throw IndexOutOfBoundsException instead.
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) { // removeStack
        if (slot < 0 || slot >= stacks.length || stacks[slot].method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stacks[slot].method_7971(amount);
        if (stacks[slot].method_7960()) stacks[slot] = class_1799.field_8037;
        method_5431();
        return taken;
    }

    public class_1799 method_5441(int slot) { // removeStack
        class_1799 stack = method_5438(slot);
        if (slot >= 0 && slot < stacks.length) stacks[slot] = class_1799.field_8037;
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) { // setStack
        if (slot < 0 || slot >= stacks.length) return;
        stacks[slot] = stack == null ? class_1799.field_8037 : stack;
        method_5431();
    }

    public void method_5448() { // clear
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) { return true; } // isValid

    @Override
    public int method_5444() { return 99; } // getMaxCountPerStack

    @Override
    public boolean method_5443(class_1657 player) { // canPlayerUse: within reach of the block
        return !method_11015() && player.method_5649(field_11867.method_10263() + 0.5,
                field_11867.method_10264() + 0.5, field_11867.method_10260() + 0.5) <= 64.0;
    }

    // Items: [{Slot, ...the stack's codec encoding}] for the non-empty slots.
    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < stacks.length; slot++) {
            if (stacks[slot].method_7960()) continue;
            // Slot is written as an int, and stacks are encoded with plain NBT ops that ignore the
            // registries argument; the game writes Slot as a byte and encodes with registry-aware
            // ops.
            class_2487 item = (class_2487) class_1799.field_24671.encodeStart(class_2509.field_11560, stacks[slot]).getOrThrow();
            item.method_10569("Slot", slot);
            items.add(item);
        }
        nbt.method_10566("Items", items);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        method_5448();
        class_2499 items = nbt.method_68569("Items");
        for (int i = 0; i < items.size(); i++) {
            class_2487 item = items.method_68582(i);
            int slot = item.method_68083("Slot", -1);
            if (slot < 0 || slot >= stacks.length) continue;
            Object stack = class_1799.field_24671.parse(class_2509.field_11560, item).result().orElse(null);
            if (stack instanceof class_1799 parsed) stacks[slot] = parsed;
        }
    }
}
