/*
 * Drives reputation, paper quests and the /smartvillagers reports on the shared host, each test in
 * a fresh area with a bell at its origin. Villagers are hurt through a damage source attributed to
 * the player, and quests are taken and turned in by sneaking and right-clicking with paper.
 * TestHost.said returns every message the player has received so far, so the checks use contains,
 * or endsWith for the latest reply. Scores are traced as running totals: each reply gives the
 * change and then the new total.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

/** Reputation, paper quests and the village reports of /smartvillagers. */
class ReputationTest {
    /**
     * The damage source names the player, so the mod can charge the reputation change to that
     * player.
     */
    private static void hit(class_3222 player, class_1646 villager, float amount) {
        villager.method_64397(TestHost.level(), TestHost.level().method_48963().method_48812(player), amount);
    }

    /** Sneak + right-click with paper in the main hand. */
    private static void paperClick(class_3222 player, class_1646 villager) {
        // Replaces whatever is in the main hand with a single paper.
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8407));
        // Sneaking is turned on only for this one use and off again, so later clicks by the same
        // player are plain clicks.
        player.method_5660(true);
        TestHost.host().useEntity(player, villager, class_1268.field_5808);
        player.method_5660(false);
    }

    @Test
    void hurtingAndKillingLowerReputationShownByCommands() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Brute", bell.method_10069(3, 0, 0));
        class_1646 villager = TestHost.villager(bell.method_10069(2, 0, 2), class_3852.field_17056, null);
        hit(player, villager, 1.0F);
        // A hit reports the change and then the running total: -2, now -2.
        assertTrue(TestHost.said(player).contains("Reputation in village at " + bell.method_23854() + ": -2 (now -2)."), TestHost.said(player));
        // The killing blow hurts (-2) and kills (-15).
        hit(player, villager, 100.0F);
        // Totals -2 - 2 - 15 = -19.
        assertTrue(TestHost.said(player).contains(": -15 (now -19)."), TestHost.said(player));

        TestHost.run(player, "/smartvillagers reputation");
        // A score of -19 falls in the Unwelcome band.
        assertTrue(TestHost.said(player).contains("Reputation in village at " + bell.method_23854() + ": -19 (Unwelcome)"), TestHost.said(player));
        TestHost.run(player, "/smartvillagers reputation history");
        // History lists the newest entry first, so the kill comes before the hurt; (?s) lets .*
        // cross newlines.
        assertTrue(TestHost.said(player).matches("(?s).*-15: Killed a villager \\(just now\\)\n-2: Hurt a villager.*"), TestHost.said(player));
        TestHost.run(player, "/smartvillagers reputation display off");
        TestHost.run(player, "/smartvillagers reputation");
        // With display off only the band name is shown, followed by the two buttons.
        assertTrue(TestHost.said(player).endsWith("Reputation in village at " + bell.method_23854() + ": Unwelcome\n[History] [Show score]\n"), TestHost.said(player));

        // Far from any bell there is no village to report.
        class_3222 lost = TestHost.player("Lost", TestHost.area());
        // The command returns 0 when no village is found.
        assertEquals(0, TestHost.run(lost, "/smartvillagers reputation"));
        assertTrue(TestHost.said(lost).contains("No village nearby."), TestHost.said(lost));
    }

    @Test
    void paperQuestIsPaidByItsGiver() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Helper", bell.method_10069(3, 0, 0));
        class_1646 farmer = TestHost.villager(bell.method_10069(2, 0, 2), class_3852.field_17056, null);
        paperClick(player, farmer);
        // The first paper click from a player with no quest starts one for 20 items.
        assertTrue(TestHost.said(player).contains("New quest: bring 20 "), TestHost.said(player));
        player.method_31548().method_7394(new class_1799(class_1802.field_8861, 12));
        TestHost.run(player, "/smartvillagers quest");
        // Progress counts the matching items in the player's inventory: 12 of 20.
        assertTrue(TestHost.said(player).contains("Current quest: 12/20 "), TestHost.said(player));
        paperClick(player, farmer);
        // Clicking the giver before the count is reached only reports progress.
        assertTrue(TestHost.said(player).contains("Quest: 12/20 "), TestHost.said(player));

        // 12 + 8 reaches the 20 asked for, so the next click completes the quest.
        player.method_31548().method_7394(new class_1799(class_1802.field_8861, 8));
        // Snapshot taken so the experience reward can be checked as a difference.
        int xp = player.totalExperience();
        paperClick(player, farmer);
        // 2 + 20 / 8 emeralds; +6 reputation, +12 prosperity.
        assertTrue(TestHost.said(player).contains("Quest complete! Reward: 4 emeralds. Reputation: 6."), TestHost.said(player));
        assertEquals(4, TestHost.count(player.method_31548(), class_1802.field_8687));
        // Turning in takes all 20 quest items.
        assertEquals(0, TestHost.count(player.method_31548(), class_1802.field_8861));
        // Completion also grants 35 experience.
        assertEquals(xp + 35, player.totalExperience());
        TestHost.run(player, "/smartvillagers village");
        // The 12 prosperity from the quest goes to the village of this bell.
        assertTrue(TestHost.said(player).contains("Prosperity: 12."), TestHost.said(player));
        TestHost.run(player, "/smartvillagers quest");
        assertTrue(TestHost.said(player).endsWith("You have no active quest.\n"), TestHost.said(player));
    }

    @Test
    void questsAreRefusedWithReasonAndEndWithTheirGiver() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 player = TestHost.player("Seeker", bell.method_10069(3, 0, 0));
        class_1646 giver = TestHost.villager(bell.method_10069(2, 0, 2), class_3852.field_17056, null);
        class_1646 other = TestHost.villager(bell.method_10069(-2, 0, 2), class_3852.field_17060, null);
        class_1646 rebel = TestHost.villager(bell.method_10069(0, 0, -3), RebelProfession.REBEL.getKey(), null);
        paperClick(player, rebel);
        // Rebels refuse quests outright, before any quest state is checked.
        assertTrue(TestHost.said(player).contains("Rebels do not give quests."), TestHost.said(player));

        paperClick(player, giver);
        // The player still holds the giver's quest, so a second villager refuses and names the
        // reason.
        paperClick(player, other);
        assertTrue(TestHost.said(player).contains("Another villager gave you your current quest."), TestHost.said(player));
        // Cancel returns 1 when a quest was dropped and 0 when there was none, as the next call
        // shows.
        assertEquals(1, TestHost.run(player, "/smartvillagers quest cancel"));
        assertTrue(TestHost.said(player).contains("Quest cancelled."), TestHost.said(player));
        paperClick(player, other);
        // A cancel leaves a wait before the next quest.
        assertTrue(TestHost.said(player).contains("No new quest yet. Come back later."), TestHost.said(player));
        assertEquals(0, TestHost.run(player, "/smartvillagers quest cancel"));

        // 200 ticks get past that wait.
        TestHost.tick(200);
        paperClick(player, other);
        // The new quest's message ends with the instruction to turn it in.
        assertTrue(TestHost.said(player).endsWith("to turn it in.\n"), TestHost.said(player));
        hit(player, other, 100.0F);
        // Killing the giver cancels that giver's open quest and tells the player.
        assertTrue(TestHost.said(player).contains("The villager who gave your quest died. The quest is cancelled."), TestHost.said(player));
        TestHost.run(player, "/smartvillagers quest");
        assertTrue(TestHost.said(player).endsWith("You have no active quest.\n"), TestHost.said(player));
    }

    @Test
    void villageAndStatusReportTheVillageAndAStageRiseIsAnnounced() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        class_3222 mayor = TestHost.player("Reporter", bell.method_10069(3, 0, 0));
        class_1646 farmer = TestHost.villager(bell.method_10069(2, 0, 2), class_3852.field_17056, null);
        TestHost.villager(bell.method_10069(-2, 0, 2), class_3852.field_17058, null);
        TestHost.villager(bell.method_10069(0, 0, -3), ScienceProfession.SCIENTIST.getKey(), null);
        TestHost.run(mayor, "/smartvillagers status");
        assertTrue(TestHost.said(mayor).contains("Scientists 1, market managers 0,"), TestHost.said(mayor));
        // Three villagers stand near the player and none of them is busy yet.
        assertTrue(TestHost.said(mayor).contains("Villagers nearby: 3, working 0, carrying 0. Builders 0, gardeners 0, lumberjacks 1,"), TestHost.said(mayor));
        TestHost.run(mayor, "/smartvillagers village");
        // A new village is a Settlement at 0 prosperity; the building total is matched with \\d+
        // rather than a fixed number.
        assertTrue(TestHost.said(mayor).matches("(?s).*Village stage: Settlement\\. Prosperity: 0\\. Buildings: 0/\\d+\\..*"), TestHost.said(mayor));

        // Five finished quests (12 prosperity each) lift the village to stage 1 at 50.
        for (int i = 0; i < 5; i++) {
            // Each round uses a new player, one block further along z, so every quest is that
            // player's first.
            class_3222 helper = TestHost.player("Helper" + i, bell.method_10069(3, 0, i));
            paperClick(helper, farmer);
            helper.method_31548().method_7394(new class_1799(class_1802.field_8861, 20));
            paperClick(helper, farmer);
            // Prosperity after each round is 12, 24, 36, 48, 60; only the fifth round passes 50,
            // so only then is the rise announced.
            assertEquals(i == 4, TestHost.said(mayor).contains("The village has grown: Village!"), TestHost.said(mayor));
        }
        TestHost.run(mayor, "/smartvillagers village");
        assertTrue(TestHost.said(mayor).contains("Village stage: Village. Prosperity: 60."), TestHost.said(mayor));
        // Replacing the bell block leaves no bell for the village report to find.
        TestHost.set(bell, class_2246.field_10124);
        TestHost.run(mayor, "/smartvillagers village");
        assertTrue(TestHost.said(mayor).endsWith("No village bell nearby.\n"), TestHost.said(mayor));
    }
}
