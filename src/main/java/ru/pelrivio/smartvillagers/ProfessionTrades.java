/*
 * Holds fixed trade tables for eight named professions and five business roles, each paired with a
 * private alternative table of the same ten-row length, and keeps a villager's offer list in step
 * with them. select() picks the main or the alternative row for each index from a hash of the
 * villager's UUID and that index, so the same villager always gets the same pick.
 * upgradeExistingOffers() finds the villager's table, rewrites the output count of offers that
 * look exactly like a legacy row (restaurant-manager and waiter tables only), and then adds the
 * selected row for every unlocked index that has no offer of either variant. onInteract() runs
 * that upgrade on qualifying player interactions; a repeat call adds nothing, because rows already
 * present are found before anything is created.
 */
package ru.pelrivio.smartvillagers;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_3222;
import net.minecraft.class_9306;

import ru.pelrivio.smartvillagers.platform.PlayerInteractEvent;

/**
 * Trade catalogues for the mod's professions. Each catalogue has an alternative
 * catalogue; every villager gets one of the two trades per index.
 */
public final class ProfessionTrades {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ProfessionTrades() {
    }

    /**
     * Passed to every offer built by create(), and compared exactly in correctOldSale(), so an
     * offer carrying any other multiplier is never treated as a legacy sale.
     */
    private static final float PRICE_MULTIPLIER = 0.05F;

    /**
     * One table row: the player gives inputCount of input, gets outputCount of output, and the
     * offer allows uses trades and grants xp. create() turns the row into a class_1914, and
     * matches() recognises an existing class_1914 as this row.
     */
    public record Trade(
            class_1792 input,
            int inputCount,
            class_1792 output,
            int outputCount,
            int uses,
            int xp
    ) {
        /**
         * Builds a new class_1914 on each call, from a class_9306 of the input, a class_1799 of
         * the output, uses, xp and PRICE_MULTIPLIER. upgradeExistingOffers() adds the result to
         * the villager's list and tracks it by identity, so each call must yield its own object.
         */
        public class_1914 create() {
            return new class_1914(
                    new class_9306(input, inputCount),
                    new class_1799(output, outputCount),
                    uses,
                    xp,
                    PRICE_MULTIPLIER
            );
        }

        /**
         * The method_8246 stack is checked against input and inputCount, the method_8250 stack
         * against output and outputCount, and the method_8247 stack must satisfy method_7960.
         * Uses, xp and the multiplier take no part, so an offer with the right items and counts
         * matches even when those values differ from the row.
         */
        boolean matches(class_1914 offer) {
            return offer.method_8246().method_31574(input)
                    && offer.method_8246().method_7947() == inputCount
                    && offer.method_8247().method_7960()
                    && offer.method_8250().method_31574(output)
                    && offer.method_8250().method_7947() == outputCount;
        }
    }

    /**
     * Rows come in pairs, and index i is offered once the unlocked count in
     * upgradeExistingOffers() exceeds i. For example, indices 0 and 1 need a value of at least 1,
     * and indices 8 and 9 need 5. The xp values run 2, 5, 10, 15, 30 by pair, and row i here is
     * paired with row i of BEEKEEPER_ALTERNATIVES.
     */
    public static final List<Trade> BEEKEEPER = List.of(
        new Trade(class_1802.field_20414, 12, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8469, 4, 16, 2),
        new Trade(class_1802.field_20417, 6, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 2, class_1802.field_8868, 1, 12, 5),
        new Trade(class_1802.field_8687, 3, class_1802.field_20416, 1, 12, 10),
        new Trade(class_1802.field_8687, 1, class_1802.field_27024, 4, 16, 10),
        new Trade(class_1802.field_8687, 2, class_1802.field_21086, 1, 12, 15),
        new Trade(class_1802.field_8687, 2, class_1802.field_21087, 1, 12, 15),
        new Trade(class_1802.field_8687, 3, class_1802.field_28651, 2, 8, 30),
        new Trade(class_1802.field_8687, 3, class_1802.field_17346, 2, 8, 30)
    );

    /**
     * Same ten-row layout as BEEKEEPER. Reordering rows changes which alternative each row is
     * paired with, and which row existing villagers are counted as holding.
     */
    public static final List<Trade> COOK = List.of(
        new Trade(class_1802.field_8567, 24, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8229, 6, 16, 2),
        new Trade(class_1802.field_8726, 14, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 1, class_1802.field_8544, 5, 12, 5),
        new Trade(class_1802.field_8389, 10, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 1, class_1802.field_8261, 4, 12, 10),
        new Trade(class_1802.field_8046, 10, class_1802.field_8687, 1, 12, 15),
        new Trade(class_1802.field_8687, 1, class_1802.field_8176, 4, 12, 15),
        new Trade(class_1802.field_8209, 12, class_1802.field_8687, 1, 12, 30),
        new Trade(class_1802.field_8687, 2, class_1802.field_8509, 4, 12, 30)
    );

