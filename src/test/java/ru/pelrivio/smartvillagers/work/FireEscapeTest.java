/*
 * Checks that a burning farmer villager first walks into water, keeps the ripe crop untouched
 * until its fire is out, and only then harvests. age reads the growth stage from the crop's block
 * state through the crop block class. TestHost.until polls a condition for a number of ticks, and
 * a negative result fails each assertion.
 */
package ru.pelrivio.smartvillagers.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_3852;
import org.junit.jupiter.api.Test;

import ru.pelrivio.smartvillagers.TestHost;

class FireEscapeTest {
    private static int age(class_2338 pos) {
        return ((class_2302) class_2246.field_10293).method_9829(TestHost.level().method_8320(pos));
    }

    @Test
    void burningFarmerWalksIntoWaterThenHarvests() {
        class_2338 o = TestHost.area();
        TestHost.player("Firewatch", o.method_10069(0, 0, 8));
        class_2338 water = o.method_10069(7, -1, 0), crop = o.method_10069(-2, 0, 0);
        TestHost.set(water, class_2246.field_10382);
        TestHost.set(crop.method_10074(), class_2246.field_10362);
        // The crop is placed at stage 7 on the block set below it, so it is ready to harvest from
        // the start.
        TestHost.level().method_8652(crop, ((class_2302) class_2246.field_10293).method_9828(7), 3);
        class_1646 farmer = TestHost.villager(o, class_3852.field_17056, null);
        farmer.method_20803(2000);
        // While it burns it leaves the ripe crop and walks into the water, which puts the fire out.
        assertTrue(TestHost.until(() -> farmer.method_24515().equals(water), 300) >= 0, farmer.method_24515().toString());
        // The crop is still at stage 7 when the farmer reaches the water, so fleeing came before
        // harvesting.
        assertEquals(7, age(crop));
        assertTrue(TestHost.until(() -> !farmer.method_5809(), 20) >= 0);
        // Up to 2000 ticks are allowed for the harvest, which sets the crop back to stage 0.
        assertTrue(TestHost.until(() -> age(crop) == 0, 2000) >= 0, farmer.method_24515().toString());
    }
}
