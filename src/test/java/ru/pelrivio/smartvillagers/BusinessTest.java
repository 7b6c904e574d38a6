/*
 * Drives the business features in a live test world. Each test builds a walled, roofed room around
 * the manager's desk, adds staff bound to their stations and a villager with no job site, and
 * funds that shopper through a player's sneak-click. Sales, meals, cleaning and collection are
 * then either awaited tick by tick with TestHost.until or forced by writing the manager's stored
 * dirt and cash counters directly. Desk and wallet checks compare chat text word for word.
 */
package ru.pelrivio.smartvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.RegistryRef;
import ru.pelrivio.smartvillagers.work.BusinessWork;

/** Markets and restaurants: staff at their stations in a roofed room serve villagers who have money. */
class BusinessTest {
    /** A stone room (inside -4..4 around o, roof 3 up) with the manager's desk at o+(0,0,-3). */
    private static class_1646 shop(class_2338 o, boolean restaurant) {
        // Filling -5..5 with stone and then hollowing -4..4 up to height 2 leaves one-block walls
        // and a roof at height 3, which the desk line reports as indoors: ✓.
        TestHost.fill(o.method_10069(-5, 0, -5), o.method_10069(5, 3, 5), class_2246.field_10340);
        TestHost.fill(o.method_10069(-4, 0, -4), o.method_10069(4, 2, 4), class_2246.field_10124);
        class_2338 desk = o.method_10069(0, 0, -3);
        TestHost.set(desk, (restaurant ? BusinessProfessions.RESTAURANT_DESK : BusinessProfessions.MARKET_DESK).get());
        // The manager stands one block in front of the desk and is bound to it, and the desk's
        // dirt and cash counters are stored on this villager's data.
        return TestHost.villager(o.method_10069(0, 0, -2),
                (restaurant ? BusinessProfessions.RESTAURANT_MANAGER : BusinessProfessions.MARKET_MANAGER).getKey(), desk);
    }

    private static class_1646 worker(class_2338 site, RegistryRef<class_2248> station, RegistryRef<class_3852> job) {
        TestHost.set(site, station.get());
        return TestHost.villager(site.method_10069(0, 0, 1), job.getKey(), site);
    }

    /** A shelf over a chest of 5 bread at o+(3,0,1) and a cashier at o+(2,0,-3), returned. */
    private static class_1646 market(class_2338 o) {
        TestHost.set(o.method_10069(3, 1, 1), BusinessProfessions.MARKET_SHELF.get());
        // The stock chest sits at height 0 directly under the shelf at height 1, the placement the
        // shelf requires.
        chest(o.method_10069(3, 0, 1), new class_1799(class_1802.field_8229, 5));
        return worker(o.method_10069(2, 0, -3), BusinessProfessions.CASH_REGISTER, BusinessProfessions.CASHIER);
    }

    private static class_1646 shopper(class_2338 o) {
        return TestHost.villager(o.method_10069(-2, 0, 2), class_3852.field_17051, null);
    }

    /** Kills the villager and counts the given item in what it dropped around it. */
    private static int killForDrops(class_1646 villager, class_1792 item) {
        // Deals 100 damage, more than these villagers' health, so the villager dies and its
        // inventory lands as item entities nearby.
        villager.method_64397(TestHost.level(), TestHost.level().method_48963().method_48830(), 100);
        int total = 0;
        // Searches the villager's block position grown by 2 in every direction and sums the stack
        // sizes of matching item entities, so split drops are added together.
        for (class_1542 drop : TestHost.level().method_8390(class_1542.class, new class_238(villager.method_24515()).method_1014(2),
                drop -> drop.method_6983().method_31574(item))) total += drop.method_6983().method_7947();
        return total;
    }

    private static class_1263 chest(class_2338 pos, class_1799 stack) {
        TestHost.set(pos, class_2246.field_10034);
        TestHost.container(pos).method_5447(0, stack);
        return TestHost.container(pos);
    }

