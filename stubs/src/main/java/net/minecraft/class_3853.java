// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/** TradeOffers: the trade factories of each profession, by villager level (1 to 5). */
public class class_3853 {
    /** Profession key to level to factories; villagers draw their offers from it. */
    public static final Map<class_5321<class_3852>, Int2ObjectMap<class_3853.class_1652[]>> field_17067 = new HashMap<>(); // PROFESSION_TO_LEVELED_TRADE

    /** Builds one offer for a merchant, or null when it has none to give. */
    @FunctionalInterface
    public interface class_1652 { // Factory
        class_1914 method_7246(class_3218 world, class_1297 entity, class_5819 random); // create
    }
}
