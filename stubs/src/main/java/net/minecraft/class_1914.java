// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** TradeOffer: what the merchant asks for, what it gives, and how often it can be used. */
public class class_1914 {
    private final class_1799 firstBuy;
    private final class_1799 secondBuy;
    private final class_1799 sell;
    private int uses;
    private final int maxUses;
    private final int merchantExperience;
    private final float priceMultiplier;

    public class_1914(class_9306 firstBuy, class_1799 sell, int maxUses, int merchantExperience, float priceMultiplier) {
        this(firstBuy.itemStack(), class_1799.field_8037, sell, 0, maxUses, merchantExperience, priceMultiplier);
    }

    public class_1914(class_9306 firstBuy, java.util.Optional<class_9306> secondBuy, class_1799 sell, int maxUses,
            int merchantExperience, float priceMultiplier) {
        this(firstBuy.itemStack(), secondBuy.map(class_9306::itemStack).orElse(class_1799.field_8037), sell, 0,
                maxUses, merchantExperience, priceMultiplier);
    }

    private class_1914(class_1799 firstBuy, class_1799 secondBuy, class_1799 sell, int uses, int maxUses,
            int merchantExperience, float priceMultiplier) {
        this.firstBuy = firstBuy;
        this.secondBuy = secondBuy;
        this.sell = sell;
        this.uses = uses;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
        this.priceMultiplier = priceMultiplier;
    }

    /**
     * Only the unadjusted first price exists in this stub, which keeps no special price or demand
     * bonus; the game's TradeOffer also tracks both and uses them to change the count shown for
     * the first item to buy.
     */
    public class_1799 method_8246() { return firstBuy; } // getOriginalFirstBuyItem

    public class_1799 method_8247() { return secondBuy; } // getDisplayedSecondBuyItem

    public class_1799 method_8250() { return sell; } // getSellItem

    public int method_8249() { return uses; } // getUses

    public int method_8248() { return maxUses; } // getMaxUses

    public int method_19279() { return merchantExperience; } // getMerchantExperience

    public float method_19278() { return priceMultiplier; } // getPriceMultiplier

    public boolean method_8255() { return uses >= maxUses; } // isDisabled

    public void method_8244() { uses++; } // use

    /** The offer as a compound, for a merchant's saved data. */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_67494("buy", class_1799.field_24671, firstBuy);
        if (!secondBuy.method_7960()) nbt.method_67494("buyB", class_1799.field_24671, secondBuy);
        nbt.method_67494("sell", class_1799.field_24671, sell);
        nbt.method_10569("uses", uses);
        nbt.method_10569("maxUses", maxUses);
        nbt.method_10569("xp", merchantExperience);
        nbt.method_10548("priceMultiplier", priceMultiplier);
        return nbt;
    }

    public static class_1914 fromNbt(class_2487 nbt) {
        return new class_1914(
                nbt.method_67491("buy", class_1799.field_24671).orElse(class_1799.field_8037),
                nbt.method_67491("buyB", class_1799.field_24671).orElse(class_1799.field_8037),
                nbt.method_67491("sell", class_1799.field_24671).orElse(class_1799.field_8037),
                nbt.method_68083("uses", 0), nbt.method_68083("maxUses", 0), nbt.method_68083("xp", 0),
                nbt.method_66563("priceMultiplier", 0.0F));
    }
}