    /**
     * The later guard rows trade many units of field_8687 for one item with 8 or 4 uses. For
     * example, index 8 takes 22 field_8687 for one field_8802, allowing 4 uses for 30 xp.
     */
    public static final List<Trade> GUARD = List.of(
        new Trade(class_1802.field_8713, 15, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 2, class_1802.field_8107, 16, 16, 2),
        new Trade(class_1802.field_8620, 4, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 5, class_1802.field_8255, 1, 12, 5),
        new Trade(class_1802.field_8145, 12, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 7, class_1802.field_8371, 1, 12, 10),
        new Trade(class_1802.field_8687, 8, class_1802.field_8399, 1, 8, 15),
        new Trade(class_1802.field_8687, 13, class_1802.field_8523, 1, 8, 15),
        new Trade(class_1802.field_8687, 22, class_1802.field_8802, 1, 4, 30),
        new Trade(class_1802.field_8687, 24, class_1802.field_8058, 1, 4, 30)
    );

    /**
     * Public like the other main tables, but select() only accepts it because alternatives() maps
     * this exact list to REBEL_ALTERNATIVES.
     */
    public static final List<Trade> REBEL = List.of(
        new Trade(class_1802.field_8276, 20, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 2, class_1802.field_8062, 1, 12, 2),
        new Trade(class_1802.field_8745, 8, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 3, class_1802.field_8102, 1, 12, 5),
        new Trade(class_1802.field_8054, 8, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 6, class_1802.field_8475, 1, 8, 10),
        new Trade(class_1802.field_8687, 5, class_1802.field_8884, 1, 8, 15),
        new Trade(class_1802.field_8687, 6, class_1802.field_8626, 1, 8, 15),
        new Trade(class_1802.field_8687, 10, class_1802.field_8634, 2, 4, 30),
        new Trade(class_1802.field_8687, 8, class_1802.field_8586, 1, 4, 30)
    );

    /**
     * Only reached through alternatives(), and only read by position. Its length must stay at ten,
     * or select() and upgradeExistingOffers() go out of bounds for high indices.
     */
    private static final List<Trade> BEEKEEPER_ALTERNATIVES = List.of(
        new Trade(class_1802.field_8491, 24, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8479, 8, 16, 2),
        new Trade(class_1802.field_21087, 3, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 5, class_1802.field_8719, 1, 12, 5),
        new Trade(class_1802.field_8687, 4, class_1802.field_20415, 1, 8, 10),
        new Trade(class_1802.field_8687, 2, class_1802.field_27029, 4, 12, 10),
        new Trade(class_1802.field_8687, 3, class_1802.field_20417, 4, 12, 15),
        new Trade(class_1802.field_8687, 2, class_1802.field_20414, 6, 12, 15),
        new Trade(class_1802.field_8687, 4, class_1802.field_28650, 4, 8, 30),
        new Trade(class_1802.field_8687, 3, class_1802.field_16539, 2, 8, 30)
    );

    /**
     * Alternative rows for COOK, read index by index; row i is offered instead of COOK row i when
     * the hash bit in select() is 1.
     */
    private static final List<Trade> COOK_ALTERNATIVES = List.of(
        new Trade(class_1802.field_8179, 22, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8512, 5, 16, 2),
        new Trade(class_1802.field_8429, 14, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 1, class_1802.field_8373, 5, 12, 5),
        new Trade(class_1802.field_8748, 10, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 1, class_1802.field_8347, 4, 12, 10),
        new Trade(class_1802.field_8504, 10, class_1802.field_8687, 1, 12, 15),
        new Trade(class_1802.field_8687, 3, class_1802.field_8308, 1, 12, 15),
        new Trade(class_1802.field_8687, 4, class_1802.field_17534, 1, 8, 30),
        new Trade(class_1802.field_8687, 3, class_1802.field_8071, 3, 12, 30)
    );

