/*
 * Checks what the mod keeps when a server is stopped and started again on the same world folder,
 * and how it migrates entity data written by other loaders. Each test first boots the shared host
 * through TestHost.host(), then runs its own server on a fresh temporary folder. The first test
 * round-trips a marker value and then loads a hand-built legacy compound. The second earns
 * reputation by trading, restarts the server and reads the score back through the reputation
 * command.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_11368;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.platform.EntityData;
import standin.server.StandInServer;

/** What the mod keeps across a stop and a start of a server on its own world folder. */
class PersistenceTest {
    /**
     * Fixed bell position, usable because each test has a world folder of its own: villagers stand
     * 2 blocks east of it and the player 3.5 blocks east.
     */
    private static final class_2338 BELL = new class_2338(8, 65, 8);

    /**
     * Unlike TestHost.villager, this takes the level to spawn into, so villagers can be put on a
     * server other than the shared host. The villager is a level-1 miner centred on the block
     * (+0.5 on x and z).
     */
    private static class_1646 villager(class_3218 level, class_2338 pos) {
        class_1646 villager = class_1299.field_6077.method_5883(level);
        villager.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        villager.method_7195(new class_3850(class_3852.entry(MinerProfession.MINER.getKey()), 1));
        level.method_8649(villager);
        return villager;
    }

    /**
     * Renders each received message on its own line, so assertions can search the whole log with
     * contains.
     */
    private static String said(class_3222 player) {
        StringBuilder out = new StringBuilder();
        player.receivedMessages().forEach(message -> out.append(message.getString()).append('\n'));
        return out.toString();
    }

    @Test
    void entityDataIsSavedLoadedAndMigrated() throws Exception {
        TestHost.host();
        // Both servers in this test use this folder: the second start reads what the first stop
        // wrote.
        Path world = Files.createTempDirectory("smartvillagers-entities");
        StandInServer server = StandInServer.start(world);
        class_1646 villager = villager(server.overworld(), BELL.method_10069(2, 0, 0));
        // The marker is written into the compound returned for the live entity, with nothing else
        // done to save it, so only the server's own stop can persist it.
        EntityData.get(villager).method_10569("SmartVillagersMarker", 7);
        server.stop();

        StandInServer restarted = StandInServer.start(world);
        class_1297 loaded = null;
        // Finds the reloaded villager by UUID; loaded stays null if no entity has it.
        for (class_1297 entity : restarted.overworld().liveEntities()) if (entity.method_5667().equals(villager.method_5667())) loaded = entity;
        // A missing key reads as the default 0, so a lost marker fails as 0 instead of 7.
        assertEquals(7, EntityData.get(loaded).method_68083("SmartVillagersMarker", 0));
        restarted.stop();

        // Data of the Forge/NeoForge builds: only SmartVillagers* keys move, NeoForgeData wins.
        class_2487 nbt = new class_2487(), forge = new class_2487(), neo = new class_2487();
        forge.method_10582("SmartVillagersJob", "forge");
        forge.method_10569("OtherMod", 1);
        neo.method_10582("SmartVillagersJob", "neo");
        neo.method_10569("SmartVillagersLevel", 3);
        nbt.method_10566("ForgeData", forge);
        nbt.method_10566("NeoForgeData", neo);
        // The legacy villager is created on the shared level but never added to it: only its data
        // loading is exercised.
        class_1646 legacy = class_1299.field_6077.method_5883(TestHost.level());
        legacy.method_5651(new class_11368(nbt));
        class_2487 migrated = EntityData.get(legacy);
        assertEquals("neo", migrated.method_68564("SmartVillagersJob", ""));
        assertEquals(3, migrated.method_68083("SmartVillagersLevel", 0));
        // OtherMod, which lacks the SmartVillagers prefix, is left behind.
        assertFalse(migrated.method_10545("OtherMod"));
    }

    @Test
    void villageReputationSurvivesRestart() throws Exception {
        TestHost.host();
        Path world = Files.createTempDirectory("smartvillagers-saved");
        StandInServer server = StandInServer.start(world);
        server.overworld().method_8652(BELL, class_2246.field_16332.method_9564(), 3);
        class_1646 villager = villager(server.overworld(), BELL.method_10069(2, 0, 0));
        class_3222 player = server.login("Keeper", "en_us");
        player.method_5814(BELL.method_10263() + 3.5, BELL.method_10264(), BELL.method_10260() + 0.5);
        // Three trades earn one reputation point in the village of the bell.
        villager.method_8259(player);
        for (int i = 0; i < 3; i++) villager.method_8262(villager.method_8264().get(0));
        villager.method_8259(null);
        server.stop();

        StandInServer restarted = StandInServer.start(world);
        // The bell is placed again at the same spot, so the report below names the same village
        // position as before the stop.
        restarted.overworld().method_8652(BELL, class_2246.field_16332.method_9564(), 3);
        class_3222 again = restarted.login("Keeper", "en_us");
        // The player was saved with the world: the first-login guide is not given again.
        assertFalse(said(again).contains("You received the Smart Villagers guide"), said(again));
        again.method_5814(BELL.method_10263() + 3.5, BELL.method_10264(), BELL.method_10260() + 0.5);
        restarted.run(again, "/smartvillagers reputation");
        // Three trades give a score of 1. The " (" after it opens the standing label, which is
        // shown while the score display is on.
        assertTrue(said(again).contains("Reputation in village at " + BELL.method_23854() + ": 1 ("), said(again));
        restarted.stop();
    }
}
