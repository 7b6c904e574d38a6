/*
 * Drives the courier profession end to end. With /courier commands and block uses, a player sets
 * up delivery routes between a courier station and two stores; a courier villager bound to the
 * station is then ticked until items move, and CourierRoutes is read back to check what was saved.
 * Each route is made in three steps, in this order: /courier add with the station position, a use
 * on the source store, then a use on the destination store. The chat collected by TestHost.said is
 * matched to check both successes and refusals.
 */
package ru.pelrivio.smartvillagers.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.TestHost;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;

class CourierTest {
    /**
     * Uses the block through TestHost.host() with field_5808, the same call that picks a station
     * or store during route setup.
     */
    private static void use(class_3222 player, class_2338 pos) {
        TestHost.host().useBlock(player, pos, class_1268.field_5808);
    }

    /**
     * Joins the three coordinates with spaces, e.g. 10, 65, -3 becomes "10 65 -3", the form the
     * commands take as a position.
     */
    private static String cmd(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    @Test
    void stationClickShowsMenu() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0);
        TestHost.set(station, CourierProfession.STATION.get());
        TestHost.villager(o.method_10069(0, 0, 3), CourierProfession.COURIER.getKey(), station);
        class_3222 player = TestHost.player("CourierMenu", o);
        // Using the station before any route exists shows its menu in chat.
        use(player, station);
        String said = TestHost.said(player);
        assertTrue(said.contains("Courier station " + station.method_10263()), said);
        assertTrue(said.contains("[Add route]") && said.contains("No routes"), said);
        // Either line is accepted because the test does not fix what the courier is doing at the
        // moment of the click.
        assertTrue(said.contains("I am waiting for a parcel") || said.contains("Assign routes"), said);
    }

    @Test
    void routeIsSetByClicksAndCourierDelivers() {
        class_2338 o = TestHost.area();
        // The stores stand 40 blocks apart, both inside the 48-block route radius.
        class_2338 station = o.method_10069(2, 0, 0), from = o.method_10069(20, 0, 5), to = o.method_10069(-20, 0, 5);
        TestHost.set(station, CourierProfession.STATION.get());
        TestHost.set(from, class_2246.field_10034);
        TestHost.set(to, class_2246.field_16328);
        TestHost.container(from).method_5447(0, new class_1799(class_1802.field_8620, 20));
        class_3222 player = TestHost.player("CourierRoute", o);
        // This starts a selection for the station; the next two block uses pick the source and
        // then the destination.
        TestHost.run(player, "/courier add " + cmd(station));
        // The player is moved beside each store before using it, since both are about 20 blocks
        // from where it stands.
        player.method_5814(from.method_10263() - 1.5, from.method_10264(), from.method_10260() + 0.5);
        use(player, from);
        player.method_5814(to.method_10263() + 2.5, to.method_10264(), to.method_10260() + 0.5);
        use(player, to);
        assertTrue(TestHost.said(player).contains("Delivery route added."), TestHost.said(player));
        assertEquals(1, CourierRoutes.get(TestHost.level()).routes(station).size());

        class_1646 courier = TestHost.villager(o.method_10069(0, 0, 2), CourierProfession.COURIER.getKey(), station);
        // Up to 200 rounds of tick(10), stopping as soon as any of the item reaches the
        // destination.
        for (int i = 0; i < 200 && TestHost.count(TestHost.container(to), class_1802.field_8620) == 0; i++) TestHost.tick(10);
        // One parcel is at most maxCargo (12) items; the rest waits in the source.
        assertEquals(12, TestHost.count(TestHost.container(to), class_1802.field_8620), CourierWork.status(courier, false));
        // 20 - 12 = 8 items remain, because waiting stops once the first parcel arrives.
        assertEquals(8, TestHost.count(TestHost.container(from), class_1802.field_8620));
    }

    @Test
    void storesOutOfReachAreRefusedWithReason() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0), far = o.method_10069(60, 0, 0);
        TestHost.set(station, CourierProfession.STATION.get());
        TestHost.set(far, class_2246.field_10034);
        class_3222 player = TestHost.player("CourierFar", o);
        TestHost.run(player, "/courier add " + cmd(station));
        // A use on a block that was never set as a store is refused with the store-type message.
        use(player, o.method_10069(1, -1, 0));
        assertTrue(TestHost.said(player).contains("Choose a loaded chest, trapped chest, or barrel."), TestHost.said(player));
        // Both halves of a double chest are one store.
        class_2338 left = o.method_10069(3, 0, 3);
        // Two chest states sharing field_11043, one with field_12574 and one with field_12571, are
        // placed side by side to form the double chest.
        class_2680 half = class_2246.field_10034.method_9564().method_11657(class_2281.field_10768, class_2350.field_11043);
        TestHost.level().method_8652(left, half.method_11657(class_2281.field_10770, class_2745.field_12574), 3);
        TestHost.level().method_8652(left.method_10069(1, 0, 0), half.method_11657(class_2281.field_10770, class_2745.field_12571), 3);
        use(player, left);
        use(player, left.method_10069(1, 0, 0));
        assertTrue(TestHost.said(player).contains("Source and destination must be different stores."), TestHost.said(player));
        // The far chest is 60 blocks along x, past the 48-block limit; the player stands beside it
        // so that the station distance is the reason reported.
        player.method_5814(far.method_10263() - 2.5, far.method_10264(), far.method_10260() + 0.5);
        use(player, far);
        assertTrue(TestHost.said(player).contains("Store is too far from the station: limit 48 blocks"), TestHost.said(player));
        TestHost.run(player, "/courier cancel");
        assertTrue(TestHost.said(player).contains("Route selection cancelled."), TestHost.said(player));
        // The player is still near the far chest, about 55 blocks from the station, so the menu
        // command returns 0.
        assertEquals(0, TestHost.run(player, "/courier menu " + cmd(station)));
        assertTrue(TestHost.said(player).contains("Move closer to the station"), TestHost.said(player));
        // With courierMaxRoutes at 1, a second route is refused before any store is picked.
        int max = SmartVillagersConfig.COURIER_MAX_ROUTES.get();
        // The limit is changed only inside this try and restored in finally, so a failed assertion
        // cannot leave 1 in place for other tests.
        SmartVillagersConfig.COURIER_MAX_ROUTES.set(1);
        try {
            class_2338 barrel = o.method_10069(-3, 0, 3);
            TestHost.set(barrel, class_2246.field_16328);
            player.method_5814(o.method_10263() + 0.5, o.method_10264(), o.method_10260() + 0.5);
            // This add is accepted because the station has no route yet; picking left and barrel
            // saves that one route, and the next add returns 0.
            TestHost.run(player, "/courier add " + cmd(station));
            use(player, left);
            use(player, barrel);
            assertEquals(0, TestHost.run(player, "/courier add " + cmd(station)));
            assertTrue(TestHost.said(player).contains("This station has the maximum number of routes."), TestHost.said(player));
            assertEquals(1, CourierRoutes.get(TestHost.level()).routes(station).size());
        } finally {
            SmartVillagersConfig.COURIER_MAX_ROUTES.set(max);
        }
    }

    @Test
    void filterPauseAndRemoveEditTheRoute() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0), from = o.method_10069(5, 0, 5), to = o.method_10069(-5, 0, 5);
        TestHost.set(station, CourierProfession.STATION.get());
        TestHost.set(from, class_2246.field_10380);
        TestHost.set(to, class_2246.field_10034);
        class_3222 player = TestHost.player("CourierEdit", o);
        // The stack is held in the main hand during setup; the new route's filter then accepts
        // that item and rejects another, as the next check shows.
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8620, 5));
        TestHost.run(player, "/courier add " + cmd(station));
        use(player, from);
        use(player, to);
        CourierRoutes routes = CourierRoutes.get(TestHost.level());
        CourierRoutes.Route route = routes.routes(station).get(0);
        assertTrue(route.matches(new class_1799(class_1802.field_8620)) && !route.matches(new class_1799(class_1802.field_8695)));
        // Filter edits are addressed by station position plus route id.
        String edit = "/courier filter " + cmd(station) + " " + route.id();
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8695));
        // "add" takes the item now held and "remove" takes an item id; afterwards only the held
        // item matches.
        TestHost.run(player, edit + " add");
        TestHost.run(player, edit + " remove minecraft:iron_ingot");
        // The route is fetched again by id, and the edited filter is checked on the fetched
        // object.
        route = routes.route(station, route.id());
        assertTrue(route.matches(new class_1799(class_1802.field_8695)) && !route.matches(new class_1799(class_1802.field_8620)));
        // "all" makes the route match every item again, the removed one included.
        TestHost.run(player, edit + " all");
        assertTrue(routes.route(station, route.id()).matches(new class_1799(class_1802.field_8620)));
        // Pausing applies to the station as a whole, read back with paused(station).
        TestHost.run(player, "/courier pause " + cmd(station) + " true");
        assertTrue(routes.paused(station));
        TestHost.run(player, "/courier remove " + cmd(station) + " " + route.id());
        assertTrue(routes.routes(station).isEmpty());
    }

    /** A courier of a fresh station with one all-items route, ticked until it carries a parcel. */
    private static class_1646 carrying(class_3222 player, class_2338 o, class_2338 station, class_2338 from) {
        // The destination is fixed at (-5, 0, 5) from o, and the caller chooses the source.
        class_2338 to = o.method_10069(-5, 0, 5);
        TestHost.set(station, CourierProfession.STATION.get());
        TestHost.set(from, class_2246.field_10034);
        TestHost.set(to, class_2246.field_10034);
        TestHost.container(from).method_5447(0, new class_1799(class_1802.field_8620, 20));
        TestHost.run(player, "/courier add " + cmd(station));
        use(player, from);
        use(player, to);
        class_1646 courier = TestHost.villager(o.method_10069(0, 0, 2), CourierProfession.COURIER.getKey(), station);
        // Up to 60 rounds of tick(5); the assertion then requires a full 12-item parcel taken from
        // the 20 in the source.
        for (int i = 0; i < 60 && CourierWork.parcel(courier).method_7960(); i++) TestHost.tick(5);
        assertEquals(12, CourierWork.parcel(courier).method_7947());
        return courier;
    }

    @Test
    void removedRouteSendsTheParcelBack() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0), from = o.method_10069(5, 0, 5);
        class_3222 player = TestHost.player("CourierBack", o);
        class_1646 courier = carrying(player, o, station, from);
        TestHost.tick(30); // on its way to the destination
        // The route is removed by id while the parcel is still in transit.
        TestHost.run(player, "/courier remove " + cmd(station) + " " + CourierRoutes.get(TestHost.level()).routes(station).get(0).id());
        // Losing the courier job on the way does not hold the return up.
        courier.method_7195(new class_3850(class_3852.entry(class_3852.field_17051), 1));
        // Waits until the parcel is empty; all 20 items back in the source means the 12 carried
        // ones were returned, not delivered.
        for (int i = 0; i < 60 && !CourierWork.parcel(courier).method_7960(); i++) TestHost.tick(10);
        assertEquals(20, TestHost.count(TestHost.container(from), class_1802.field_8620), CourierWork.status(courier, false));
        assertEquals("The parcel was returned to its source.", CourierWork.status(courier, false));
    }

    @Test
    void cargoCommandHandsTheParcelOver() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0);
        class_3222 player = TestHost.player("CourierCargo", o);
        class_1646 courier = carrying(player, o, station, o.method_10069(5, 0, 5));
        // The command takes the courier's UUID and returns the number of items handed over, 12,
        // which then sit in the player's inventory.
        assertEquals(12, TestHost.run(player, "/courier cargo " + courier.method_5667()));
        assertEquals(12, TestHost.count(player.method_31548(), class_1802.field_8620));
        assertTrue(CourierWork.parcel(courier).method_7960());
    }
}
