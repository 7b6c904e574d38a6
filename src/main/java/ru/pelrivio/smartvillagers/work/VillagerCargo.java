/*
 * Keeps one item stack per villager as cargo in the villager's entity data. Callers go through
 * get, canAdd, add, set and clear, and only those methods touch the three keys. set writes the
 * full stack under one key and copies its item id and count under two more. When the stack entry
 * reads as empty, get rebuilds the cargo from that id and count and writes it back.
 */
package ru.pelrivio.smartvillagers.work;

import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.platform.EntityData;

final class VillagerCargo {
    /**
     * All three keys live in the same compound, so clear must remove each of them to leave no
     * cargo behind.
     */
    private static final String STACK_KEY = "SmartVillagersCargoStack";
    private static final String ITEM_KEY = "SmartVillagersCargoItem";
    private static final String COUNT_KEY = "SmartVillagersCargoCount";

    private VillagerCargo() {
    }

    static class_1799 get(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        class_1799 stored = readStack(villager, data, STACK_KEY);
        if (!stored.method_7960()) {
            return stored;
        }

        // Fall back to the separate item/count entries and convert them to a stored stack
        data.method_10551(STACK_KEY);
        class_2960 id = class_2960.method_12829(data.method_68564(ITEM_KEY, ""));
        int count = data.method_68083(COUNT_KEY, 0);
        // A missing or unparsable id, or a count of zero or less, means the villager carries
        // nothing.
        if (id == null || count <= 0) {
            return class_1799.field_8037;
        }
        class_1792 item = class_7923.field_41178.method_63535(id);
        // An id that isn't registered resolves to air, so the leftover entries are wiped instead
        // of being turned into cargo.
        if (item == class_1802.field_8162) {
            clear(villager);
            return class_1799.field_8037;
        }
        class_1799 migrated = new class_1799(item, count);
        set(villager, migrated);
        return migrated;
    }

    static boolean canAdd(class_1646 villager, class_1792 item) {
        return canAdd(villager, new class_1799(item), 1);
    }

    static boolean canAdd(class_1646 villager, class_1792 item, int amount) {
        return canAdd(villager, new class_1799(item), amount);
    }

    static boolean canAdd(class_1646 villager, class_1799 incoming, int amount) {
        // The amount must be between 1 and the incoming item's max stack size.
        if (incoming.method_7960() || amount <= 0 || amount > incoming.method_7914()) {
            return false;
        }
        class_1799 cargo = get(villager);
        // Since && binds tighter than ||, empty cargo accepts any valid amount. Otherwise the
        // items must match and still fit: with a max of 64 and 60 carried, 4 fits and 5 doesn't.
        return cargo.method_7960() || class_1799.method_31577(cargo, incoming)
                && cargo.method_7947() <= cargo.method_7914() - amount;
    }

    static boolean add(class_1646 villager, class_1792 item, int amount) {
        class_1799 incoming = new class_1799(item);
        if (!canAdd(villager, incoming, amount)) {
            return false;
        }
        class_1799 cargo = get(villager);
        if (cargo.method_7960()) {
            // New cargo is a copy of the incoming item with its count set to amount. Existing
            // cargo is grown in place and then saved by set.
            cargo = incoming.method_46651(amount);
        } else {
            cargo.method_7933(amount);
        }
        set(villager, cargo);
        return true;
    }

    static void set(class_1646 villager, class_1799 stack) {
        if (stack.method_7960()) {
            clear(villager);
            return;
        }
        class_2487 data = EntityData.get(villager);
        storeStack(villager, data, STACK_KEY, stack);
        data.method_10582(ITEM_KEY, class_7923.field_41178.method_10221(stack.method_7909()).toString());
        data.method_10569(COUNT_KEY, stack.method_7947());
    }

    static void clear(class_1646 villager) {
        EntityData.get(villager).method_10551(STACK_KEY);
        EntityData.get(villager).method_10551(ITEM_KEY);
        EntityData.get(villager).method_10551(COUNT_KEY);
    }

    static class_1799 readStack(class_1646 villager, class_2487 data, String key) {
        // Decoding uses the world's registries. A missing or undecodable entry gives an empty
        // stack.
        return data.method_67492(key, class_1799.field_24671, villager.method_73183().method_30349().method_57093(class_2509.field_11560))
                .orElse(class_1799.field_8037);
    }

    static void storeStack(class_1646 villager, class_2487 data, String key, class_1799 stack) {
        // Empty stacks are removed instead of encoded, so reading the key later gives empty.
        if (stack.method_7960()) {
            data.method_10551(key);
        } else {
            data.method_67493(key, class_1799.field_24671,
                    villager.method_73183().method_30349().method_57093(class_2509.field_11560), stack);
        }
    }
}
