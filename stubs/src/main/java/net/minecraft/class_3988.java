// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** MerchantEntity: trade offers, the trading customer and merchant experience. */
public abstract class class_3988 extends class_1296 implements class_1915 {
    protected class_1916 offers;
    private class_1657 customer;
    protected int experience;

    protected class_3988(class_1299<? extends class_3988> type, class_1937 world) {
        super(type, world);
    }

    public class_1657 method_8257() { return customer; } // getCustomer

    public void method_8259(class_1657 customer) { this.customer = customer; } // setCustomer

    public boolean method_18009() { return customer != null; } // hasCustomer

    public int method_19269() { return experience; } // getExperience

    /** The offers, filled on first use from the trades of this merchant's kind. */
    public class_1916 method_8264() { // getOffers
        if (offers == null) {
            offers = new class_1916();
            method_7237();
        }
        return offers;
    }

    /** Adds the offers this merchant starts with; merchants with a profession override it. */
    protected void method_7237() { } // fillRecipes

    /** Carries out one use of the offer. */
    public void method_8262(class_1914 offer) { // trade
        offer.method_8244();
        method_18008(offer);
    }

    /** What a merchant gains from a completed trade. */
    protected void method_18008(class_1914 offer) { // afterUsing
        experience += offer.method_19279();
    }
}
