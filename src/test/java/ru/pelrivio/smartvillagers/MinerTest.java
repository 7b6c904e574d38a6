/*
 * Tests the mining controller and the miner villager on the TestHost world. The controller's
 * chest-style menu pages through nearby miner stations and edits a plan per station held in
 * MiningPlans, and that plan must survive a save and reload. The miner takes a pickaxe from a
 * nearby chest, digs either the configured staircase and tunnels or the room the plan describes,
 * unloads cargo into the chest and returns the pickaxe at night or when paused. mine(), chest()
 * and miner() build the common setup, and waitFor() ticks until a condition holds or the budget
 * runs out.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.work.MinerWork;
import ru.pelrivio.smartvillagers.work.MiningControlMenu;
import ru.pelrivio.smartvillagers.work.MiningPlans;

/** The mining controller's menu and plans, and the miner villager's work around its station. */
class MinerTest {
    // Icon slots of the 4-row controller menu.
    private static final int PREVIOUS = 1, STATION = 4, NEXT = 7, WIDTH_DOWN = 9, WIDTH = 10, WIDTH_UP = 11,
            LENGTH_DOWN = 12, LENGTH_UP = 14, DEPTH_DOWN = 15, SETUP_WORKER = 18, SETUP_TOOL = 19, START = 29, PAUSE = 31;
    /**
     * NORTH and EAST are the directions the tests use to find the blocks the miner is expected to
     * dig.
     */
    private static final class_2350 NORTH = class_2350.field_11043, EAST = class_2350.field_11034;
    /**
     * JUnit makes a new test instance for every test method, so this list only ever holds the
     * miners spawned by the current test.
     */
    private final List<class_1646> miners = new ArrayList<>();

    /** Miners leave the world after their test, so they do not keep working beside later tests. */
    @AfterEach
    void removeMiners() {
        miners.forEach(class_1646::method_31472);
    }