    /**
     * Alternative rows for GUARD; uses and xp per index mirror the GUARD rows at the same
     * positions.
     */
    private static final List<Trade> GUARD_ALTERNATIVES = List.of(
        new Trade(class_1802.field_27022, 12, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 3, class_1802.field_8660, 1, 12, 2),
        new Trade(class_1802.field_8745, 8, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 4, class_1802.field_8743, 1, 12, 5),
        new Trade(class_1802.field_8606, 16, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 8, class_1802.field_8475, 1, 8, 10),
        new Trade(class_1802.field_8687, 12, class_1802.field_8873, 1, 8, 15),
        new Trade(class_1802.field_8687, 10, class_1802.field_8396, 1, 8, 15),
        new Trade(class_1802.field_8687, 26, class_1802.field_8556, 1, 4, 30),
        new Trade(class_1802.field_8687, 18, class_1802.field_8805, 1, 4, 30)
    );

    /**
     * Alternative rows for REBEL, reached only through alternatives().
     */
    private static final List<Trade> REBEL_ALTERNATIVES = List.of(
        new Trade(class_1802.field_8145, 16, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8810, 8, 16, 2),
        new Trade(class_1802.field_8713, 20, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 4, class_1802.field_8699, 1, 12, 5),
        new Trade(class_1802.field_8366, 12, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 8, class_1802.field_8371, 1, 8, 10),
        new Trade(class_1802.field_8687, 4, class_1802.field_8719, 1, 8, 15),
        new Trade(class_1802.field_8687, 3, class_1802.field_8786, 2, 8, 15),
        new Trade(class_1802.field_8687, 10, class_1802.field_8399, 1, 4, 30),
        new Trade(class_1802.field_8687, 12, class_1802.field_8281, 4, 4, 30)
    );

    /**
     * Main smith table. Its first row is identical to GUARD's first row, which does not matter,
     * because each villager is resolved to one table only.
     */
    public static final List<Trade> SMITH = List.of(
        new Trade(class_1802.field_8713, 15, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 3, class_1802.field_8387, 1, 12, 2),
        new Trade(class_1802.field_8620, 4, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 6, class_1802.field_8475, 1, 12, 5),
        new Trade(class_1802.field_8695, 8, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 7, class_1802.field_8403, 1, 12, 10),
        new Trade(class_1802.field_8687, 4, class_1802.field_8868, 1, 12, 15),
        new Trade(class_1802.field_8687, 3, class_1802.field_16311, 1, 8, 15),
        new Trade(class_1802.field_8687, 24, class_1802.field_8377, 1, 4, 30),
        new Trade(class_1802.field_8687, 20, class_1802.field_8782, 1, 4, 30)
    );

    /**
     * Alternatives for SMITH, matched by position in upgradeExistingOffers() as well as in
     * select().
     */
    private static final List<Trade> SMITH_ALTERNATIVES = List.of(
        new Trade(class_1802.field_8665, 15, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 2, class_1802.field_8062, 1, 12, 2),
        new Trade(class_1802.field_27022, 12, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 4, class_1802.field_8699, 1, 12, 5),
        new Trade(class_1802.field_8145, 16, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 4, class_1802.field_8378, 1, 12, 10),
        new Trade(class_1802.field_8687, 3, class_1802.field_8620, 2, 12, 15),
        new Trade(class_1802.field_8687, 5, class_1802.field_16308, 1, 8, 15),
        new Trade(class_1802.field_8687, 24, class_1802.field_8556, 1, 4, 30),
        new Trade(class_1802.field_8687, 12, class_1802.field_8750, 1, 4, 30)
    );

    /**
     * Main courier table with the same pairing and xp layout as the other hand-written tables.
     */
    public static final List<Trade> COURIER = List.of(
        new Trade(class_1802.field_8407, 24, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8276, 8, 16, 2),
        new Trade(class_1802.field_8745, 8, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 2, class_1802.field_8106, 2, 12, 5),
        new Trade(class_1802.field_8794, 12, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 4, class_1802.field_8719, 1, 12, 10),
        new Trade(class_1802.field_8687, 5, class_1802.field_8251, 1, 8, 15),
        new Trade(class_1802.field_8687, 6, class_1802.field_8557, 1, 8, 15),
        new Trade(class_1802.field_8687, 8, class_1802.field_8448, 1, 4, 30),
        new Trade(class_1802.field_8687, 12, class_1802.field_8634, 2, 4, 30)
    );

    /**
     * Alternatives for COURIER; must keep ten rows.
     */
    private static final List<Trade> COURIER_ALTERNATIVES = List.of(
        new Trade(class_1802.field_17531, 24, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8407, 12, 16, 2),
        new Trade(class_1802.field_8276, 20, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 2, class_1802.field_16307, 2, 12, 5),
        new Trade(class_1802.field_8245, 6, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 4, class_1802.field_16539, 2, 12, 10),
        new Trade(class_1802.field_8687, 3, class_1802.field_8895, 1, 8, 15),
        new Trade(class_1802.field_8687, 5, class_1802.field_8143, 4, 8, 15),
        new Trade(class_1802.field_8687, 10, class_1802.field_8175, 1, 4, 30),
        new Trade(class_1802.field_8687, 9, class_1802.field_28408, 4, 4, 30)
    );

