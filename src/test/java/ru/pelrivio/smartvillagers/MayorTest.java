/*
 * Checks how a mayor is chosen among villagers near a bell, what the village is told, and that the
 * mayor comes back near the bell by day. It also checks the plan the mayor saves once it has
 * counted the village's stored resources. The second test runs a StandInServer on a temporary
 * world directory, stops it and starts it again on that directory, so the mayor flag and name have
 * to come back from saved entity data without a second election. Both tests read mayorship through
 * the entity-data flag that mayor() checks.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.platform.EntityData;
import standin.server.StandInServer;

/** Mayors: election, staying near the bell by day, the village plan, and a restart. */
class MayorTest {
    /**
     * The flag defaults to false, so a villager that has never been handled reads as not a mayor.
     */
    private static boolean mayor(class_1646 villager) {
        return EntityData.get(villager).method_68566("SmartVillagersMayor", false);
    }

    @Test
    void mostExperiencedIsElectedStaysNearBellAndSetsPlan() {
        class_2338 bell = TestHost.area();
        TestHost.set(bell, class_2246.field_16332);
        TestHost.set(bell.method_10069(0, 0, 3), class_2246.field_10034);
        TestHost.container(bell.method_10069(0, 0, 3)).method_5447(0, new class_1799(class_1802.field_8583, 10));
        class_3222 player = TestHost.player("Voter", bell.method_10069(3, 0, 0));
        class_1646 farmer = TestHost.villager(bell.method_10069(2, 0, 2), class_3852.field_17056, null);
        class_1646 elder = TestHost.villager(bell.method_10069(12, 0, 0), class_3852.field_17060, null);
        class_1646 smith = TestHost.villager(bell.method_10069(2, 0, -2), class_3852.field_17052, null);
        // The elder is the only villager given 50 through method_19625, and it is also the one
        // farthest from the bell, 12 blocks away. Its winning shows the choice does not go to the
        // nearest villager.
        elder.method_19625(50);

        // TestHost.until returns a non-negative value when the condition turns true within the
        // tick budget.
        assertTrue(TestHost.until(() -> mayor(elder), 400) >= 0, TestHost.said(player));
        assertFalse(mayor(farmer) || mayor(smith));
        assertEquals("Mayor", elder.method_5797().getString());
        assertTrue(TestHost.said(player).contains("The village has elected a mayor!"), TestHost.said(player));
        // By day the mayor walks back near its bell.
        assertTrue(TestHost.until(() -> elder.method_24515().method_10262(bell) <= 16, 400) >= 0, elder.method_24515().toString());
        // The decision counts the 10 logs in the chest and sends villagers gathering.
        assertTrue(TestHost.until(() -> TestHost.said(player).contains("gather resources (wood 10, stone 0)"), 1300) >= 0, TestHost.said(player));
        // The plan is stored as an integer, with -1 read when it is absent. This test pairs the
        // value 2 with the gathering decision announced just above.
        assertEquals(2, EntityData.get(elder).method_68083("SmartVillagersMayorPlan", -1));
    }

    @Test
    void mayorKeepsSeatAcrossRestart() throws Exception {
        TestHost.host();
        Path world = Files.createTempDirectory("smartvillagers-mayor");
        class_2338 bell = new class_2338(8, 65, 8);
        StandInServer server = StandInServer.start(world);
        // A 13 x 13 layer of class_2246.field_10219 is laid one block below the bell, from -6 to
        // +6 around it, as ground for the villagers.
        for (class_2338 pos : class_2338.method_10097(bell.method_10069(-6, -1, -6), bell.method_10069(6, -1, 6))) {
            server.overworld().method_8652(pos.method_10062(), class_2246.field_10219.method_9564(), 3);
        }
        server.overworld().method_8652(bell, class_2246.field_16332.method_9564(), 3);
        class_3222 player = server.login("Citizen", "en_us");
        player.method_5814(bell.method_10263() + 3.5, bell.method_10264(), bell.method_10260() + 0.5);
        class_1646 elected = null;
        // The three villagers get 0, 10 and 20 through method_19625. The loop leaves elected
        // pointing at the last one, which holds the highest value and is the one expected to win.
        for (int i = 0; i < 3; i++) {
            class_1646 villager = class_1299.field_6077.method_5883(server.overworld());
            villager.method_5814(bell.method_10263() + 2.5 - 2 * i, bell.method_10264(), bell.method_10260() + 2.5);
            villager.method_7195(new class_3850(class_3852.entry(class_3852.field_17056), 1));
            villager.method_19625(10 * i);
            server.overworld().method_8649(villager);
            elected = villager;
        }
        // The same 401 ticks are run before and after the restart.
        server.tick(401);
        assertTrue(mayor(elected));
        server.stop();

        StandInServer restarted = StandInServer.start(world);
        // The bell is set again on the restarted server before ticking. The villagers are not
        // spawned again, so any mayor found afterwards must come from the saved world.
        restarted.overworld().method_8652(bell, class_2246.field_16332.method_9564(), 3);
        class_3222 again = restarted.login("Citizen", "en_us");
        again.method_5814(bell.method_10263() + 3.5, bell.method_10264(), bell.method_10260() + 0.5);
        restarted.tick(401);
        int mayors = 0;
        // Counting every live mayor rules out a second villager being elected next to the restored
        // one.
        for (class_1297 entity : restarted.overworld().liveEntities()) {
            if (entity instanceof class_1646 villager && mayor(villager)) {
                mayors++;
                assertEquals(elected.method_5667(), villager.method_5667());
                assertEquals("Mayor", villager.method_5797().getString());
            }
        }
        assertEquals(1, mayors);
        // No message about an election reaches the player who rejoined.
        assertFalse(again.receivedMessages().stream().anyMatch(m -> m.getString().contains("elected")));
        restarted.stop();
    }
}