    @Test
    void controllerMenuListsStationsResizesAndGivesNothingOut() {
        class_2338 o = TestHost.area();
        // The controller has two stations to list: one 5 blocks away and one 9 blocks away on the
        // other side. The test expects the nearer one to be listed first.
        class_2338 near = o.method_10069(5, 0, 0), far = o.method_10069(-9, 0, 0);
        TestHost.set(o, MiningController.BLOCK.get());
        TestHost.set(near, MinerProfession.STATION.get());
        TestHost.set(far, MinerProfession.STATION.get());
        // Twelve blocks away the use opens nothing, so field_7512 stays null.
        class_3222 away = TestHost.player("MenuAway", o.method_10069(0, 0, 12));
        TestHost.host().useBlock(away, o, class_1268.field_5808);
        assertNull(away.field_7512, "too far to use the controller");

        class_3222 player = TestHost.player("MenuUser", o.method_10069(0, 0, 3));
        TestHost.host().useBlock(player, o, class_1268.field_5808);
        class_1703 menu = player.field_7512;
        assertTrue(menu instanceof MiningControlMenu, String.valueOf(menu));
        assertTrue(icon(menu, STATION).contains("Station 1 of 2") && icon(menu, STATION).contains(coords(near)), icon(menu, STATION));
        assertTrue(icon(menu, SETUP_WORKER).contains("Missing") && icon(menu, SETUP_TOOL).contains("Missing"));
        click(player, NEXT, 1);
        assertTrue(icon(menu, STATION).contains("Station 2 of 2") && icon(menu, STATION).contains(coords(far)), icon(menu, STATION));
        // Pressing NEXT once moved the display from station 1 to station 2. Pressing PREVIOUS
        // twice then goes 2 → 1 → 2, so stepping back from the first station wraps round to the
        // last.
        click(player, PREVIOUS, 2);
        assertTrue(icon(menu, STATION).contains(coords(far)), "previous wraps round");
        click(player, WIDTH_UP, 1);
        // One press raises the width from its starting 3 to 4. Six presses down would reach -2,
        // but the count is held at 1.
        assertEquals(4, menu.getSlot(WIDTH).getStack().method_7947());
        click(player, WIDTH_DOWN, 6);
        assertEquals(1, menu.getSlot(WIDTH).getStack().method_7947(), "width stops at 1");

        click(player, WIDTH, 1);
        assertTrue(menu.getCursorStack().method_7960(), "an icon cannot be picked up");
        // Both a plain click and method_7601 on the icon slot give nothing, and the inventory
        // count below confirms no icon item was handed out.
        assertTrue(menu.method_7601(player, WIDTH).method_7960());
        assertEquals(0, TestHost.count(player.method_31548(), class_1802.field_20395));

        // Sneaking with a block item places it on the controller instead of opening the menu.
        player.method_7346();
        // The player is given a block item and sneaks, so the next use on the controller places
        // the block above it instead of opening the menu.
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_20391));
        player.method_5660(true);
        TestHost.host().useBlock(player, o, class_1268.field_5808);
        assertNull(player.field_7512);
        assertTrue(TestHost.level().method_8320(o.method_10084()).method_27852(class_2246.field_10340));
    }

    @Test
    void menuClicksKeepAPlanThatSurvivesARestart() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(4, 0, 0);
        TestHost.set(o, MiningController.BLOCK.get());
        TestHost.set(station, MinerProfession.STATION.get());
        class_3222 player = TestHost.player("PlanMaker", o.method_10069(0, 0, 3));
        TestHost.host().useBlock(player, o, class_1268.field_5808);
        click(player, WIDTH_UP, 1);
        int depth = SmartVillagersConfig.MINER_DEPTH.get();
        // A single WIDTH_UP press gives width 4. Length stays at 32 and depth at the configured
        // value, and the new plan is saved straight away.
        assertEquals(new MiningPlans.Plan(4, 32, depth, true, 1), MiningPlans.get(TestHost.level()).plan(station));
        assertTrue(TestHost.said(player).contains("Changes saved"), TestHost.said(player));
        // START only changes the fourth field of the plan, from true to false.
        click(player, START, 1);
        assertEquals(new MiningPlans.Plan(4, 32, depth, false, 1), MiningPlans.get(TestHost.level()).plan(station));

        // The level is saved, then a new MinecraftServer reads the same world directory, so the
        // plan below comes from disk rather than memory.
        TestHost.level().method_17983().save();
        MinecraftServer restarted = new MinecraftServer(TestHost.root().resolve("world"));
        assertEquals(new MiningPlans.Plan(4, 32, depth, false, 1), MiningPlans.get(restarted.method_30002()).plan(station));
    }

    @Test
    void minerFetchesPickaxeMinesOreIntoCargoAndBringsItBackAtNight() {
        class_2338 o = mine("OreWatcher", 12);
        // The ore sits 3 blocks out at station level, close to where the miner starts.
        class_2338 ore = o.method_10069(3, 0, 3);
        TestHost.set(ore, class_2246.field_10212);
        class_1263 chest = chest(o);
        class_1646 miner = miner(o);
        waitFor(600, () -> TestHost.level().method_8320(ore).method_26215());
        assertTrue(TestHost.level().method_8320(ore).method_26215(), MinerWork.status(miner, false));
        // The only pickaxe has left the chest, so the miner must be holding it.
        assertEquals(0, TestHost.count(chest, class_1802.field_8403), "the miner holds the pickaxe");

        // Setting the time to 13000 makes it night, and the miner carries its cargo and pickaxe
        // back to the chest.
        TestHost.level().setTimeOfDay(13000L);
        waitFor(1200, () -> TestHost.count(chest, class_1802.field_8403) == 1);
        assertEquals(1, TestHost.count(chest, class_1802.field_33400), "the ore's drop reached storage");
        assertTrue(pickaxe(chest).method_7919() > 0, "mining wore the pickaxe");
        assertTrue(MinerWork.status(miner, false).contains("resting"), MinerWork.status(miner, false));
    }

    @Test
    void minerDigsStaircaseTunnelAndBranchesAndUnloadsFullCargo() {
        // The old config values are saved before the test shrinks the mine to depth 4 and tunnel
        // length 8. The finally block restores them even when an assertion fails, so later tests
        // see the usual settings.
        int depth = SmartVillagersConfig.MINER_DEPTH.get(), tunnel = SmartVillagersConfig.MINER_TUNNEL_LENGTH.get();
        SmartVillagersConfig.MINER_DEPTH.set(4);
        SmartVillagersConfig.MINER_TUNNEL_LENGTH.set(8);
        try {
            class_2338 o = mine("StairWatcher", 24);
            class_1263 chest = chest(o);
            class_1646 miner = miner(o);
            boolean[] unloadedMidway = {false};
            waitFor(20000, () -> {
                // The flag records any moment when the pickaxe is out of the chest and at least 6
                // of class_1802.field_20412 are already stored. That proves cargo was unloaded
                // during work, not only at the end.
                unloadedMidway[0] |= TestHost.count(chest, class_1802.field_8403) == 0 && TestHost.count(chest, class_1802.field_20412) >= 6;
                return MinerWork.status(miner, false).contains("finished");
            });
            assertTrue(MinerWork.status(miner, false).contains("finished"), MinerWork.status(miner, false));
            // The stair starts 3 blocks north of the station. It takes 2 x depth = 8 steps forward
            // for 4 levels down, which puts the junction 8 north of the entrance and 4 below it.
            class_2338 entrance = o.method_10079(NORTH, 3), junction = entrance.method_10079(NORTH, 8).method_10087(4);
            assertTrue(open(entrance.method_10079(NORTH, 5).method_10087(2)), "staircase");
            assertTrue(open(junction) && open(junction.method_10079(NORTH, 8)), "tunnel");
            // The right branch starts 4 blocks into the tunnel and runs 8 east. The left branch
            // starts at the tunnel's end, 8 blocks in, and runs 8 toward the opposite side.
            assertTrue(open(junction.method_10079(NORTH, 4).method_10079(EAST, 8)), "right branch");
            assertTrue(open(junction.method_10079(NORTH, 8).method_10079(EAST.method_10153(), 8)), "left branch");
            assertTrue(unloadedMidway[0], "cargo went to storage while the pickaxe was still out");
        } finally {
            SmartVillagersConfig.MINER_DEPTH.set(depth);
            SmartVillagersConfig.MINER_TUNNEL_LENGTH.set(tunnel);
        }
    }

    @Test
    void runningPlanDigsTheRoomAndPauseOrResizeStopsTheMiner() {
        class_2338 o = mine("RoomPlanner", 12);
        class_2338 controller = o.method_10069(-2, 0, 2);
        TestHost.set(controller, MiningController.BLOCK.get());
        class_1263 chest = chest(o);
        class_1646 miner = miner(o);
        class_3222 player = TestHost.player("RoomPlanner", o.method_10069(0, 0, 4));
        TestHost.host().useBlock(player, controller, class_1268.field_5808);
        // One press down takes the width from 3 to 2. Twenty-nine presses take the length from 32
        // to 3, and depth - 2 presses bring the depth down to 2. The LENGTH_UP press later makes
        // the length 4, the 4 rows checked at the end.
        click(player, WIDTH_DOWN, 1);
        click(player, LENGTH_DOWN, 29);
        click(player, DEPTH_DOWN, SmartVillagersConfig.MINER_DEPTH.get() - 2);
        click(player, START, 1);
        TestHost.tick(400);
        assertEquals(0, TestHost.count(chest, class_1802.field_8403), "working with the pickaxe");
        // A resize while running sends the miner back with its pickaxe before it re-lays the room.
        click(player, LENGTH_UP, 1);
        waitFor(1500, () -> TestHost.count(chest, class_1802.field_8403) == 1);
        assertEquals(1, TestHost.count(chest, class_1802.field_8403), MinerWork.status(miner, false));
        // Waiting until the miner has taken the pickaxe again shows it resumed after the resize,
        // so the pause below stops real work.
        waitFor(600, () -> TestHost.count(chest, class_1802.field_8403) == 0);
        click(player, PAUSE, 1);
        waitFor(1500, () -> TestHost.count(chest, class_1802.field_8403) == 1);
        assertEquals(1, TestHost.count(chest, class_1802.field_8403), MinerWork.status(miner, false));
        assertTrue(MinerWork.status(miner, false).contains("paused"), MinerWork.status(miner, false));

        click(player, START, 1);
        waitFor(15000, () -> MinerWork.status(miner, false).contains("configured width and length"));
        assertTrue(MinerWork.status(miner, false).contains("configured width and length"), MinerWork.status(miner, false));
        // Stair of 2 x depth steps, then a 2-wide room of 4 rows, 3 blocks tall, two below the entrance.
        class_2338 room = o.method_10079(NORTH, 3 + 5).method_10087(2);
        for (int row = 0; row < 4; row++)
            for (int side = 0; side < 2; side++)
                for (int y = 0; y < 3; y++)
                    assertTrue(open(room.method_10079(NORTH, row).method_10079(EAST, side).method_10086(y)), row + "/" + side + "/" + y);
        // These probes sit just outside the room: the third column to the east (the room uses
        // columns 0 and 1) and a fifth row (the room uses rows 0 to 3).
        assertFalse(open(room.method_10079(EAST, 2)), "nothing is dug beside the planned room");
        assertFalse(open(room.method_10079(NORTH, 4)), "nothing is dug past the planned room");
    }

    @Test
    void statusLineTellsWhatTheMinerWaitsFor() {
        class_2338 o = mine("StatusReader", 4);
        // This chest sits where chest() would put one but holds no pickaxe, so the miner can only
        // report that it needs one.
        TestHost.set(o.method_10069(2, 0, 1), class_2246.field_10034);
        class_1646 miner = miner(o);
        TestHost.tick(100);
        assertTrue(MinerWork.status(miner, false).contains("I need a pickaxe"), MinerWork.status(miner, false));
        // With true, the status comes out in Russian.
        assertTrue(MinerWork.status(miner, true).contains("кирка"), MinerWork.status(miner, true));
        TestHost.level().setTimeOfDay(13000L);
        TestHost.tick(100);
        assertTrue(MinerWork.status(miner, false).contains("resting"), MinerWork.status(miner, false));
    }

    @Test
    void playerPlacedBlocksAreNotMinedUntilBroken() {
        class_2338 o = mine("Protector", 12);
        class_3222 player = TestHost.player("Protector", o.method_10069(0, 0, 4));
        // The second stair step cuts the ground two blocks north of the entrance.
        class_2338 step = o.method_10079(NORTH, 5).method_10074();
        // The player breaks the step and places stone back into it by using the block below with a
        // stone item, so the game records the block as player-placed.
        TestHost.host().breakBlock(player, step);
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_20391));
        TestHost.host().useBlock(player, step.method_10074(), class_1268.field_5808);
        assertTrue(TestHost.level().method_8320(step).method_27852(class_2246.field_10340));
        chest(o);
        class_1646 miner = miner(o);
        TestHost.tick(900);
        assertTrue(TestHost.level().method_8320(step).method_27852(class_2246.field_10340), "the placed block stays");
        assertTrue(MinerWork.status(miner, false).contains("Protected blocks"), MinerWork.status(miner, false));

        // Once the player has broken it, stone put there with TestHost.set is not protected, and
        // the miner digs through it.
        TestHost.host().breakBlock(player, step);
        TestHost.set(step, class_2246.field_10340);
        waitFor(900, () -> open(step));
        assertTrue(open(step), MinerWork.status(miner, false));
    }

    /** A fresh area with stone under the ground, a player watching and a mining station at its centre. */
    private static class_2338 mine(String watcher, int reach) {
        class_2338 o = TestHost.area();
        // Stone fills x from -12 to 12 and y from -12 to -3 relative to the station. On the z axis
        // it runs from -reach to 12, so reach only sets how far the stone extends toward negative
        // z.
        TestHost.fill(o.method_10069(-12, -12, -reach), o.method_10069(12, -3, 12), class_2246.field_10340);
        TestHost.player(watcher, o.method_10069(0, 0, 6));
        TestHost.set(o, MinerProfession.STATION.get());
        return o;
    }

    /** A chest beside the station holding an iron pickaxe. */
    private static class_1263 chest(class_2338 o) {
        // chest() and the status test both use this spot, (2, 0, 1) from the station.
        class_2338 pos = o.method_10069(2, 0, 1);
        TestHost.set(pos, class_2246.field_10034);
        class_1263 chest = TestHost.container(pos);
        chest.method_5447(0, new class_1799(class_1802.field_8403));
        return chest;
    }

    private class_1646 miner(class_2338 station) {
        // The villager is tied to the station it stands beside and is recorded so removeMiners()
        // can remove it after the test.
        class_1646 miner = TestHost.villager(station.method_10069(1, 0, 0), MinerProfession.MINER.getKey(), station);
        miners.add(miner);
        return miner;
    }

    private static class_1799 pickaxe(class_1263 chest) {
        // Returns the first pickaxe stack in the chest, or class_1799.field_8037 when there is
        // none.
        for (int i = 0; i < chest.method_5439(); i++) if (chest.method_5438(i).method_31574(class_1802.field_8403)) return chest.method_5438(i);
        return class_1799.field_8037;
    }

    private static boolean open(class_2338 pos) {
        return TestHost.level().method_8320(pos).method_26215();
    }

    private static void waitFor(int ticks, BooleanSupplier done) {
        // The condition is checked before every 10-tick step, so a test can run up to 9 ticks past
        // the moment it turns true. Reaching the limit does not fail here; callers assert the
        // condition afterwards.
        for (int i = 0; i < ticks && !done.getAsBoolean(); i += 10) TestHost.tick(10);
    }

    private static void click(class_3222 player, int slot, int times) {
        // Each click goes to the player's currently open menu, so a menu has to be open before
        // click() is called.
        for (int i = 0; i < times; i++) player.field_7512.method_7593(slot, 0, class_1713.field_7790, player);
    }

    private static String coords(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /** The icon's name and lore, one line each. */
    private static String icon(class_1703 menu, int slot) {
        class_1799 stack = menu.getSlot(slot).getStack();
        StringBuilder text = new StringBuilder(stack.method_7964().getString());
        var lore = stack.get(class_9334.field_49632);
        // A stack without lore gives null here, and then only the name is returned.
        if (lore != null) lore.lines().forEach(line -> text.append('\n').append(line.getString()));
        return text.toString();
    }
}
