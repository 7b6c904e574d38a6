/*
 * Checks three crafting professions in a live test world. Each test places the profession's table,
 * a chest of inputs and a villager bound to the table. It then waits with TestHost.until for the
 * outputs to appear back in the chest. The scientist case first shows that an incomplete lab
 * blocks all work.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_4481;
import org.junit.jupiter.api.Test;

/** Cooks, beekeepers and scientists fetch from storage, work at their table and bring results back. */
class CraftsTest {
    private static class_1263 chest(class_2338 pos, class_1799... stacks) {
        TestHost.set(pos, class_2246.field_10034);
        class_1263 store = TestHost.container(pos);
        // Stacks go into consecutive slots from 0, one stack per slot.
        for (int i = 0; i < stacks.length; i++) store.method_5447(i, stacks[i]);
        return store;
    }

    private static int count(class_1263 store, class_1792 item) {
        return TestHost.count(store, item);
    }

    @Test
    void cookCooksBatchesAtTheTableAndReturnsThem() {
        class_2338 o = TestHost.area();
        TestHost.player("CookWatcher", o.method_10069(0, 0, 6));
        class_2338 table = o.method_10069(3, 0, 0);
        TestHost.set(table, CookProfession.TABLE.get());
        // 7 wheat make 2 bread (3 each, 1 left raw); then 4 of the 10 beef are cooked at most.
        class_1263 store = chest(o.method_10069(-3, 0, 0),
                new class_1799(class_1802.field_8861, 7), new class_1799(class_1802.field_8046, 10));
        // The cook starts at o, three blocks from both the table and the chest.
        TestHost.villager(o, CookProfession.COOK.getKey(), table);
        // until's result is read as ticks spent, as the scientist test also reads it, so at least
        // 80 means the first bread takes that long.
        assertTrue(TestHost.until(() -> count(store, class_1802.field_8229) > 0, 600) >= 80);
        assertEquals(2, count(store, class_1802.field_8229));
        assertEquals(1, count(store, class_1802.field_8861));
        assertTrue(TestHost.until(() -> count(store, class_1802.field_8176) > 0, 600) >= 0);
        assertEquals(4, count(store, class_1802.field_8176));
        assertEquals(6, count(store, class_1802.field_8046));
    }

    @Test
    void beekeeperHarvestsSmokedFullHivesWithBottleThenShears() {
        class_2338 o = TestHost.area();
        TestHost.player("BeeWatcher", o.method_10069(0, 0, 8));
        class_2338 table = o.method_10069(0, 0, 2);
        TestHost.set(table, BeekeeperProfession.TABLE.get());
        class_2338 hiveA = o.method_10069(4, 1, 0), hiveB = o.method_10069(-4, 1, 0);
        for (class_2338 hive : new class_2338[]{hiveA, hiveB}) {
            TestHost.set(hive.method_10074(), class_2246.field_17350);
            // Honey level 5 on both hives, the state the beekeeper harvests.
            TestHost.level().method_8652(hive, class_2246.field_20422.method_9564().method_11657(class_4481.field_20420, 5), 3);
        }
        class_1263 store = chest(o.method_10069(0, 0, -3),
                new class_1799(class_1802.field_8469), new class_1799(class_1802.field_8868));
        TestHost.villager(o, BeekeeperProfession.BEEKEEPER.getKey(), table);
        // Done when the chest holds 1 of the bottled product and 3 of the sheared one, the yield
        // of one hive each way.
        assertTrue(TestHost.until(() -> count(store, class_1802.field_20417) == 1 && count(store, class_1802.field_20414) == 3, 1500) >= 0);
        assertEquals(0, count(store, class_1802.field_8469));
        assertEquals(0, honey(hiveA) + honey(hiveB));
        int wear = -1;
        for (int i = 0; i < store.method_5439(); i++)
            if (store.method_5438(i).method_31574(class_1802.field_8868)) wear = store.method_5438(i).method_7919();
        // Damage 1 on the returned shears means they were used exactly once.
        assertEquals(1, wear);
    }

    /**
     * Reads the honey level property from the block state at the hive.
     */
    private static int honey(class_2338 hive) {
        return TestHost.level().method_8320(hive).method_11654(class_4481.field_20420);
    }

    @Test
    void scientistExperimentsOnlyInACompleteLab() {
        class_2338 o = TestHost.area();
        TestHost.player("LabWatcher", o.method_10069(0, 0, 12));
        // 9x9 room: stone walls two high, glass above them, stone roof, table in the middle.
        TestHost.fill(o.method_10069(-4, 0, -4), o.method_10069(4, 1, 4), class_2246.field_10340);
        TestHost.fill(o.method_10069(-3, 0, -3), o.method_10069(3, 2, 3), class_2246.field_10124);
        TestHost.fill(o.method_10069(-4, 3, -4), o.method_10069(4, 3, 4), class_2246.field_10340);
        for (int i = -1; i <= 2; i++) TestHost.set(o.method_10069(i, 2, -4), class_2246.field_10033);
        TestHost.set(o.method_10069(-3, 0, -3), class_2246.field_10504);
        TestHost.set(o.method_10069(-3, 0, 3), class_2246.field_10504);
        // The same block goes in two corners, the test subject in the third and the chest in the
        // fourth.
        TestHost.set(o.method_10069(3, 0, 3), ScienceProfession.TEST_SUBJECT.get());
        class_2338 table = o.method_10069(0, 0, 0);
        TestHost.set(table, ScienceProfession.LAB_TABLE.get());
        class_1263 store = chest(o.method_10069(3, 0, -3), new class_1799(class_1802.field_8317, 4));
        class_1646 scientist = TestHost.villager(o.method_10069(-1, 0, 1), ScienceProfession.SCIENTIST.getKey(), table);
        // Without a brewing stand the lab is not valid: the seeds stay where they are.
        TestHost.tick(300);
        assertEquals(4, count(store, class_1802.field_8317));
        // Adding the brewing stand completes the lab; the experiment's time is measured from here.
        TestHost.set(o.method_10069(3, 0, 0), class_2246.field_10333);
        int spent = TestHost.until(() -> count(store, class_1802.field_8324) > 0, 1000);
        assertTrue(spent >= 200, "experiment took " + spent);
        // The four seeds yield three of the product, and none are left over.
        assertEquals(3, count(store, class_1802.field_8324));
        assertEquals(0, count(store, class_1802.field_8317));
        assertEquals(2, scientist.method_19269());
    }
}
