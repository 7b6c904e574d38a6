/*
 * Tests the forge workflow, which links a smith's forge to a workshop store, a courier station and
 * source containers through /villagerforge commands followed by block uses. In the full run, a
 * damaged tool placed in a source is carried by the courier to the workshop. There the smith
 * repairs it, using 4 of the 8 items stocked in the workshop, and the tool then comes back to the
 * source. The second test covers the refusal messages for a badly placed store and for enabling
 * deliveries without a courier station.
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
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.SmithProfession;
import ru.pelrivio.smartvillagers.TestHost;

class ForgeTest {
    private static String cmd(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /**
     * Sends "/villagerforge <choice> x y z" for the forge, then uses target with field_5808; the
     * choice word decides whether target becomes the store, the courier station or a source.
     */
    private static void pick(class_3222 player, String choice, class_2338 forge, class_2338 target) {
        TestHost.run(player, "/villagerforge " + choice + " " + cmd(forge));
        TestHost.host().useBlock(player, target, class_1268.field_5808);
    }

    @Test
    void wornToolTravelsToTheForgeIsRepairedAndComesHome() {
        class_2338 o = TestHost.area();
        class_2338 forge = o.method_10069(3, 0, -3), workshop = o.method_10069(5, 0, -3);
        class_2338 station = o.method_10069(-2, 0, 0), home = o.method_10069(-4, 0, 4);
        TestHost.set(forge, SmithProfession.STATION.get());
        TestHost.set(station, CourierProfession.STATION.get());
        TestHost.set(workshop, class_2246.field_10034);
        TestHost.set(home, class_2246.field_16328);
        class_3222 player = TestHost.player("Forger", o);
        // All three picks happen before enabling, since enabling is refused when no courier
        // station has been chosen.
        pick(player, "store", forge, workshop);
        pick(player, "courier", forge, station);
        pick(player, "source", forge, home);
        TestHost.run(player, "/villagerforge enable " + cmd(forge) + " true");
        TestHost.run(player, "/villagerforge menu " + cmd(forge));
        String said = TestHost.said(player);
        // The literal 65 expects TestHost.area to sit at that height.
        assertTrue(said.contains("Deliveries — enabled") && said.contains("• " + home.method_10263() + ", 65, " + home.method_10260()), said);

        class_1799 pickaxe = new class_1799(class_1802.field_8403);
        // The tool is given 200 damage so it needs repair; after the round trip its damage must
        // read 0.
        pickaxe.method_7974(200);
        TestHost.container(home).method_5447(0, pickaxe);
        TestHost.container(workshop).method_5447(0, new class_1799(class_1802.field_8620, 8));
        class_1646 smith = TestHost.villager(o.method_10069(3, 0, -1), SmithProfession.SMITH.getKey(), forge);
        class_1646 courier = TestHost.villager(o.method_10069(-2, 0, 2), CourierProfession.COURIER.getKey(), station);
        // First wait: up to 400 rounds of 10 ticks, until the tool shows up in the workshop.
        for (int i = 0; i < 400 && TestHost.count(TestHost.container(workshop), class_1802.field_8403) == 0; i++) TestHost.tick(10);
        assertEquals(1, TestHost.count(TestHost.container(workshop), class_1802.field_8403), CourierWork.status(courier, false));
        class_1799 back = class_1799.field_8037;
        // Second wait: slot 0 of the home barrel is polled, starting from the empty stack, until
        // the tool comes back.
        for (int i = 0; i < 400 && back.method_7960(); i++) {
            TestHost.tick(10);
            back = TestHost.container(home).method_5438(0);
        }
        assertTrue(back.method_31574(class_1802.field_8403), ForgeWork.status(smith, false) + " / " + CourierWork.status(courier, false));
        assertEquals(0, back.method_7919());
        // The repair uses up 4 of the 8 items in the workshop.
        assertEquals(4, TestHost.count(TestHost.container(workshop), class_1802.field_8620));
    }

    @Test
    void badWorkshopSettingsAreRefusedWithReason() {
        class_2338 o = TestHost.area();
        // far is 8 blocks from the forge along z, beyond the six-block store limit.
        class_2338 forge = o.method_10069(3, 0, -3), far = o.method_10069(3, 0, 5);
        TestHost.set(forge, SmithProfession.STATION.get());
        TestHost.set(far, class_2246.field_10034);
        class_3222 player = TestHost.player("BadForger", o);
        pick(player, "store", forge, far);
        assertTrue(TestHost.said(player).contains("Choose a loaded chest or barrel within six blocks of the forge."), TestHost.said(player));
        TestHost.run(player, "/villagerforge cancel");
        assertTrue(TestHost.said(player).contains("Forge selection cancelled."), TestHost.said(player));
        TestHost.run(player, "/villagerforge enable " + cmd(forge) + " true");
        // With no courier station chosen, enabling deliveries is refused with a reason.
        assertTrue(TestHost.said(player).contains("Choose a courier station whose range covers the forge"), TestHost.said(player));
    }
}
