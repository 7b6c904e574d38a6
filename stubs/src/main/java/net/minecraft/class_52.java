// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;

// LootTable: one roll picks one entry by weight; luck shifts each weight by its quality. An entry is an
// item (by id; ids the item registry does not know are left out) or a nested table.
public class class_52 {
    public static final class_52 field_948 = new class_52(List.of()); // EMPTY

    private final List<Entry> entries;

    record Entry(int weight, int quality, String itemId, class_52 table, boolean openWater) {
        static Entry item(String id, int weight, int quality) {
            return new Entry(weight, quality, id, null, false);
        }

        static Entry table(class_52 table, int weight, int quality) {
            return new Entry(weight, quality, null, table, false);
        }

        /** A nested table rolled only when the loot's entity is a fishing bobber in open water. */
        static Entry openWaterTable(class_52 table, int weight, int quality) {
            return new Entry(weight, quality, null, table, true);
        }

        int weight(class_8567 context) {
            if (itemId != null && !class_7923.field_41178.method_10250(class_2960.method_60654(itemId))) return 0;
            if (openWater && !(context.get(class_181.field_1226) instanceof class_1536 hook && hook.method_26088())) return 0;
            return Math.max(0, (int) Math.floor(weight + quality * context.luck()));
        }
    }

    class_52(List<Entry> entries) {
        this.entries = entries;
    }

    public ObjectArrayList<class_1799> method_51878(class_8567 context) { // generateLoot
        ObjectArrayList<class_1799> loot = new ObjectArrayList<>();
        roll(context, loot);
        return loot;
    }

    private void roll(class_8567 context, List<class_1799> loot) {
        int total = 0;
        for (Entry entry : entries) total += entry.weight(context);
        if (total <= 0) return;
        int pick = context.world().field_9229.method_43048(total);
        for (Entry entry : entries) {
            pick -= entry.weight(context);
            if (pick >= 0) continue;
            if (entry.table() != null) entry.table().roll(context, loot);
            else loot.add(new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(entry.itemId()))));
            return;
        }
    }
}
