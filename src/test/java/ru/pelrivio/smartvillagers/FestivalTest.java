/*
 * Builds a bell with three villagers around it and a nearby player, then drives either the world
 * clock or a raid and checks the chat announcements the player receives. The schedule test waits
 * for the first villager to store a next-festival tick and checks that it falls 3 to 5 days ahead.
 * It then jumps the clock past that tick at daytime and expects the villagers to gather near the
 * bell and the festival to end on its own. The raid test spawns every earlier wave empty and a
 * final wave of two pillagers, then kills them one at a time, so only the second death can trigger
 * the victory message.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1604;
import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3763;
import net.minecraft.class_3765;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.platform.EntityData;

/** Fairs and weddings on the village's schedule, and the victory festival after a raid. */
class FestivalTest {
    /**
     * The three villagers stand about 8, 8.2 and 9 blocks from the bell, for example (-8,0,2)
     * gives sqrt(68) ≈ 8.25. Each one starts beyond the 7-block limit checked later, so that check
     * passes only if they walk in.
     */
    private static List<class_1646> village(class_2338 bell) {
        TestHost.set(bell, class_2246.field_16332);
        return List.of(TestHost.villager(bell.method_10069(8, 0, 0), class_3852.field_17056, null),
                TestHost.villager(bell.method_10069(-8, 0, 2), class_3852.field_17060, null),
                TestHost.villager(bell.method_10069(0, 0, 9), class_3852.field_17052, null));
    }

    @Test
    void firstVisitSchedulesFestivalThatGathersVillagersAtTheBell() {
        class_2338 bell = TestHost.area();
        List<class_1646> villagers = village(bell);
        class_3222 player = TestHost.player("Visitor", bell.method_10069(4, 0, 4));
        // A non-negative result from until means the condition held within 200 ticks.
        assertTrue(TestHost.until(() -> EntityData.get(villagers.get(0)).method_10545("SmartVillagersNextFestival"), 200) >= 0);
        long ahead = EntityData.get(villagers.get(0)).method_68080("SmartVillagersNextFestival", 0L) - TestHost.level().method_75260();
        // The lower bound subtracts 200 to allow for the ticks that until may already have run. A
        // due tick exactly 3 days out, seen 200 ticks later, leaves 72,000 - 200 = 71,800 ahead,
        // and that value still fails the strict check.
        assertTrue(ahead > 3 * 24_000L - 200 && ahead <= 5 * 24_000L, "due in " + ahead);
        assertFalse(TestHost.said(player).contains("has begun"));

        // Five days pass; by day the festival starts.
        TestHost.level().setTime(TestHost.level().method_75260() + 5 * 24_000L);
        // The clock jump alone could land at night, so the time of day is pinned to a daylight
        // value.
        TestHost.level().setTimeOfDay(1000L);
        assertTrue(TestHost.until(() -> TestHost.said(player).contains("has begun at the bell!"), 200) >= 0, TestHost.said(player));
        TestHost.tick(300);
        for (class_1646 villager : villagers) {
            // The distance is squared before the square root, so the bounds are in blocks.
            // Anything closer than 1 block, on the bell itself, fails.
            double distance = Math.sqrt(villager.method_24515().method_10262(bell));
            assertTrue(distance >= 1 && distance <= 7, "villager at " + distance + " from the bell");
        }
        TestHost.run(player, "/smartvillagers village");
        // The prosperity value reported after the festival must start with 2 or 4 followed by a
        // decimal point.
        assertTrue(TestHost.said(player).matches("(?s).*Prosperity: [24]\\..*"), TestHost.said(player));
        assertTrue(TestHost.until(() -> TestHost.said(player).contains("The village festival is over."), 1600) >= 0);
    }

    @Test
    void lastRaiderOfFinalWaveDyingStartsVictoryFestival() {
        class_2338 bell = TestHost.area();
        village(bell);
        class_3222 player = TestHost.player("Defender", bell.method_10069(4, 0, 4));
        class_3765 raid = new class_3765(bell);
        // The loop spawns empty waves up to the wave count the raid reports for the level's
        // setting, so the next spawnWave call is the final wave.
        for (int wave = 1; wave < raid.method_20016(TestHost.level().method_8407()); wave++) raid.spawnWave(List.of());
        List<class_3763> lastWave = List.of(raider(bell.method_10069(12, 0, 0), raid), raider(bell.method_10069(-12, 0, 0), raid));
        raid.spawnWave(lastWave);

        lastWave.get(0).method_64397(TestHost.level(), TestHost.level().method_48963().method_48812(player), 100.0F);
        TestHost.tick(1);
        // One final-wave raider is still alive, so no victory message may appear yet.
        assertFalse(TestHost.said(player).contains("victory"), TestHost.said(player));
        lastWave.get(1).method_64397(TestHost.level(), TestHost.level().method_48963().method_48812(player), 100.0F);
        TestHost.tick(1);
        assertTrue(TestHost.said(player).contains("The village celebrates its victory over the raid!"), TestHost.said(player));
    }

    /**
     * The pillager is placed at the block's centre and joins the raid before it is added to the
     * level.
     */
    private static class_3763 raider(class_2338 pos, class_3765 raid) {
        class_1604 pillager = class_1299.field_6105.method_5883(TestHost.level());
        pillager.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        pillager.setRaid(raid);
        TestHost.level().method_8649(pillager);
        return pillager;
    }
}