    /** The player sneak-right-clicks the villager holding the emeralds. */
    private static void gift(class_3222 player, class_1646 villager, int emeralds) {
        // Sneaking is switched off again so the same player's later clicks are plain right-clicks.
        player.method_5660(true);
        // The held stack is replaced on every call, so each gift starts from exactly this many
        // emeralds whatever the last gift left.
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8687, emeralds));
        TestHost.host().useEntity(player, villager, class_1268.field_5808);
        player.method_5660(false);
    }

    private static String lastLine(class_3222 player) {
        String[] lines = TestHost.said(player).split("\n");
        return lines[lines.length - 1];
    }

    /** The desk's status line as the player sees it on a plain right-click. */
    private static String desk(class_3222 player, class_2338 desk) {
        TestHost.host().useBlock(player, desk, class_1268.field_5808);
        String[] lines = TestHost.said(player).split("\n");
        // A plain click on the desk sends the status line and then one more line, so the status is
        // second from last.
        return lines[lines.length - 2];
    }

    @Test
    void cashierSellsToCustomerAndJanitorCleans() {
        class_2338 o = TestHost.area();
        class_3222 owner = TestHost.player("MarketOwner", o.method_10069(0, 0, 9));
        shop(o, false);
        market(o);
        class_1263 stock = TestHost.container(o.method_10069(3, 0, 1));
        class_1646 customer = shopper(o);
        gift(owner, customer, 10);
        // Ten emeralds are offered, but one click moves at most four into the wallet.
        assertEquals(4, BusinessWork.wallet(customer));
        // The customer buys one bread for one emerald, taking the wallet from 4 to 3 and the stock
        // from 5 to 4.
        assertTrue(TestHost.until(() -> TestHost.count(customer.method_35199(), class_1802.field_8229) == 1, 600) >= 0);
        assertEquals(3, BusinessWork.wallet(customer));
        assertEquals(4, TestHost.count(stock, class_1802.field_8229));
        class_2338 desk = o.method_10069(0, 0, -3);
        // After one sale the till holds 1 emerald, nothing has reached the manager yet and dirt
        // stands at 1 of 8.
        assertEquals("Sales: 1; till: 1; manager income: 0; dirt: 1/8; indoors: ✓", desk(owner, desk));
        worker(o.method_10069(-2, 0, -3), BusinessProfessions.CLEANING_STATION, BusinessProfessions.JANITOR);
        assertTrue(TestHost.until(() -> desk(owner, desk).contains("dirt: 0/8"), 200) >= 0);
    }

    @Test
    void dirtOrAFullTillStopsSales() {
        class_2338 o = TestHost.area();
        class_3222 owner = TestHost.player("StuckOwner", o.method_10069(0, 0, 9));
        class_1646 manager = shop(o, false);
        class_1646 cashier = market(o);
        class_1646 customer = shopper(o);
        gift(owner, customer, 4);
        // Writing 8 into the manager's dirt counter reaches the limit the desk line shows as /8,
        // and that blocks sales.
        EntityData.get(manager).method_10569("SmartVillagersBusinessDirt", 8);
        TestHost.tick(300);
        assertEquals("Too dirty: needs a janitor.", BusinessWork.status(cashier, false));
        EntityData.get(manager).method_10569("SmartVillagersBusinessDirt", 0);
        // 4096 in the till counts as full. The wallet still holding 4 afterwards proves nothing
        // was bought in either blocked period.
        EntityData.get(manager).method_10569("SmartVillagersBusinessCash", 4096);
        TestHost.tick(300);
        assertEquals("Till is full: collect the proceeds.", BusinessWork.status(cashier, false));
        assertEquals(4, BusinessWork.wallet(customer));
        // Once the till is emptied, the same customer buys.
        EntityData.get(manager).method_10569("SmartVillagersBusinessCash", 0);
        assertTrue(TestHost.until(() -> BusinessWork.wallet(customer) == 3, 600) >= 0);
    }

    @Test
    void waiterServesAMealThatHealsAndDropsItsTrayWhenKilled() {
        class_2338 o = TestHost.area();
        class_3222 owner = TestHost.player("RestaurantOwner", o.method_10069(0, 0, 9));
        shop(o, true);
        class_1646 waiter = worker(o.method_10069(2, 0, -3), BusinessProfessions.SERVING_STATION, BusinessProfessions.WAITER);
        class_1263 meals = chest(o.method_10069(3, 0, -3), new class_1799(class_1802.field_8176, 5));
        class_1646 diner = shopper(o);
        // Health starts at 10 so the meal's healing can be measured: one meal takes it to 12.
        diner.method_6033(10);
        gift(owner, diner, 4);
        assertTrue(TestHost.until(() -> diner.method_6032() == 12, 600) >= 0);
        assertEquals(3, BusinessWork.wallet(diner));
        assertEquals(4, TestHost.count(meals, class_1802.field_8176));
        // A waiter killed while carrying a meal drops it.
        gift(owner, shopper(o), 4);
        // hasPending turns true while the waiter carries the second shopper's meal, so killing it
        // at that point must drop exactly that meal.
        assertTrue(TestHost.until(() -> BusinessWork.hasPending(waiter), 1500) >= 0);
        assertEquals(1, killForDrops(waiter, class_1802.field_8176));
    }

    @Test
    void playerGivesMoneyOpensShelvesAndCollectsAtTheDesk() {
        class_2338 o = TestHost.area();
        class_3222 owner = TestHost.player("DeskOwner", o.method_10069(0, 0, 9));
        class_3222 other = TestHost.player("DeskStranger", o.method_10069(1, 0, 9));
        class_1646 manager = shop(o, false);
        class_1646 customer = shopper(o);
        // Four emeralds a click, never past 64 in the wallet.
        for (int i = 0; i < 17; i++) gift(owner, customer, 10);
        // Sixteen clicks of four fill the wallet to 64, and the seventeenth adds nothing.
        assertEquals(64, BusinessWork.wallet(customer));
        assertEquals("Gave 0 emeralds. Wallet: 64/64", lastLine(owner));
        // The hand still holds all 10 after the refused gift, so a full wallet takes nothing from
        // the player.
        assertEquals(10, owner.method_6047().method_7947());
        gift(owner, manager, 10);
        assertEquals("This villager cannot go shopping.", lastLine(owner));
        // A shelf opens the chest below it; without one it says what is missing.
        class_2338 shelf = o.method_10069(3, 1, 1);
        TestHost.set(shelf, BusinessProfessions.MARKET_SHELF.get());
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        TestHost.host().useBlock(owner, shelf, class_1268.field_5808);
        assertEquals("Put a chest or barrel directly below the shelf.", lastLine(owner));
        class_1263 below = chest(shelf.method_10074(), new class_1799(class_1802.field_8229, 5));
        TestHost.host().useBlock(owner, shelf, class_1268.field_5808);
        // The menu opened from the shelf shows the very chest object under it.
        assertSame(below, ((class_1707) owner.field_7512).getInventory());
        // The first to use the desk owns it; only the owner collects, 64 at a time.
        class_2338 desk = o.method_10069(0, 0, -3);
        // This plain click is the owner's first use of the desk, which makes them its owner.
        assertTrue(desk(owner, desk).startsWith("Sales: 0"));
        // 70 in the till is more than one collection of 64, leaving 6 for the manager to drop when
        // killed.
        EntityData.get(manager).method_10569("SmartVillagersBusinessCash", 70);
        other.method_5660(true);
        TestHost.host().useBlock(other, desk, class_1268.field_5808);
        assertEquals("Only the desk owner can collect the earnings.", lastLine(other));
        owner.method_5660(true);
        TestHost.host().useBlock(owner, desk, class_1268.field_5808);
        assertEquals("Collected 64 emeralds.", lastLine(owner));
        assertEquals(64, TestHost.count(owner.method_31548(), class_1802.field_8687));
        // A dead manager drops what is left in the till.
        assertEquals(6, killForDrops(manager, class_1802.field_8687));
    }
}
