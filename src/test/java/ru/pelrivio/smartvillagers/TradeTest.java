/*
 * Checks villager trading for the mod's professions through TestHost. It checks three things: each
 * smartvillagers profession registers exactly two trade factories per level, generated offers
 * follow a variant chosen from the villager's UUID, and a right click with field_5808 (not
 * sneaking) tops up offers for unlocked levels and rewrites an older sale. Offers are compared
 * with ProfessionTrades.Trade.matches rather than by identity, so each count tells how many list
 * entries equal a given trade.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_3853;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class TradeTest {
    /** How many offers of the list match the trade. */
    private static long count(List<class_1914> offers, ProfessionTrades.Trade trade) {
        return offers.stream().filter(trade::matches).count();
    }

    @Test
    void customProfessionsGetTwoOffersPerLevel() {
        // FabricBridge hands every smartvillagers profession two trades per level to the host.
        int professions = 0;
        // Only keys in the smartvillagers namespace are counted; each must hold two factories at
        // every level from 1 to 5, and the tally must reach 14.
        for (class_5321<class_3852> key : class_7923.field_41195.method_42021()) {
            if (!key.method_29177().method_12836().equals("smartvillagers")) continue;
            professions++;
            for (int level = 1; level <= 5; level++) {
                class_3853.class_1652[] factories = class_3853.field_17067.get(key).get(level);
                assertEquals(2, factories.length, key + " level " + level);
            }
        }
        assertEquals(14, professions);

        class_2338 area = TestHost.area();
        // The UUID picks each offer's variant: coal for emeralds or the cobblestone one, torches or ladders.
        class_1646 miner = TestHost.villager(area, MinerProfession.MINER.getKey(), null);
        // The UUID is set before the offers are first read, so the variants listed below follow
        // from UUID 1.
        miner.method_5826(new UUID(0L, 1L));
        List<class_1914> offers = miner.method_8264();
        assertEquals(2, offers.size());
        assertEquals(1, count(offers, new ProfessionTrades.Trade(class_1802.field_8713, 16, class_1802.field_8687, 1, 16, 2)));
        assertEquals(1, count(offers, new ProfessionTrades.Trade(class_1802.field_8687, 1, class_1802.field_8121, 8, 16, 2)));
        // A second miner with UUID 5 must get the other variant of both offers.
        class_1646 other = TestHost.villager(area.method_10069(2, 0, 0), MinerProfession.MINER.getKey(), null);
        other.method_5826(new UUID(0L, 5L));
        assertEquals(1, count(other.method_8264(), new ProfessionTrades.Trade(class_1802.field_20412, 32, class_1802.field_8687, 1, 16, 2)));
        assertEquals(1, count(other.method_8264(), new ProfessionTrades.Trade(class_1802.field_8687, 1, class_1802.field_8810, 12, 16, 2)));

        class_1646 scientist = TestHost.villager(area.method_10069(4, 0, 0), ScienceProfession.SCIENTIST.getKey(), null);
        // The level is raised to 2 before the first read, and the list must then hold exactly the
        // two trades checked below.
        scientist.method_7195(new class_3850(class_3852.entry(ScienceProfession.SCIENTIST.getKey()), 2));
        List<class_1914> science = scientist.method_8264();
        assertEquals(2, science.size());
        assertEquals(1, count(science, new ProfessionTrades.Trade(class_1802.field_8479, 20, class_1802.field_8687, 1, 12, 5)));
        assertEquals(1, count(science, new ProfessionTrades.Trade(class_1802.field_8687, 2, class_1802.field_8324, 8, 12, 5)));
    }

    @Test
    void rightClickAddsLackingTradesAndCorrectsLegacyOffer() {
        class_2338 area = TestHost.area();
        class_3222 player = TestHost.player("Trader", area);
        class_1646 manager = TestHost.villager(area.method_10069(1, 0, 0), BusinessProfessions.RESTAURANT_MANAGER.getKey(), null);
        // Level 3 is set before the first read, yet only two offers come back, so the offers for
        // the later levels appear only after the right click below.
        manager.method_7195(new class_3850(class_3852.entry(BusinessProfessions.RESTAURANT_MANAGER.getKey()), 3));
        List<class_1914> offers = manager.method_8264();
        assertEquals(2, offers.size());
        // An older build sold twelve bottles for one emerald.
        class_1914 legacy = new ProfessionTrades.Trade(class_1802.field_8687, 1, class_1802.field_8469, 12, 12, 5).create();
        // The outdated sale goes straight into the live list, making three entries before any
        // interaction.
        offers.add(legacy);

        // Off-hand use and sneaking leave the offers alone.
        player.field_13987.interactEntity(manager, class_1268.field_5810);
        player.method_5660(true);
        player.field_13987.interactEntity(manager, class_1268.field_5808);
        player.method_5660(false);
        // Neither the field_5810 use nor the use made while method_5660(true) was in effect
        // changed the list or the legacy stack of 12.
        assertEquals(3, offers.size());
        assertEquals(12, legacy.method_8250().method_7947());

        // One plain use halves the legacy sale in place, from 12 to 6 items, and adds three
        // offers, taking the list from 3 to 6.
        player.field_13987.interactEntity(manager, class_1268.field_5808);
        assertEquals(6, legacy.method_8250().method_7947());
        assertEquals(6, offers.size());
        // Each unlocked index (levels 1 to 3) is offered once: index 1 by the corrected sale, the
        // others in the variant chosen for this villager.
        List<ProfessionTrades.Trade> catalogue = ProfessionTrades.businessCatalogue(1);
        ProfessionTrades.Trade corrected = new ProfessionTrades.Trade(class_1802.field_8687, 1, class_1802.field_8469, 6, 12, 5);
        // Index 1 may be covered either by the corrected legacy sale or by the catalogue entry
        // itself, so the two counts are summed and must total exactly one.
        assertEquals(1, count(offers, corrected) + count(offers, catalogue.get(1)));
        // ProfessionTrades.select returns this villager's variant for each index, and each must
        // appear exactly once.
        for (int i : new int[] {0, 2, 3, 4, 5}) assertEquals(1, count(offers, ProfessionTrades.select(catalogue, i, manager)), "index " + i);
        player.field_13987.interactEntity(manager, class_1268.field_5808);
        // A second click adds nothing, so the top-up does not repeat offers already present.
        assertEquals(6, offers.size());

        // This lumberjack's level-2 offer of 20 spruce logs for an emerald (the index-2 alternative)
        // is also the index-4 trade: it counts for index 2 only, so level 3 still gets its own.
        class_1646 lumberjack = TestHost.villager(area.method_10069(-1, 0, 0), LumberjackProfession.LUMBERJACK.getKey(), null);
        lumberjack.method_5826(new UUID(0L, 2L));
        List<class_1914> logs = lumberjack.method_8264();
        logs.add(new ProfessionTrades.Trade(class_1802.field_8684, 20, class_1802.field_8687, 1, 16, 5).create());
        logs.add(new ProfessionTrades.Trade(class_1802.field_8687, 3, class_1802.field_8868, 1, 12, 5).create());
        // The level is raised only after the two hand-made offers are in the list, so the click
        // must decide which indexes they cover.
        lumberjack.method_7195(new class_3850(class_3852.entry(LumberjackProfession.LUMBERJACK.getKey()), 3));
        player.field_13987.interactEntity(lumberjack, class_1268.field_5808);
        assertEquals(6, logs.size());
        // Six entries and two matching log trades show that level 3 got its own offer besides the
        // hand-added one.
        assertEquals(2, count(logs, new ProfessionTrades.Trade(class_1802.field_8684, 20, class_1802.field_8687, 1, 12, 10)));
    }
}
