// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.object.builder.v1.trade;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.class_3852;
import net.minecraft.class_3853;
import net.minecraft.class_5321;

/**
 * Villager trades added by mods: the consumer runs at once on a fresh list, and the factories it
 * adds are appended to class_3853.field_17067 for the profession and level, where villagers draw
 * their offers from.
 */
public final class TradeOfferHelper {
    private TradeOfferHelper() {
    }

    /** level: 1 (novice) to 5 (master). */
    public static synchronized void registerVillagerOffers(class_5321<class_3852> profession, int level,
            Consumer<List<class_3853.class_1652>> factories) {
        if (level < 1 || level > 5) {
            throw new IllegalArgumentException("Villager trade level must be 1..5, was " + level);
        }
        List<class_3853.class_1652> added = new ArrayList<>();
        factories.accept(added);
        var levels = class_3853.field_17067.computeIfAbsent(profession, key -> new Int2ObjectOpenHashMap<>());
        List<class_3853.class_1652> all = new ArrayList<>(List.of(levels.getOrDefault(level, new class_3853.class_1652[0])));
        all.addAll(added);
        levels.put(level, all.toArray(new class_3853.class_1652[0]));
    }
}
