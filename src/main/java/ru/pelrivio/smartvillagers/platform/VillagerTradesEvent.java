/*
 * Passes a villager profession key and its trade lists to handlers.
 */
package ru.pelrivio.smartvillagers.platform;

import java.util.List;
import java.util.Map;

import net.minecraft.class_3852;
import net.minecraft.class_3853;
import net.minecraft.class_5321;

public final class VillagerTradesEvent {
    private final class_5321<class_3852> type;
    /**
     * Integer keys map to lists of class_3853.class_1652 entries. The constructor stores the
     * caller's map without copying it. As a result, changes handlers make through getTrades land
     * in the caller's map.
     */
    private final Map<Integer, List<class_3853.class_1652>> trades;

    public VillagerTradesEvent(class_5321<class_3852> type, Map<Integer, List<class_3853.class_1652>> trades) {
        this.type = type;
        this.trades = trades;
    }

    public class_5321<class_3852> getType() {
        return type;
    }

    public Map<Integer, List<class_3853.class_1652>> getTrades() {
        return trades;
    }
}
