/*
 * Checks village maintenance planning. Near a bell, a player names a store and marks road lines,
 * fences and torches with /villagermaintenance, and a villager then places each marked block using
 * items taken from that store. The "done/total marks" status counts each position of a line
 * separately, so a three-block road plus a fence and a torch makes five. The second test covers
 * refusals for a bent line, a distant mark, an occupied position, a store that is not a container,
 * a command before any plan exists and the removal of a missing mark.
 */
package ru.pelrivio.smartvillagers.work;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.TestHost;

class MaintenanceTest {
    private static String cmd(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    @Test
    void masonPlacesMarkedBlocksFromTheStore() {
        class_2338 o = TestHost.area();
        class_2338 bell = o, store = o.method_10069(3, 0, 0);
        TestHost.set(bell, class_2246.field_16332);
        TestHost.set(store, class_2246.field_10034);
        class_1263 stock = TestHost.container(store);
        // The store holds exactly what the marks need (3 road, 1 fence, 1 torch), so an empty
        // store at the end means every mark was served.
        stock.method_5447(0, new class_1799(VillageMaintenance.Kind.ROAD.item(), 3));
        stock.method_5447(1, new class_1799(VillageMaintenance.Kind.FENCE.item(), 1));
        stock.method_5447(2, new class_1799(VillageMaintenance.Kind.TORCH.item(), 1));
        class_3222 player = TestHost.player("Paver", o.method_10069(0, 0, 2));
        TestHost.run(player, "/villagermaintenance store " + cmd(store));
        // The road runs from x - 2 to x at z + 4, three positions in a straight line.
        TestHost.run(player, "/villagermaintenance add road " + cmd(o.method_10069(-2, 0, 4)) + " " + cmd(o.method_10069(0, 0, 4)));
        TestHost.run(player, "/villagermaintenance add fence " + cmd(o.method_10069(2, 0, 6)));
        TestHost.run(player, "/villagermaintenance add torch " + cmd(o.method_10069(-2, 0, 6)));
        // "at" picks the plan by the bell's position; the resume that follows, given without a
        // position, still reaches this plan.
        TestHost.run(player, "/villagermaintenance at " + cmd(bell) + " pause");
        assertTrue(TestHost.said(player).contains("Paused: 0/5 marks done"), TestHost.said(player));
        TestHost.run(player, "/villagermaintenance resume");
        assertTrue(TestHost.said(player).contains("Running: 0/5 marks done"), TestHost.said(player));

        TestHost.villager(o.method_10069(0, 0, 8), class_3852.field_17061, null);
        // Ticks until the store's method_5442 check holds, at most 80 rounds of 10 ticks.
        for (int i = 0; i < 80 && !stock.method_5442(); i++) TestHost.tick(10);
        // Each of the three road positions, plus the fence and torch spots, must now hold the
        // expected block.
        for (int x = -2; x <= 0; x++) assertTrue(TestHost.level().method_8320(o.method_10069(x, 0, 4)).method_27852(class_2246.field_10445));
        assertTrue(TestHost.level().method_8320(o.method_10069(2, 0, 6)).method_27852(class_2246.field_10620));
        assertTrue(TestHost.level().method_8320(o.method_10069(-2, 0, 6)).method_27852(class_2246.field_10336));
        assertTrue(stock.method_5442());
    }

    @Test
    void badLinesAndTargetsAreRefusedWithReason() {
        class_2338 o = TestHost.area();
        TestHost.set(o, class_2246.field_16332);
        class_3222 player = TestHost.player("BadPaver", o.method_10069(0, 0, 2));
        // From (1,0,4) to (3,0,6) both x and z change, so the line is not straight.
        TestHost.run(player, "/villagermaintenance add road " + cmd(o.method_10069(1, 0, 4)) + " " + cmd(o.method_10069(3, 0, 6)));
        assertTrue(TestHost.said(player).contains("A line must be straight"), TestHost.said(player));
        // 40 blocks along x is beyond the distance allowed from the bell.
        TestHost.run(player, "/villagermaintenance add fence " + cmd(o.method_10069(40, 0, 0)));
        assertTrue(TestHost.said(player).contains("Too far from the bell"), TestHost.said(player));
        TestHost.run(player, "/villagermaintenance add torch " + cmd(o.method_10069(1, -1, 1)));
        assertTrue(TestHost.said(player).contains("That position is not empty."), TestHost.said(player));
        // The position given is not a container, so it cannot become the store.
        TestHost.run(player, "/villagermaintenance store " + cmd(o.method_10069(2, -1, 0)));
        assertTrue(TestHost.said(player).contains("That is not a chest or barrel."), TestHost.said(player));
        // No mark has been accepted yet, so pause finds no plan.
        TestHost.run(player, "/villagermaintenance pause");
        assertTrue(TestHost.said(player).contains("No plan yet"), TestHost.said(player));
        TestHost.run(player, "/villagermaintenance add torch " + cmd(o.method_10069(1, 0, 1)));
        // The torch added just before creates the plan, and a removal at another position finds no
        // mark, which leaves the total at one.
        TestHost.run(player, "/villagermaintenance remove " + cmd(o.method_10069(1, 0, 2)));
        assertTrue(TestHost.said(player).contains("No mark at that position."), TestHost.said(player));
        TestHost.run(player, "/villagermaintenance status");
        assertTrue(TestHost.said(player).contains("Running: 0/1 marks done"), TestHost.said(player));
    }
}
