/*
 * Exercises the lumberjack workstation and villager on the TestHost world: the station menu,
 * selecting an area with two block clicks, the start/species/pause commands, felling and
 * replanting, a plank order carried through a courier station, and recovering a worker's items.
 * Each test takes a fresh spot from TestHost.area() and places the station there. Most tests call
 * forest() to select and start a 9 x 9 area before any villager is spawned, so the villager finds
 * an active area. Results are read back from blocks, container counts and TestHost.said, the text
 * the player has been told so far.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class LumberjackTest {
    /**
     * Every simulated use goes through this one hand, so all block and entity clicks in the tests
     * match.
     */
    private static final class_1268 HAND = class_1268.field_5808;

    /** Right-clicking the station opens the menu with its hints and the station's lumberjacks; far away the command is refused. */
    @Test
    void stationMenu() {
        class_2338 o = TestHost.area();
        TestHost.set(o, LumberjackProfession.STATION.get());
        TestHost.villager(o.method_10069(1, 0, 1), LumberjackProfession.LUMBERJACK.getKey(), o);
        // Three blocks from the station is close enough for the click to open the menu, unlike the
        // player placed 15 blocks away below.
        class_3222 player = TestHost.player("JackMenu", o.method_10069(0, 0, 3));
        TestHost.host().useBlock(player, o, HAND);
        String said = TestHost.said(player);
        // The expected header pairs o's x with a fixed 65 and 0, so this assertion only holds
        // while TestHost.area() hands out spots at y 65 and z 0.
        assertTrue(said.contains("Lumberjack workstation " + o.method_10263() + ", 65, 0"), said);
        assertTrue(said.contains("No area is assigned"), said);
        assertTrue(said.contains("Supplies: a chest or barrel within 6 blocks"), said);
        assertTrue(said.contains("I am waiting for an assigned area and a Start order."), said);

        class_3222 far = TestHost.player("JackFar", o.method_10069(15, 0, 0));
        // A refused command returns 0 and still tells the player why.
        assertEquals(0, TestHost.run(far, "/lumberjack menu " + pos(o)));
        assertTrue(TestHost.said(far).contains("Move closer to the lumberjack workstation"), TestHost.said(far));
    }

    /** Two right-clicks after /lumberjack area save a paused area; a corner out of range and a too large span are refused, cancel ends the selection. */
    @Test
    void areaSelection() {
        class_2338 o = TestHost.area();
        TestHost.set(o, LumberjackProfession.STATION.get());
        class_3222 player = TestHost.player("JackArea", o.method_10069(0, 0, 2));
        // A return of 1 means a selection is now pending, so the following block clicks are taken
        // as corners.
        assertEquals(1, TestHost.run(player, "/lumberjack area " + pos(o)));
        // This corner lies 13 blocks past the player, who stands 2 blocks from the station. It is
        // refused and not kept, because the next valid click is still reported as the first
        // corner.
        TestHost.host().useBlock(player, o.method_10069(0, -1, 15), HAND);
        assertTrue(TestHost.said(player).contains("Select a loaded block near you"), TestHost.said(player));
        // Before each corner click the player is moved into the planned area, so every corner is
        // near enough to be accepted.
        player.method_5814(o.method_10263() + 8.5, 65, 0.5);
        TestHost.host().useBlock(player, o.method_10069(4, -1, -4), HAND);
        assertTrue(TestHost.said(player).contains("First corner selected"), TestHost.said(player));
        player.method_5814(o.method_10263() + 36.5, 65, -3.5);
        TestHost.host().useBlock(player, o.method_10069(36, -1, -4), HAND);
        assertTrue(TestHost.said(player).contains("The area is too large: maximum 32 x 32."), TestHost.said(player));
        player.method_5814(o.method_10263() + 8.5, 65, 0.5);
        // From the corners (4, -1, -4) to (12, -1, 4) the span is 12 - 4 + 1 = 9 blocks in each
        // direction, the 9 x 9 the menu reports below.
        TestHost.host().useBlock(player, o.method_10069(12, -1, 4), HAND);
        assertTrue(TestHost.said(player).contains("Area saved and paused"), TestHost.said(player));
        // The player goes back beside the station first, because the menu command is refused from
        // far away.
        player.method_5814(o.method_10263() + 0.5, 65, 2.5);
        TestHost.run(player, "/lumberjack menu " + pos(o));
        assertTrue(TestHost.said(player).contains("Area: 9 x 9; wood: all; paused"), TestHost.said(player));

        assertEquals(1, TestHost.run(player, "/lumberjack cancel"));
        // The size of the message list is taken before the click, so a corner click that is still
        // live would show up as at least one new message.
        int before = player.receivedMessages().size();
        TestHost.host().useBlock(player, o.method_10069(1, -1, 1), HAND);
        assertEquals(before, player.receivedMessages().size(), "no selection is pending after cancel");
    }

    /** start, species and pause change the area and reprint the menu; an unknown species is refused. */
    @Test
    void controls() {
        class_2338 o = TestHost.area();
        class_3222 player = TestHost.player("JackControls", o.method_10069(0, 0, 2));
        forest(o, player);
        assertEquals(1, TestHost.run(player, "/lumberjack species " + pos(o) + " spruce"));
        assertTrue(TestHost.said(player).contains("wood: spruce; active"), TestHost.said(player));
        assertEquals(1, TestHost.run(player, "/lumberjack pause " + pos(o)));
        assertTrue(TestHost.said(player).contains("wood: spruce; paused"), TestHost.said(player));
        // A species outside the listed wood types returns 0 and leaves the area's wood setting
        // unchanged.
        assertEquals(0, TestHost.run(player, "/lumberjack species " + pos(o) + " cherry"));
        assertTrue(TestHost.said(player).contains("Select an area and one of the listed wood types first."), TestHost.said(player));
    }

    /** A lumberjack borrows the axe and a sapling, fells the tree top down one log per 10 ticks, replants and brings everything back. */
    @Test
    void fellsTreeAndReplants() {
        class_2338 o = TestHost.area();
        class_3222 player = TestHost.player("JackFell", o.method_10069(0, 0, 2));
        forest(o, player);
        // Eight blocks east of the station, with z 0, lies inside the forest area, which runs from
        // x + 4 to x + 12.
        class_2338 root = o.method_10069(8, 0, 0);
        tree(root, 5);
        class_1263 chest = store(o.method_10069(-2, 0, 0));
        class_1646 jack = TestHost.villager(o.method_10069(1, 0, 1), LumberjackProfession.LUMBERJACK.getKey(), o);

        // The loop stops on the first tick that clears the top log, at height 4 of a 5-log trunk,
        // so the checks below see the tree right after the first cut. The 600-tick limit keeps a
        // broken lumberjack from hanging the test.
        for (int i = 0; i < 600 && TestHost.level().method_8320(root.method_10086(4)).method_27852(class_2246.field_10431); i++) TestHost.tick(1);
        assertEquals(0, TestHost.count(chest, class_1802.field_8475), "the axe is borrowed");
        assertTrue(TestHost.level().method_8320(root.method_10086(3)).method_27852(class_2246.field_10431), "one log at a time, from the top");
        // Ten more ticks remove exactly the next log down, which matches the one-log-per-10-ticks
        // pace.
        TestHost.tick(10);
        assertTrue(TestHost.level().method_8320(root.method_10086(3)).method_26215(), "the next log 10 ticks later");
        assertTrue(TestHost.level().method_8320(root.method_10086(2)).method_27852(class_2246.field_10431));

        TestHost.tick(600);
        assertTrue(TestHost.level().method_8320(root).method_27852(class_2246.field_10394), "replanted");
        // All 5 trunk logs come back. The saplings number 3, that is the 4 stored at the start
        // less the 1 planted at the root.
        assertEquals(5, TestHost.count(chest, class_2246.field_10431.method_8389()));
        assertEquals(1, TestHost.count(chest, class_1802.field_8475));
        assertEquals(3, TestHost.count(chest, class_2246.field_10394.method_8389()));
        assertTrue(jack.method_6047().method_7960(), "the shown axe is put away");
    }

    /** With a building short of oak planks supplied from the store by the station, the lumberjack turns a log there into 4 planks. */
    @Test
    void plankOrder() {
        class_2338 o = TestHost.area();
        class_3222 player = TestHost.player("JackPlanks", o.method_10069(0, 0, 2));
        forest(o, player);
        // Everything sits west of the station along z 0: the source chest at -2, the courier
        // station at -6, the destination chest at -12 and the bell at -14. Only the source chest
        // lies within the lumberjack's 6-block supply range.
        class_2338 source = o.method_10069(-2, 0, 0), courier = o.method_10069(-6, 0, 0), bell = o.method_10069(-14, 0, 0);
        class_2338 destination = o.method_10069(-12, 0, 0);
        class_1263 store = TestHost.container(setChest(source));
        // A single oak log is the only timber in the store, so 4 planks at the end mean exactly
        // one log was turned into planks.
        store.method_5447(0, new class_1799(class_2246.field_10431, 1));
        setChest(destination);
        TestHost.set(courier, CourierProfession.STATION.get());
        TestHost.set(bell, class_2246.field_16332);
        player.method_5814(o.method_10263() - 5.5, 65, 2.5);
        player.method_5660(true);
        // Each sneak-use of the bell opens a menu, and the test clicks one slot in it. Together
        // with the block click between the two uses, this sets up the building that is short of
        // oak planks, so the slot numbers 12 and 38 follow that menu's layout.
        TestHost.host().useBlock(player, bell, HAND);
        player.method_5660(false);
        player.field_7512.method_7593(12, 0, class_1713.field_7790, player);
        TestHost.host().useBlock(player, bell.method_10069(-2, -1, -8), HAND);
        player.method_5660(true);
        TestHost.host().useBlock(player, bell, HAND);
        player.method_5660(false);
        player.field_7512.method_7593(38, 0, class_1713.field_7790, player);
        player.method_7346();
        // The courier station is enabled first. Each of the source and destination commands is
        // then completed by clicking the chest it should use.
        TestHost.run(player, "/villagersupply enable " + pos(courier) + " true");
        TestHost.run(player, "/villagersupply source " + pos(courier));
        TestHost.host().useBlock(player, source, HAND);
        TestHost.run(player, "/villagersupply destination " + pos(courier));
        TestHost.host().useBlock(player, destination, HAND);
        TestHost.villager(o.method_10069(1, 0, 1), LumberjackProfession.LUMBERJACK.getKey(), o);

        TestHost.tick(300);
        // If the log is still in the store, the failure message prints everything the player was
        // told, which shows where the order stopped.
        assertEquals(0, TestHost.count(store, class_2246.field_10431.method_8389()), TestHost.said(player));
        assertEquals(4, TestHost.count(store, class_2246.field_10161.method_8389()));
    }

    /** Sneak + right-click shows the status and a Recover button; /lumberjack cargo hands over the tool, saplings and timber. */
    @Test
    void recoverItems() {
        class_2338 o = TestHost.area();
        class_3222 player = TestHost.player("JackRecover", o.method_10069(0, 0, 2));
        forest(o, player);
        class_2338 root = o.method_10069(8, 0, 0);
        tree(root, 5);
        class_1263 chest = store(o.method_10069(-2, 0, 0));
        class_1646 jack = TestHost.villager(o.method_10069(1, 0, 1), LumberjackProfession.LUMBERJACK.getKey(), o);
        // The loop waits until the log at height 3 is gone, so two logs have been cut by the time
        // of the check, the 2 logs expected in the handed-over cargo.
        for (int i = 0; i < 600 && !TestHost.level().method_8320(root.method_10086(3)).method_26215(); i++) TestHost.tick(1);

        // The player stands 2 blocks from the villager, near enough for the entity click.
        player.method_5814(jack.method_23317(), jack.method_23318(), jack.method_23321() + 2);
        player.method_5660(true);
        TestHost.host().useEntity(player, jack, HAND);
        assertTrue(TestHost.said(player).contains("I am felling a tree and will replant its saplings.\n[Recover items]"), TestHost.said(player));
        // The cargo command names the villager by method_5667 and returns 1 when the items are
        // handed over.
        assertEquals(1, TestHost.run(player, "/lumberjack cargo " + jack.method_5667()));
        assertEquals(1, TestHost.count(player.method_31548(), class_1802.field_8475));
        assertEquals(1, TestHost.count(player.method_31548(), class_2246.field_10394.method_8389()));
        assertEquals(2, TestHost.count(player.method_31548(), class_2246.field_10431.method_8389()));
        // The axe goes to the player's inventory, not back to the chest it was borrowed from.
        assertEquals(0, TestHost.count(chest, class_1802.field_8475));
    }

    /** Selects the 9 x 9 area east of the station at o and starts it; the player ends at the station. */
    private static void forest(class_2338 o, class_3222 player) {
        TestHost.set(o, LumberjackProfession.STATION.get());
        TestHost.run(player, "/lumberjack area " + pos(o));
        // The player is moved into the area so both corner clicks are near enough to count.
        player.method_5814(o.method_10263() + 8.5, 65, 0.5);
        TestHost.host().useBlock(player, o.method_10069(4, -1, -4), HAND);
        TestHost.host().useBlock(player, o.method_10069(12, -1, 4), HAND);
        // The player returns beside the station because the start command is refused from far
        // away.
        player.method_5814(o.method_10263() + 0.5, 65, 2.5);
        assertEquals(1, TestHost.run(player, "/lumberjack start " + pos(o)), TestHost.said(player));
        assertTrue(TestHost.said(player).contains("wood: all; active"), TestHost.said(player));
    }

    /** A natural oak: a trunk of the given height and a crown of untouched leaves around its top. */
    private static void tree(class_2338 root, int height) {
        TestHost.fill(root, root.method_10086(height - 1), class_2246.field_10431);
        // The crown box runs from 3 below the trunk's top to 1 above it and 2 blocks out on each
        // side. Only air is filled, so the trunk logs inside the box stay as they are.
        for (class_2338 p : class_2338.method_10097(root.method_10069(-2, height - 3, -2), root.method_10069(2, height, 2)))
            if (TestHost.level().method_8320(p).method_26215())
                TestHost.level().method_8652(p.method_10062(), class_2246.field_10503.method_9564().method_11657(class_2397.field_11199, 1), 3);
    }

    /** A chest with an iron axe and four oak saplings. */
    private static class_1263 store(class_2338 pos) {
        class_1263 chest = TestHost.container(setChest(pos));
        chest.method_5447(0, new class_1799(class_1802.field_8475));
        chest.method_5447(1, new class_1799(class_2246.field_10394, 4));
        return chest;
    }

    /**
     * Returning the position lets a caller hand the new chest straight to TestHost.container.
     */
    private static class_2338 setChest(class_2338 pos) {
        TestHost.set(pos, class_2246.field_10034);
        return pos;
    }

    /**
     * Formats a position as "x y z", the argument form the /lumberjack and /villagersupply
     * commands take.
     */
    private static String pos(class_2338 p) { return p.method_10263() + " " + p.method_10264() + " " + p.method_10260(); }
}