    /**
     * Main miner table. Index 8 buys a single field_8477 for one field_8687, so its input count is
     * 1 rather than a bulk amount.
     */
    public static final List<Trade> MINER = List.of(
        new Trade(class_1802.field_8713, 16, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8810, 12, 16, 2),
        new Trade(class_1802.field_33401, 18, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 3, class_1802.field_8387, 1, 12, 5),
        new Trade(class_1802.field_33400, 8, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 8, class_1802.field_8403, 1, 8, 10),
        new Trade(class_1802.field_8725, 24, class_1802.field_8687, 1, 12, 15),
        new Trade(class_1802.field_8687, 4, class_1802.field_16539, 2, 8, 15),
        new Trade(class_1802.field_8477, 1, class_1802.field_8687, 1, 8, 30),
        new Trade(class_1802.field_8687, 28, class_1802.field_8377, 1, 4, 30)
    );

    /**
     * Alternatives for MINER, looked up by identity of MINER in alternatives().
     */
    private static final List<Trade> MINER_ALTERNATIVES = List.of(
        new Trade(class_1802.field_20412, 32, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_8121, 8, 16, 2),
        new Trade(class_1802.field_27022, 12, class_1802.field_8687, 1, 12, 5),
        new Trade(class_1802.field_8687, 3, class_1802.field_8776, 1, 12, 5),
        new Trade(class_1802.field_8759, 16, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 6, class_1802.field_8699, 1, 8, 10),
        new Trade(class_1802.field_33402, 8, class_1802.field_8687, 1, 12, 15),
        new Trade(class_1802.field_8687, 5, class_1802.field_8251, 1, 8, 15),
        new Trade(class_1802.field_8695, 6, class_1802.field_8687, 1, 8, 30),
        new Trade(class_1802.field_8687, 18, class_1802.field_8250, 1, 4, 30)
    );

    /**
     * Main lumberjack table. Unlike the other tables, index 2 allows 16 uses.
     */
    public static final List<Trade> LUMBERJACK = List.of(
        new Trade(class_1802.field_8583, 24, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_17535, 4, 16, 2),
        new Trade(class_1802.field_8170, 20, class_1802.field_8687, 1, 16, 5),
        new Trade(class_1802.field_8687, 3, class_1802.field_8868, 1, 12, 5),
        new Trade(class_1802.field_8684, 20, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 6, class_1802.field_8475, 1, 12, 10),
        new Trade(class_1802.field_8665, 16, class_1802.field_8687, 1, 12, 15),
        new Trade(class_1802.field_8687, 4, class_1802.field_8719, 1, 8, 15),
        new Trade(class_1802.field_8652, 12, class_1802.field_8687, 1, 12, 30),
        new Trade(class_1802.field_8687, 28, class_1802.field_8556, 1, 4, 30)
    );

    /**
     * Alternatives for LUMBERJACK; indices 2 and 3 both allow 16 uses.
     */
    private static final List<Trade> LUMBERJACK_ALTERNATIVES = List.of(
        new Trade(class_1802.field_8600, 32, class_1802.field_8687, 1, 16, 2),
        new Trade(class_1802.field_8687, 1, class_1802.field_17536, 4, 16, 2),
        new Trade(class_1802.field_8684, 20, class_1802.field_8687, 1, 16, 5),
        new Trade(class_1802.field_8687, 1, class_1802.field_17537, 4, 16, 5),
        new Trade(class_1802.field_8125, 20, class_1802.field_8687, 1, 12, 10),
        new Trade(class_1802.field_8687, 2, class_1802.field_17539, 4, 12, 10),
        new Trade(class_1802.field_8820, 16, class_1802.field_8687, 1, 12, 15),
        new Trade(class_1802.field_8687, 3, class_1802.field_16539, 2, 12, 15),
        new Trade(class_1802.field_37512, 12, class_1802.field_8687, 1, 12, 30),
        new Trade(class_1802.field_8687, 4, class_1802.field_17540, 4, 8, 30)
    );

