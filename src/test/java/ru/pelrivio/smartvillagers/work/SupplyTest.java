/*
 * Runs courier supply end to end through chat commands and server ticks. network() places a
 * station and two stores, links each one by a command followed by a click on the block, then
 * enables the station. The first two tests read the station menu for the expected demand, spawn a
 * courier tied to the station and tick until a count changes, then check exact counts so that
 * over-delivery fails too. The third checks the link lists through SupplyOrders and the chat
 * replies to a refused click and a cancel.
 */
package ru.pelrivio.smartvillagers.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.TestHost;

class SupplyTest {
    /**
     * Joins the three coordinate values of pos with single spaces, the form the supply and
     * maintenance commands take.
     */
    private static String cmd(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /** A courier station with a linked source and destination chest, enabled. */
    private static void network(class_3222 player, class_2338 station, class_2338 source, class_2338 destination) {
        TestHost.set(station, CourierProfession.STATION.get());
        TestHost.set(source, class_2246.field_10034);
        TestHost.set(destination, class_2246.field_10034);
        for (class_2338 store : new class_2338[]{source, destination}) {
            TestHost.run(player, "/villagersupply " + (store == source ? "source " : "destination ") + cmd(station));
            // The player is moved beside the store only for the click, then put back at the centre
            // of the block it stood on, not at its exact earlier coordinates.
            class_2338 at = player.method_24515();
            player.method_5814(store.method_10263() + 0.5, store.method_10264(), store.method_10260() + 2.5);
            TestHost.host().useBlock(player, store, class_1268.field_5808);
            player.method_5814(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5);
        }
        TestHost.run(player, "/villagersupply enable " + cmd(station) + " true");
    }

    /**
     * Checks done before each batch of 10 ticks and gives up after 1000 without failing, so
     * callers assert afterwards; a condition met after three batches returns 30.
     */
    private static int tickUntil(java.util.function.BooleanSupplier done) {
        int ticks = 0;
        for (; ticks < 1000 && !done.getAsBoolean(); ticks += 10) TestHost.tick(10);
        return ticks;
    }

    @Test
    void courierCarriesAMaintenanceShortage() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0), source = o.method_10069(6, 0, 3);
        class_2338 bell = o.method_10069(0, 0, -6), store = o.method_10069(-3, 0, -6);
        TestHost.set(bell, class_2246.field_16332);
        // The store stands behind a wall; its one-wide doorway lies 13 blocks away from the store.
        TestHost.fill(o.method_10069(-12, 0, -4), o.method_10069(12, 2, -4), class_2246.field_10340);
        TestHost.fill(o.method_10069(10, 0, -4), o.method_10069(10, 1, -4), class_2246.field_10124);
        class_3222 player = TestHost.player("Supplier", o.method_10069(0, 0, -2));
        network(player, station, source, store);
        TestHost.container(source).method_5447(0, new class_1799(class_1802.field_20412, 10));
        TestHost.run(player, "/villagermaintenance store " + cmd(store));
        // The road covers x-2 to x0 at z-9, three positions, matching the shortage of 3 the menu
        // must list.
        TestHost.run(player, "/villagermaintenance add road " + cmd(o.method_10069(-2, 0, -9)) + " " + cmd(o.method_10069(0, 0, -9)));
        TestHost.tick(1);
        TestHost.run(player, "/villagersupply menu " + cmd(station));
        // The height is the literal 65, not read from bell, so this assumes area() returns an
        // origin at that height.
        assertTrue(TestHost.said(player).contains("Maintenance " + bell.method_10263() + ", 65, " + bell.method_10260()), TestHost.said(player));
        assertTrue(TestHost.said(player).contains(" × 3"), TestHost.said(player));

        class_1646 courier = TestHost.villager(o.method_10069(0, 0, 2), CourierProfession.COURIER.getKey(), station);
        tickUntil(() -> TestHost.count(TestHost.container(store), class_1802.field_20412) >= 3);
        // Exactly 3, not at least 3: the courier must carry only the shortage, leaving 7 of the 10
        // in the source.
        assertEquals(3, TestHost.count(TestHost.container(store), class_1802.field_20412), CourierWork.status(courier, false));
        assertEquals(7, TestHost.count(TestHost.container(source), class_1802.field_20412));
    }

    @Test
    void courierBringsAHoeToAFarmerWithTrampledSoil() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0), source = o.method_10069(8, 0, 0);
        class_2338 site = o.method_10069(-10, 0, 0), store = o.method_10069(-8, 0, 2), plot = o.method_10069(-9, -1, 4);
        TestHost.set(site, class_2246.field_17563);
        class_3222 player = TestHost.player("HoeSupplier", o);
        network(player, station, source, store);
        TestHost.container(source).method_5447(0, new class_1799(class_1802.field_8609));
        class_1646 farmer = TestHost.villager(o.method_10069(-10, 0, 3), class_3852.field_17056, site);
        TestHost.set(plot, class_2246.field_10362);
        ((class_2344) class_2246.field_10362).method_9554(TestHost.level(), class_2246.field_10362.method_9564(), plot, farmer, 2.0);
        TestHost.tick(1);
        TestHost.run(player, "/villagersupply menu " + cmd(station));
        // Height 65 and z 0 are literals, and site shares o's z, so this assumes area() returns an
        // origin at z 0 and height 65.
        assertTrue(TestHost.said(player).contains("Farmer " + site.method_10263() + ", 65, 0: hoe × 1"), TestHost.said(player));

        class_1646 courier = TestHost.villager(o.method_10069(0, 0, 2), CourierProfession.COURIER.getKey(), station);
        tickUntil(() -> TestHost.container(source).method_5442());
        assertTrue(TestHost.container(source).method_5442(), CourierWork.status(courier, false));
        tickUntil(() -> CourierWork.parcel(courier).method_7960());
        // Store and farmer are counted together, since the farmer may have taken the hoe from the
        // store before the parcel empties; exactly one must exist either way.
        assertEquals(1, TestHost.count(TestHost.container(store), class_1802.field_8609)
            + TestHost.count(farmer.method_35199(), class_1802.field_8609));
    }

    @Test
    void storesAreLinkedUnlinkedAndRefusedWithReason() {
        class_2338 o = TestHost.area();
        class_2338 station = o.method_10069(2, 0, 0), source = o.method_10069(6, 0, 3), destination = o.method_10069(-4, 0, 3);
        class_3222 player = TestHost.player("SupplyEdit", o);
        network(player, station, source, destination);
        // orders is fetched once and read again after the remove commands, so its lists must
        // reflect changes made by commands.
        SupplyOrders orders = SupplyOrders.get(TestHost.level());
        assertTrue(orders.enabled(station));
        assertEquals(java.util.List.of(source), orders.sources(station));
        assertEquals(java.util.List.of(destination), orders.destinations(station));
        TestHost.run(player, "/villagersupply source " + cmd(station));
        // This block one below the area level was never made a store, so the click must be refused
        // with a reason.
        TestHost.host().useBlock(player, o.method_10069(3, -1, 3), class_1268.field_5808);
        assertTrue(TestHost.said(player).contains("Choose a loaded chest or barrel within station range."), TestHost.said(player));
        TestHost.run(player, "/villagersupply cancel");
        assertTrue(TestHost.said(player).contains("Store selection cancelled."), TestHost.said(player));
        TestHost.run(player, "/villagersupply remove_source " + cmd(station) + " " + cmd(source));
        TestHost.run(player, "/villagersupply remove_destination " + cmd(station) + " " + cmd(destination));
        assertTrue(orders.sources(station).isEmpty() && orders.destinations(station).isEmpty());
    }
}
