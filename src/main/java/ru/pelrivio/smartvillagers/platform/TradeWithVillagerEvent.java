/*
 * Reports a trade by pairing the trading player with the villager and the chosen offer.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1657;
import net.minecraft.class_1914;
import net.minecraft.class_3988;

public class TradeWithVillagerEvent extends PlayerEvent {
    private final class_3988 villager;
    private final class_1914 offer;
    /**
     * Parameter order is player, offer, villager, which differs from the field order, so callers
     * must pass the offer before the villager.
     */
    public TradeWithVillagerEvent(class_1657 player,
                                  class_1914 offer, class_3988 villager) {
        super(player);
        this.villager = villager;
        this.offer = offer;
    }
    public class_3988 getAbstractVillager() {
        return villager;
    }
    public class_1914 getMerchantOffer() {
        return offer;
    }
}