    /**
     * Business tables are built with buy() and sell(), so uses and xp come from the tier argument.
     * Tiers 1 to 5 appear in pairs, which gives xp 5, 10, 15, 20 and 25 by pair.
     */
    private static final List<Trade> MARKET_MANAGER = List.of(
        buy(class_1802.field_8118, 24, 1),
        sell(class_1802.field_8106, 2, 1, 1),
        buy(class_1802.field_8696, 24, 2),
        sell(class_1802.field_16307, 2, 2, 2),
        buy(class_1802.field_8141, 24, 3),
        sell(class_1802.field_28408, 4, 4, 3),
        buy(class_1802.field_8155, 16, 4),
        sell(class_1802.field_16539, 4, 5, 4),
        buy(class_1802.field_20402, 6, 5),
        sell(class_1802.field_16315, 1, 16, 5)
    );

    /**
     * Alternatives for MARKET_MANAGER, returned by alternatives() only for that exact list.
     */
    private static final List<Trade> MARKET_MANAGER_ALTERNATIVES = List.of(
        buy(class_1802.field_8191, 24, 1),
        sell(class_1802.field_8143, 4, 1, 1),
        buy(class_1802.field_8621, 24, 2),
        sell(class_1802.field_8247, 2, 2, 2),
        buy(class_1802.field_27063, 16, 3),
        sell(class_1802.field_8892, 4, 4, 3),
        buy(class_1802.field_20399, 24, 4),
        sell(class_1802.field_8230, 4, 6, 4),
        buy(class_1802.field_8281, 12, 5),
        sell(class_1802.field_8466, 1, 16, 5)
    );

    /**
     * Business table for role index 1 in BUSINESS_CATALOGUES. Its alternative table holds the
     * bottle row that correctOldSale() can rewrite.
     */
    private static final List<Trade> RESTAURANT_MANAGER = List.of(
        buy(class_1802.field_8861, 20, 1),
        sell(class_1802.field_8428, 12, 1, 1),
        buy(class_1802.field_17518, 10, 2),
        sell(class_1802.field_16309, 1, 3, 2),
        buy(class_1802.field_8713, 18, 3),
        sell(class_1802.field_17346, 2, 3, 3),
        buy(class_1802.field_8803, 12, 4),
        sell(class_1802.field_8074, 4, 3, 4),
        buy(class_1802.field_8504, 10, 5),
        sell(class_1802.field_17534, 1, 4, 5)
    );

    /**
     * Current form of the field_8469 sale: 6 items for one field_8687, 12 uses, xp 5. It appears
     * at index 1 of RESTAURANT_MANAGER_ALTERNATIVES, so a corrected legacy offer matches that row
     * afterwards.
     */
    private static final Trade RESTAURANT_BOTTLE_OFFER = sell(class_1802.field_8469, 6, 1, 1);
    /**
     * Legacy form of the same sale: 12 items for one field_8687, 12 uses, xp 5. Only offers equal
     * to it under correctOldSale's checks are changed.
     */
    private static final Trade LEGACY_RESTAURANT_BOTTLE_OFFER = sell(class_1802.field_8469, 12, 1, 1);
    /**
     * A one-item stack used only as the comparison target in method_31577 for the legacy bottle
     * result. The count of this stack plays no part in the check.
     */
    private static final class_1799 PLAIN_BOTTLE = new class_1799(class_1802.field_8469);
    /**
     * Comparison target for the offer's method_8246 stack in correctOldSale().
     */
    private static final class_1799 PLAIN_EMERALD = new class_1799(class_1802.field_8687);

    /**
     * Index 1 is the shared RESTAURANT_BOTTLE_OFFER constant, so the row that select() creates and
     * the row that correctOldSale() writes agree.
     */
    private static final List<Trade> RESTAURANT_MANAGER_ALTERNATIVES = List.of(
        buy(class_1802.field_8186, 22, 1),
        RESTAURANT_BOTTLE_OFFER,
        buy(class_1802.field_8479, 20, 2),
        sell(class_1802.field_17530, 2, 2, 2),
        buy(class_1802.field_8665, 18, 3),
        sell(class_1802.field_23842, 2, 4, 3),
        buy(class_1802.field_8116, 18, 4),
        sell(class_1802.field_27025, 4, 4, 4),
        buy(class_1802.field_8046, 14, 5),
        sell(class_1802.field_8740, 1, 6, 5)
    );

    /**
     * Business table for role index 2.
     */
    private static final List<Trade> CASHIER = List.of(
        buy(class_1802.field_8153, 16, 1),
        sell(class_1802.field_8674, 1, 2, 1),
        buy(class_1802.field_8745, 10, 2),
        sell(class_1802.field_8407, 10, 1, 2),
        buy(class_1802.field_27022, 16, 3),
        sell(class_1802.field_8557, 1, 5, 3),
        buy(class_1802.field_8725, 20, 4),
        sell(class_1802.field_8530, 8, 3, 4),
        buy(class_1802.field_8695, 10, 5),
        sell(class_1802.field_8448, 1, 10, 5)
    );

