/*
 * Tests the fisherman villager through a shared site: a barrel, with or without a rod, a 5x5 pool
 * two deep, and a fisher bound to that barrel. The tests drive the chat menus and the /fishing
 * commands. They read results from the villager's stored data keys (chosen water, current need,
 * daily counts) and from the contents of the barrel or a chest. To isolate replies, a test records
 * the length of TestHost.said before an action and inspects only the text after that mark. The
 * daily-limit test changes two config values and restores them in finally, so the other tests
 * still run with the configured values.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;

/** The fisherman's menu, water selection, controls and fishing loop. */
class FishingTest {
    /** A fisherman by its barrel at o, a fishing rod in the barrel, a 5x5 pool two deep at o+(8,-1,0). */
    private record Site(class_2338 o, class_2338 barrel, class_2338 water, class_1646 fisher) {}

    /**
     * The fill spans water+(-2,-1,-2) to water+(2,0,2), which is 5 by 5 blocks and two layers
     * deep, with its top layer one block below o. The barrel position passed to villager binds the
     * fisher to it as its work barrel.
     */
    private static Site site(boolean rod) {
        class_2338 o = TestHost.area();
        class_2338 barrel = o;
        TestHost.set(barrel, class_2246.field_16328);
        if (rod) TestHost.container(barrel).method_5447(0, new class_1799(class_1802.field_8378));
        class_2338 water = o.method_10069(8, -1, 0);
        TestHost.fill(water.method_10069(-2, -1, -2), water.method_10069(2, 0, 2), class_2246.field_10382);
        class_1646 fisher = TestHost.villager(o.method_10069(1, 0, 1), class_3852.field_17057, barrel);
        return new Site(o, barrel, water, fisher);
    }

    /**
     * The villager's UUID string is the id that every /fishing command takes.
     */
    private static String id(Site s) { return s.fisher().method_5667().toString(); }

