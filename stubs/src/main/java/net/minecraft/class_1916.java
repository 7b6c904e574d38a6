// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;

/** TradeOfferList: a merchant's offers in order. */
public class class_1916 extends ArrayList<class_1914> {
}