    /**
     * Alternatives for CASHIER. Index 4 buys 45 items, which is the largest buy count in these
     * tables apart from the 48 in JANITOR_ALTERNATIVES.
     */
    private static final List<Trade> CASHIER_ALTERNATIVES = List.of(
        buy(class_1802.field_8794, 12, 1),
        sell(class_1802.field_8529, 2, 2, 1),
        buy(class_1802.field_20414, 16, 2),
        sell(class_1802.field_8407, 12, 1, 2),
        buy(class_1802.field_8675, 45, 3),
        sell(class_1802.field_8251, 1, 5, 3),
        buy(class_1802.field_28410, 8, 4),
        sell(class_1802.field_8230, 2, 4, 4),
        buy(class_1802.field_8759, 30, 5),
        sell(class_1802.field_8721, 4, 7, 5)
    );

    /**
     * Business table for role index 3; each sell row gives one item.
     */
    private static final List<Trade> JANITOR = List.of(
        buy(class_1802.field_8511, 30, 1),
        sell(class_1802.field_8550, 1, 3, 1),
        buy(class_1802.field_8145, 16, 2),
        sell(class_1802.field_8868, 1, 3, 2),
        buy(class_1802.field_8110, 40, 3),
        sell(class_1802.field_8699, 1, 5, 3),
        buy(class_1802.field_8786, 8, 4),
        sell(class_1802.field_8239, 1, 6, 4),
        buy(class_1802.field_8614, 6, 5),
        sell(class_1802.field_8535, 1, 9, 5)
    );

    /**
     * Alternatives for JANITOR; read by position, like every alternative table.
     */
    private static final List<Trade> JANITOR_ALTERNATIVES = List.of(
        buy(class_1802.field_8635, 5, 1),
        sell(class_1802.field_8776, 1, 1, 1),
        buy(class_1802.field_8689, 12, 2),
        sell(class_1802.field_17530, 1, 2, 2),
        buy(class_1802.field_8831, 48, 3),
        sell(class_1802.field_8609, 1, 4, 3),
        buy(class_1802.field_8606, 18, 4),
        sell(class_1802.field_8638, 1, 6, 4),
        buy(class_1802.field_8680, 18, 5),
        sell(class_1802.field_8554, 1, 8, 5)
    );

    /**
     * Business table for role index 4. Its alternative table holds the baked-potato row handled by
     * correctOldSale().
     */
    private static final List<Trade> WAITER = List.of(
        buy(class_1802.field_8279, 10, 1),
        sell(class_1802.field_8423, 6, 1, 1),
        buy(class_1802.field_8497, 24, 2),
        sell(class_1802.field_8208, 1, 1, 2),
        buy(class_1802.field_17516, 12, 3),
        sell(class_1802.field_8373, 4, 2, 3),
        buy(class_1802.field_17522, 10, 4),
        sell(class_1802.field_8741, 3, 3, 4),
        buy(class_1802.field_8846, 8, 5),
        sell(class_1802.field_8071, 3, 3, 5)
    );

    /**
     * Current field_8512 sale: 4 items for one field_8687, 12 uses, xp 5. It sits at index 1 of
     * WAITER_ALTERNATIVES.
     */
    private static final Trade WAITER_POTATO_OFFER = sell(class_1802.field_8512, 4, 1, 1);
    /**
     * Legacy field_8512 sale with 5 items. A matching offer has its result count lowered to 4 by
     * correctOldSale().
     */
    private static final Trade LEGACY_WAITER_POTATO_OFFER = sell(class_1802.field_8512, 5, 1, 1);
    /**
     * Comparison target for the result of a legacy waiter sale.
     */
    private static final class_1799 PLAIN_BAKED_POTATO = new class_1799(class_1802.field_8512);

    /**
     * Index 1 reuses WAITER_POTATO_OFFER, so newly created and corrected offers have the same
     * output count.
     */
    private static final List<Trade> WAITER_ALTERNATIVES = List.of(
        buy(class_1802.field_16998, 28, 1),
        WAITER_POTATO_OFFER,
        buy(class_1802.field_28659, 24, 2),
        sell(class_1802.field_8515, 1, 1, 2),
        buy(class_1802.field_17517, 12, 3),
        sell(class_1802.field_8509, 4, 2, 3),
        buy(class_1802.field_8179, 24, 4),
        sell(class_1802.field_20417, 3, 3, 4),
        buy(class_1802.field_8323, 6, 5),
        sell(class_1802.field_8308, 1, 2, 5)
    );