    /**
     * Command arguments need space-separated coordinates. The menu prints the same position with
     * commas, hence the replace on the menu check.
     */
    private static String water(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /** What the player was told after the first {@code mark} characters of {@link TestHost#said}. */
    private static String since(class_3222 player, int mark) { return TestHost.said(player).substring(mark); }

    @Test
    void menuOpensFromBarrelVillagerAndCommand() {
        Site s = site(true);
        class_3222 player = TestHost.player("FishMenu", s.o().method_10069(0, 0, 2));
        // The player sneaks before using the barrel. The same sneaking state carries into the
        // click on the villager below.
        player.method_5660(true);
        TestHost.host().useBlock(player, s.barrel(), class_1268.field_5808);
        String barrel = TestHost.said(player);
        assertTrue(barrel.contains("Fisherman") && barrel.contains("Select water through my work barrel")
                && barrel.contains("[Select water]") && barrel.contains("[Start]"), barrel);

        // Later checks read only what follows this mark, so the barrel menu text cannot satisfy
        // them.
        int mark = TestHost.said(player).length();
        TestHost.host().useEntity(player, s.fisher(), class_1268.field_5808);
        assertTrue(since(player, mark).contains("[Recover rod and catches]"), since(player, mark));

        TestHost.run(player, "/fishing water " + id(s) + " " + water(s.water()));
        mark = TestHost.said(player).length();
        TestHost.run(player, "/fishing menu " + id(s));
        assertTrue(since(player, mark).contains("Water: " + water(s.water()).replace(" ", ", ") + " — open water"),
                since(player, mark));

        // A lone water block is a small pool: no treasure.
        class_2338 pool = s.o().method_10069(-6, -1, 0);
        // A single water block at o+(-6,-1,0), with no other water beside it.
        TestHost.set(pool, class_2246.field_10382);
        TestHost.run(player, "/fishing water " + id(s) + " " + water(pool));
        mark = TestHost.said(player).length();
        TestHost.run(player, "/fishing menu " + id(s));
        assertTrue(since(player, mark).contains("small pool: no treasure"), since(player, mark));
    }

    @Test
    void waterIsSelectedByClickOrCommandAndRefusedWithReason() {
        Site s = site(true);
        // The player stands three blocks short of the pool centre on x and one block up.
        class_3222 player = TestHost.player("FishWater", s.water().method_10069(-3, 1, 0));
        TestHost.run(player, "/fishing select " + id(s));
        // Looking down at the pool, sneaking, the player right-clicks the ground in front of it.
        player.method_36456(-90.0F);
        player.method_36457(45.0F);
        player.method_5660(true);
        // The clicked block is the ground at water+(-3,0,0), not water. The checks that follow
        // show the water is taken from where the player looks: same height as the pool, within a
        // squared distance of 8 (about 2.8 blocks) of its centre.
        TestHost.host().useBlock(player, s.water().method_10069(-3, 0, 0), class_1268.field_5808);
        assertTrue(TestHost.said(player).contains("Water selected."), TestHost.said(player));
        // The position is stored as a packed long and unpacked here. The default of 0L shows up as
        // a failed comparison if the key is missing.
        class_2338 picked = class_2338.method_10092(EntityData.get(s.fisher()).method_68080("SmartVillagersFishingWater", 0L));
        assertEquals(s.water().method_10264(), picked.method_10264());
        assertTrue(picked.method_10262(s.water()) <= 8, picked.toString());

        // Every refusal case below expects this same message, so the reason is checked only as
        // this shared prefix.
        String refused = "Choose real surface water within 32 blocks of the barrel";
        class_2338 far = s.barrel().method_10069(0, -1, 40);
        TestHost.set(far, class_2246.field_10382);
        // An open selection lets the player walk off to the water, but 40 blocks is too far.
        TestHost.run(player, "/fishing select " + id(s));
        // The player is moved next to the far water, so the refusal comes from its 40-block
        // distance to the barrel and not from distance to the player.
        player.method_5814(far.method_10263() + 0.5, far.method_10264() + 1, far.method_10260() + 1.5);
        int away = TestHost.said(player).length();
        TestHost.run(player, "/fishing water " + id(s) + " " + water(far));
        assertTrue(since(player, away).contains(refused), since(player, away));
        // The player is moved back beside the pool for the remaining cases.
        player.method_5814(s.water().method_10263() - 2.5, s.water().method_10264() + 1, s.water().method_10260() + 0.5);
        // Water under a block, and a pit of water 9 blocks below the barrel, are refused too.
        class_2338 covered = s.water().method_10069(2, 0, 2);
        TestHost.set(covered.method_10084(), class_2246.field_10340);
        // The column from deep+1 up to y-1 is cleared to air, so the deep water is open above but
        // lies 9 blocks below the barrel.
        class_2338 deep = s.o().method_10069(5, -9, -2);
        TestHost.fill(deep.method_10084(), s.o().method_10069(5, -1, -2), class_2246.field_10124);
        TestHost.set(deep, class_2246.field_10382);
        // Water inside a room walled three high: its banks are there, but no path leads in.
        class_2338 walled = s.o().method_10069(0, -1, -7);
        // The stone shell is 7x7 and three high above the water level. The next fill hollows a 5x5
        // inside, leaving walls one block thick around the water.
        TestHost.fill(walled.method_10069(-3, 1, -3), walled.method_10069(3, 3, 3), class_2246.field_10340);
        TestHost.fill(walled.method_10069(-2, 1, -2), walled.method_10069(2, 3, 2), class_2246.field_10124);
        TestHost.set(walled, class_2246.field_10382);
        for (class_2338 bad : new class_2338[] {covered, deep, walled}) {
            int mark = TestHost.said(player).length();
            TestHost.run(player, "/fishing water " + id(s) + " " + water(bad));
            assertTrue(since(player, mark).contains(refused), since(player, mark));
        }
        // The stored water still equals the earlier click's choice, so no refused command
        // overwrote it.
        assertEquals(picked.method_10063(), EntityData.get(s.fisher()).method_68080("SmartVillagersFishingWater", 0L));

        // Cancel ends the selection: a later sneaking click at water selects nothing.
        int mark = TestHost.said(player).length();
        TestHost.run(player, "/fishing select " + id(s));
        TestHost.run(player, "/fishing cancel");
        // The player is still sneaking from earlier, so this click would select water if the
        // selection were still open.
        TestHost.host().useBlock(player, s.water().method_10069(-3, 0, 0), class_1268.field_5808);
        assertTrue(since(player, mark).contains("Water selection cancelled."), since(player, mark));
        assertFalse(since(player, mark).contains("Water selected."), since(player, mark));
    }

    @Test
    void runNeedsWaterAndCargoHandsOverTheRod() {
        Site s = site(false);
        // The rod waits in a chest three blocks from the barrel.
        class_2338 chest = s.barrel().method_10069(-3, 0, 0);
        TestHost.set(chest, class_2246.field_10034);
        TestHost.container(chest).method_5447(0, new class_1799(class_1802.field_8378));
        class_3222 player = TestHost.player("FishRun", s.o().method_10069(0, 0, 3));
        // Starting before any water is chosen must be refused with a prompt.
        TestHost.run(player, "/fishing run " + id(s) + " true");
        assertTrue(TestHost.said(player).contains("Select water first."), TestHost.said(player));
        TestHost.run(player, "/fishing water " + id(s) + " " + water(s.water()));
        TestHost.run(player, "/fishing run " + id(s) + " true");
        assertTrue(TestHost.said(player).contains("[Pause]"), TestHost.said(player));
        class_1263 store = TestHost.container(chest);
        // The rod's disappearance from the chest within 400 ticks shows that the fisher fetched it
        // from storage near its barrel.
        assertTrue(TestHost.until(() -> TestHost.count(store, class_1802.field_8378) == 0, 400) >= 0, "the fisherman borrows the rod");

        // A second player 30 blocks from the fisher is refused the cargo handover.
        class_3222 far = TestHost.player("FishAway", s.fisher().method_24515().method_10069(30, 0, 0));
        TestHost.run(far, "/fishing cargo " + id(s));
        assertTrue(TestHost.said(far).contains("Move closer"), TestHost.said(far));

        // Two blocks from the fisher is close enough for the cargo command.
        player.method_5814(s.fisher().method_23317(), s.fisher().method_23318(), s.fisher().method_23321() + 2);
        int mark = TestHost.said(player).length();
        TestHost.run(player, "/fishing cargo " + id(s));
        TestHost.run(player, "/fishing menu " + id(s));
        // The one recovered item is the borrowed rod. The menu now offers Start because recovery
        // also pauses fishing.
        assertTrue(since(player, mark).contains("Recovered 1 items. Fishing is paused."), since(player, mark));
        assertTrue(since(player, mark).contains("[Start]"), since(player, mark));
        assertEquals(1, TestHost.count(player.method_31548(), class_1802.field_8378));
        // After 100 more ticks the chest is still empty and the rod stays with the player, which
        // shows the pause holds.
        TestHost.tick(100);
        assertEquals(0, TestHost.count(store, class_1802.field_8378), "paused: no rod is borrowed again");
    }

    @Test
    void fishermanWaitsCatchesDamagesRodAndReturnsEverything() {
        Site s = site(true);
        class_3222 player = TestHost.player("FishLoop", s.o().method_10069(0, 0, 3));
        TestHost.run(player, "/fishing water " + id(s) + " " + water(s.water()));
        TestHost.run(player, "/fishing run " + id(s) + " true");
        class_1263 barrel = TestHost.container(s.barrel());
        // The tick at which the need first reads fishing is taken as the cast time.
        assertTrue(TestHost.until(() -> need(s).equals("fishing"), 600) >= 0, need(s));
        long cast = TestHost.level().method_75260();
        assertTrue(TestHost.until(() -> !need(s).equals("fishing"), 700) >= 0, need(s));
        long waited = TestHost.level().method_75260() - cast;
        // The wait must fall between 90 and 630 ticks from cast to the end of fishing.
        assertTrue(waited >= 90 && waited <= 630, "the native wait, about " + waited + " ticks");
        assertTrue(TestHost.until(() -> worn(barrel) == 1, 600) >= 0, "the rod comes back with one point of damage");
        // The item total includes the rod stack, so a total above 1 means at least one caught item
        // sits beside the rod.
        int fish = fish(barrel), items = 0;
        for (int i = 0; i < barrel.method_5439(); i++) items += barrel.method_5438(i).method_7947();
        assertTrue(items > 1, "the catch is in the barrel");
        var data = EntityData.get(s.fisher());
        // The default of -1 makes a missing counter fail against any fish count, including 0.
        assertEquals(fish, data.method_68083("SmartVillagersFishingDailyFish", -1));
        int target = data.method_68083("SmartVillagersFishingDailyFishTarget", 0);
        assertTrue(target >= 1 && target <= SmartVillagersConfig.FISHER_DAILY_CATCH_LIMIT.get(), "target " + target);
        // The catch gap (fisherCatchIntervalTicks) or the daily target keeps the rod in the barrel now.
        TestHost.tick(100);
        assertEquals(1, worn(barrel));
        // With the rod back, the stored need must name whichever rule blocks fishing now: the
        // daily target once the fish count reaches it, otherwise the cooldown.
        assertEquals(fish >= target ? "daily_limit" : "cooldown", need(s));
    }

    @Test
    void dailyTargetStopsFishingAndSurvivesReload() {
        int maximum = SmartVillagersConfig.FISHER_DAILY_CATCH_LIMIT.get();
        int interval = SmartVillagersConfig.FISHER_CATCH_INTERVAL_TICKS.get();
        // A limit of 1 and a gap of 0 let the fisher cast back to back until the single fish is
        // caught.
        SmartVillagersConfig.FISHER_DAILY_CATCH_LIMIT.set(1);
        SmartVillagersConfig.FISHER_CATCH_INTERVAL_TICKS.set(0);
        try {
            Site s = site(true);
            class_3222 player = TestHost.player("FishDaily", s.o().method_10069(0, 0, 3));
            TestHost.run(player, "/fishing water " + id(s) + " " + water(s.water()));
            TestHost.run(player, "/fishing run " + id(s) + " true");
            class_1263 barrel = TestHost.container(s.barrel());
            // Junk does not count: it fishes until one fish is caught, and keeps only that one.
            assertTrue(TestHost.until(() -> need(s).equals("daily_limit"), 8000) >= 0, need(s));
            assertEquals(1, fish(barrel));
            int rods = TestHost.count(barrel, class_1802.field_8378);
            assertTrue(rods >= 1);

            // After reload and 300 ticks the stored need is still daily_limit. The rod count and
            // fish count match the values from before the reload, so nothing is fetched or caught
            // again.
            class_1646 reloaded = TestHost.reload(s.fisher());
            TestHost.tick(300);
            assertEquals("daily_limit", EntityData.get(reloaded).method_68564("SmartVillagersFishingNeed", ""));
            assertEquals(rods, TestHost.count(barrel, class_1802.field_8378), "the rod stays in the barrel");
            assertEquals(1, fish(barrel));
        } finally {
            SmartVillagersConfig.FISHER_DAILY_CATCH_LIMIT.set(maximum);
            SmartVillagersConfig.FISHER_CATCH_INTERVAL_TICKS.set(interval);
        }
    }

    /**
     * Returns an empty string while the need key is unset.
     */
    private static String need(Site s) {
        return EntityData.get(s.fisher()).method_68564("SmartVillagersFishingNeed", "");
    }

    /**
     * Only rods with exactly one point of damage count. A new rod or a rod used twice counts as 0.
     */
    private static int worn(class_1263 inventory) {
        int worn = 0;
        for (int i = 0; i < inventory.method_5439(); i++) {
            if (inventory.method_5438(i).method_31574(class_1802.field_8378) && inventory.method_5438(i).method_7919() == 1) worn++;
        }
        return worn;
    }

    /**
     * Sums stack sizes, not slots, over items carrying the tag checked here, so one stack of three
     * counts as 3.
     */
    private static int fish(class_1263 inventory) {
        int fish = 0;
        for (int i = 0; i < inventory.method_5439(); i++) {
            if (inventory.method_5438(i).method_31573(class_3489.field_15527)) fish += inventory.method_5438(i).method_7947();
        }
        return fish;
    }
}
