// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.object.builder.v1.trade;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.class_3852;
import net.minecraft.class_3853;
import net.minecraft.class_5321;

/**
 * Villager trades added by mods. The consumers are kept per profession and level; the host asks
 * offers(profession, level) when it fills a villager's trades, which runs them on a fresh list.
 */
public final class TradeOfferHelper {
    private static final Map<class_5321<class_3852>, Map<Integer, List<Consumer<List<class_3853.class_1652>>>>> OFFERS =
            new LinkedHashMap<>();

    private TradeOfferHelper() {
    }

    /** level: 1 (novice) to 5 (master). */
    public static synchronized void registerVillagerOffers(class_5321<class_3852> profession, int level,
            Consumer<List<class_3853.class_1652>> factories) {
        if (level < 1 || level > 5) {
            throw new IllegalArgumentException("Villager trade level must be 1..5, was " + level);
        }
        OFFERS.computeIfAbsent(profession, key -> new LinkedHashMap<>())
                .computeIfAbsent(level, key -> new ArrayList<>()).add(factories);
    }

    /** The trade factories mods registered for this profession and level, in registration order. */
    public static synchronized List<class_3853.class_1652> offers(class_5321<class_3852> profession, int level) {
        List<class_3853.class_1652> result = new ArrayList<>();
        for (Consumer<List<class_3853.class_1652>> consumer : OFFERS.getOrDefault(profession, Map.of())
                .getOrDefault(level, List.of())) {
            consumer.accept(result);
        }
        return result;
    }
}