    /**
     * The position in this list is the role number: 0 market manager, 1 restaurant manager, 2
     * cashier, 3 janitor, 4 waiter. Reordering it changes which table every business villager
     * gets.
     */
    private static final List<List<Trade>> BUSINESS_CATALOGUES = List.of(
        MARKET_MANAGER,
        RESTAURANT_MANAGER,
        CASHIER,
        JANITOR,
        WAITER
    );

    /**
     * Plain positional lookup. A role outside 0 to 4 makes List.get throw
     * IndexOutOfBoundsException, and upgradeExistingOffers() only filters out negative roles.
     */
    static List<Trade> businessCatalogue(int role) {
        return BUSINESS_CATALOGUES.get(role);
    }

    /**
     * The player hands over count of the item for one field_8687, with 8 uses and tier * 5 xp. For
     * example, buy(field_8118, 24, 1) takes 24 items, pays 1, allows 8 uses and gives xp 5.
     */
    private static Trade buy(class_1792 item, int count, int tier) {
        return new Trade(item, count, class_1802.field_8687, 1, 8, tier * 5);
    }

    /**
     * The player pays price in field_8687 for count of the item; tier 5 allows 6 uses and every
     * other tier 12. For example, sell(field_16315, 1, 16, 5) costs 16 for one item, with 6 uses
     * and xp 25.
     */
    private static Trade sell(class_1792 item, int count, int price, int tier) {
        return new Trade(class_1802.field_8687, price, item, count, tier == 5 ? 6 : 12, tier * 5);
    }

    /**
     * Compares by reference, so only the exact list constants are recognised, and an equal copy of
     * a table still throws. select() calls this only when its bit is 1, so an unrecognised list
     * fails only at indices where that bit is set.
     */
    private static List<Trade> alternatives(List<Trade> catalogue) {
        if (catalogue == MARKET_MANAGER) return MARKET_MANAGER_ALTERNATIVES;
        if (catalogue == RESTAURANT_MANAGER) return RESTAURANT_MANAGER_ALTERNATIVES;
        if (catalogue == CASHIER) return CASHIER_ALTERNATIVES;
        if (catalogue == JANITOR) return JANITOR_ALTERNATIVES;
        if (catalogue == WAITER) return WAITER_ALTERNATIVES;
        if (catalogue == SMITH) return SMITH_ALTERNATIVES;
        if (catalogue == LUMBERJACK) return LUMBERJACK_ALTERNATIVES;
        if (catalogue == COURIER) return COURIER_ALTERNATIVES;
        if (catalogue == MINER) return MINER_ALTERNATIVES;
        if (catalogue == BEEKEEPER) return BEEKEEPER_ALTERNATIVES;
        if (catalogue == COOK) return COOK_ALTERNATIVES;
        if (catalogue == GUARD) return GUARD_ALTERNATIVES;
        if (catalogue == REBEL) return REBEL_ALTERNATIVES;
        throw new IllegalArgumentException("Unknown profession trade catalogue");
    }

    /**
     * Chooses, per index, either the catalogue trade or its alternative. The
     * choice is derived from the villager UUID, so it stays the same for a villager.
     */
    public static Trade select(List<Trade> catalogue, int index, class_1646 villager) {
        // The pick depends only on this UUID and the index, so it is the same on every call for
        // one villager.
        UUID id = villager.method_5667();
        // Mixes the high UUID half with the rotated low half, plus an index term. Using index + 1
        // keeps the term non-zero at index 0, which a plain product with the index would lose.
        long value = id.getMostSignificantBits()
                ^ Long.rotateLeft(id.getLeastSignificantBits(), 17)
                ^ (0x9e3779b97f4a7c15L * (index + 1));
        // Xor-shift and multiply steps spread the input bits before only the lowest bit is read.
        // The unsigned shifts keep the sign bit from being copied downward.
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        value ^= value >>> 31;
        // A lowest bit of 0 keeps the main row and 1 takes the alternative at the same index, so
        // both tables must have an entry at every index that is asked for.
        return (value & 1L) == 0L ? catalogue.get(index) : alternatives(catalogue).get(index);
    }

