/*
 * Checks community behaviour by spawning villagers by profession and ticking until health,
 * position or cargo changes, then pinning exact amounts. The tests cover single strikes and heals,
 * a critically hurt villager led toward a bell, cartographers who leave and come back with cargo,
 * and a rebel that is named in red, hurts a villager and is struck by a guard. The helper
 * villager() spawns one with no job site and a set health, so each test starts from known damage.
 */
package ru.pelrivio.smartvillagers.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.TestHost;

/** Defenders, healers, rescuers, explorers and rebels. */
class VillageCommunityTest {
    private static class_3218 level() { return TestHost.level(); }

    private static class_1646 villager(class_2338 pos, float health) {
        class_1646 villager = TestHost.villager(pos, class_3852.field_17051, null);
        villager.method_6033(health);
        return villager;
    }

    @Test
    void guardStrikesZombieClericHealsVillagerAndPlayerRescuerSendsToBell() {
        class_2338 o = TestHost.area();
        class_3222 player = TestHost.player("Healed", o.method_10069(-8, 0, 2));
        player.method_6033(10);
        // Guard: an armorer defends around its job site.
        class_2338 site = o.method_10069(-8, 0, -12);
        TestHost.villager(site.method_10069(1, 0, 0), class_3852.field_17052, site);
        class_1642 zombie = class_1299.field_6051.method_5883(level());
        zombie.method_5814(site.method_10263() + 4.5, site.method_10264(), site.method_10260() + 0.5);
        level().method_8649(zombie);
        // Cleric beside the hurt player and villager.
        TestHost.villager(o.method_10069(-8, 0, 0), class_3852.field_17055, null);
        class_1646 hurt = villager(o.method_10069(-7, 0, 0), 10);
        // Leatherworker beside a critically hurt villager, a bell 12 blocks off.
        class_2338 bell = o.method_10069(12, 0, 12);
        TestHost.set(bell, class_2246.field_16332);
        TestHost.villager(o.method_10069(12, 0, -1), class_3852.field_17059, null);
        class_1646 critical = villager(o.method_10069(12, 0, 0), 5);

        // Each strike or heal is followed by a cooldown longer than the 10 ticks between checks.
        assertTrue(TestHost.until(() -> zombie.method_6032() < 20, 1500) >= 0);
        assertEquals(15, zombie.method_6032(), 0.01);
        assertTrue(TestHost.until(() -> hurt.method_6032() > 10, 1500) >= 0);
        assertEquals(14, hurt.method_6032(), 0.01);
        assertTrue(TestHost.until(() -> player.method_6032() > 10, 1500) >= 0);
        assertEquals(14, player.method_6032(), 0.01);
        assertTrue(TestHost.until(() -> critical.method_6032() > 5, 1500) >= 0);
        assertEquals(8, critical.method_6032(), 0.01);
        // The critical villager starts 12 blocks from the bell; the failure message is built after
        // until returns, so it shows the final position.
        assertTrue(TestHost.until(() -> critical.method_24515().method_10262(bell) < 9, 1500) >= 0,
                critical.method_24515().toString());
    }

    @Test
    void cartographersBringBackExpeditionLoot() {
        class_2338 o = TestHost.area();
        TestHost.fill(o.method_10069(-60, -1, -60), o.method_10069(60, -1, 60), class_2246.field_10219);
        TestHost.player("Explorer", o.method_10069(0, 0, 4));
        // An expedition starts by chance (1 in 40 a pass) in the morning; three explorers make one likely soon.
        List<class_1646> explorers = new ArrayList<>();
        // With one chance in 40 a pass for each of three, the chance that at least one sets out in
        // a given pass is 1 - (39/40)^3, about 7.3%.
        for (int i = 0; i < 3; i++) explorers.add(TestHost.villager(o, class_3852.field_17054, null));
        // Distances are compared squared: leaving means more than 20 blocks from o, and the return
        // check later allows at most 6.
        assertTrue(TestHost.until(() -> explorers.stream().anyMatch(e -> e.method_5707(class_243.method_24953(o)) > 20 * 20), 8000) >= 0);
        assertTrue(TestHost.until(() -> explorers.stream().anyMatch(e -> !VillagerCargo.get(e).method_7960()), 4000) >= 0);
        // The first explorer with cargo is checked as soon as any cargo is seen, so cargo that
        // appears while it is still far out fails the test.
        class_1646 back = explorers.stream().filter(e -> !VillagerCargo.get(e).method_7960()).findFirst().orElseThrow();
        assertTrue(back.method_5707(class_243.method_24953(o)) < 6 * 6, back.method_24515().toString());
    }

    @Test
    void rebelIsNamedInRedAttacksVillagersAndGuardsStrikeIt() {
        class_2338 o = TestHost.area();
        TestHost.player("RebelWatch", o.method_10069(0, 0, 8));
        class_1646 rebel = TestHost.villager(o, RebelProfession.REBEL.getKey(), null);
        class_1646 victim = villager(o.method_10069(2, 0, 0), 20);
        // The guard's post is 16 blocks off: the rebel is still within its radius (24).
        class_2338 site = o.method_10069(0, 0, -16);
        TestHost.villager(site, class_3852.field_17065, site);
        // The message is built after the wait, so it shows the final health of both.
        assertTrue(TestHost.until(() -> victim.method_6032() < 20 && rebel.method_6032() < 20, 1500) >= 0,
                victim.method_6032() + " " + rebel.method_6032());
        assertEquals("Rebel", rebel.method_5797().getString());
        assertEquals(class_124.field_1061, rebel.method_5797().method_10866().getColor());
        // Only multiples are checked, so several hits pass: two rebel blows of 3 leave the victim
        // at 14, and a single guard strike of 5 leaves the rebel at 15.
        assertEquals(0, (20 - victim.method_6032()) % 3, 0.01);
        assertEquals(0, (20 - rebel.method_6032()) % 5, 0.01);
    }
}