    /**
     * Lowers the output count of an offer that matches the old row in every checked respect: the
     * items and counts via matches(), method_8248 equal to old uses, method_19279 equal to old xp,
     * the exact multiplier, and both stacks equal to the plain targets under method_31577. The new
     * count from current is passed to method_7939 on the result stack. An offer that was already
     * corrected no longer matches old, so repeat calls leave it alone.
     */
    private static void correctOldSale(
            class_1914 offer,
            Trade old,
            Trade current,
            class_1799 plainResult
    ) {
        if (old.matches(offer)
                && offer.method_8248() == old.uses()
                && offer.method_19279() == old.xp()
                && offer.method_19278() == PRICE_MULTIPLIER
                && class_1799.method_31577(offer.method_8246(), PLAIN_EMERALD)
                && class_1799.method_31577(offer.method_8250(), plainResult)) {
            offer.method_8250().method_7939(current.outputCount());
        }
    }

    /**
     * Corrects legacy sale amounts and adds any catalogue trade of an unlocked
     * level that the villager does not offer yet in either variant.
     */
    public static void upgradeExistingOffers(class_1646 villager) {
        // When villager.method_6109() is true the offers are not touched at all.
        if (villager.method_6109()) {
            return;
        }
        // The profession checks run in a fixed order and the first true one wins, so a villager
        // that passes two checks gets the earlier table.
        List<Trade> catalogue;
        if (BeekeeperProfession.isBeekeeper(villager))
            catalogue = BEEKEEPER;
        else if (CookProfession.isCook(villager))
            catalogue = COOK;
        else if (GuardProfession.isGuard(villager))
            catalogue = GUARD;
        else if (RebelProfession.isRebel(villager))
            catalogue = REBEL;
        else if (MinerProfession.isMiner(villager))
            catalogue = MINER;
        else if (SmithProfession.isSmith(villager))
            catalogue = SMITH;
        else if (CourierProfession.isCourier(villager))
            catalogue = COURIER;
        else if (LumberjackProfession.isLumberjack(villager))
            catalogue = LUMBERJACK;
        else {
            // A negative role means no table applies, and the method returns before reading or
            // changing offers.
            int business = BusinessProfessions.role(villager);
            if (business < 0) return;
            catalogue = businessCatalogue(business);
        }
        // Offers created below are added to this same list, so they show up in the stream on later
        // indices.
        class_1916 offers = villager.method_8264();
        // The correction runs before the matching loop. Otherwise a legacy 12-bottle offer would
        // not match the 6-bottle row, and that index could get a second, new offer beside it.
        if (catalogue == RESTAURANT_MANAGER) {
            offers.forEach(offer -> correctOldSale(
                    offer,
                    LEGACY_RESTAURANT_BOTTLE_OFFER,
                    RESTAURANT_BOTTLE_OFFER,
                    PLAIN_BOTTLE
            ));
        } else if (catalogue == WAITER) {
            offers.forEach(offer -> correctOldSale(
                    offer,
                    LEGACY_WAITER_POTATO_OFFER,
                    WAITER_POTATO_OFFER,
                    PLAIN_BAKED_POTATO
            ));
        }
        List<Trade> alternatives = alternatives(catalogue);
        // The value is capped at 5 and doubled, so each unlocked step opens one pair of rows. For
        // example, 3 gives indices 0 to 5, 7 gives all ten, and 0 or a negative value leaves the
        // loop empty.
        int unlocked = Math.min(5, villager.method_7231().comp_3522()) * 2;
        // Tracks offers by object identity, so two distinct offers are claimed separately whatever
        // their equals() says.
        Set<class_1914> claimed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < unlocked; i++) {
            Trade stable = catalogue.get(i);
            Trade deviation = alternatives.get(i);
            // An offer of either variant counts as present, so a villager that holds the variant
            // select() would not choose today is left alone rather than given both. An offer
            // already counted for an earlier index is not counted again.
            class_1914 match = offers.stream().filter(offer -> !claimed.contains(offer)
                    && (stable.matches(offer) || deviation.matches(offer))).findFirst().orElse(null);
            // Only a missing index gets a new offer, built from the variant select() picks now,
            // and it is appended to the villager's list.
            if (match == null) {
                match = select(catalogue, i, villager).create();
                offers.add(match);
            }
            // Both found and newly created offers are claimed, so no later index can count the
            // same object.
            claimed.add(match);
        }
    }

    /**
     * Upgrades only when the acting entity is a class_3222, the target is a class_1646, the hand
     * is class_1268.field_5808, and method_5715() is false for the acting entity. It returns false
     * in every case, whether or not an upgrade ran, and running it again on the next interaction
     * adds no duplicates.
     */
    public static boolean onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof class_3222
                && event.getTarget() instanceof class_1646 villager
                && event.getHand() == class_1268.field_5808
                && !event.getEntity().method_5715()) {
            upgradeExistingOffers(villager);
        }
        return false;
    }

}
