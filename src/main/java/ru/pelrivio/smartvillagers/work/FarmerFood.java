/*
 * Moves food into and out of villager inventories, counting food as points from the
 * class_1646.field_18526 table multiplied by stack size. keepHarvest tops up the inventory of a
 * class_3852.field_17056 villager from its VillagerCargo until the configured reserve is reached.
 * share lets such a villager hand food from one slot to a nearby villager that is short of food,
 * at most once per 200 ticks. Both depend on foodPoints, and share also reads and writes a
 * cooldown in EntityData.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.Comparator;

import net.minecraft.class_1277;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_3852;
import net.minecraft.class_4215;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;

final class FarmerFood {
    /**
     * EntityData key holding the earliest method_75260 value at which share may run again.
     */
    private static final String NEXT_SHARE = "SmartVillagersFarmerNextShare";

    private FarmerFood() {
    }

    static int foodPoints(class_1646 villager) {
        int points = 0;
        for (int slot = 0; slot < villager.method_35199().method_5439(); slot++) {
            class_1799 stack = villager.method_35199().method_5438(slot);
            // Items missing from field_18526 add nothing.
            points += class_1646.field_18526.getOrDefault(stack.method_7909(), 0) * stack.method_7947();
        }
        return points;
    }

    static void keepHarvest(class_1646 villager) {
        if (!villager.method_7231().comp_3521().method_40225(class_3852.field_17056)) return;
        String task = EntityData.get(villager).method_68564("SmartVillagersTask", "");
        // Only acts while the villager has no task or one of the crop and storage tasks.
        if (!(task.isEmpty() || task.equals("crop") || task.equals("storage"))) return;

        int missing = SmartVillagersConfig.FARMER_FOOD_RESERVE.get() - foodPoints(villager);
        if (missing <= 0) return;
        class_1799 cargo = VillagerCargo.get(villager);
        if (cargo.method_7960()) return;

        class_1277 inventory = villager.method_35199();
        // Cargo of class_1802.field_8861 turns into class_1802.field_8229 at three cargo items per
        // unit, and only when method_57380().method_57848() holds. The unit count assumes four
        // points each and rounds up: missing 10 with 20 cargo gives min(6, 3) = 3.
        if (cargo.method_31574(class_1802.field_8861)) {
            if (!cargo.method_57380().method_57848()) return;
            int loaves = Math.min(cargo.method_7947() / 3, (missing + 3) / 4);
            if (loaves <= 0) return;
            class_1799 bread = new class_1799(class_1802.field_8229, loaves);
            // The stack that method_5491 hands back is treated as what the inventory did not take,
            // so cargo loses three for each accepted unit only: if 1 of 3 comes back, 6 cargo are
            // removed.
            int accepted = loaves - inventory.method_5491(bread).method_7947();
            cargo.method_7934(accepted * 3);
        } else {
            int points = class_1646.field_18526.getOrDefault(cargo.method_7909(), 0);
            if (points <= 0) return;
            // Rounded down so the reserve is never overshot: missing 10 at 4 points each offers 2
            // items.
            int amount = Math.min(cargo.method_7947(), missing / points);
            if (amount <= 0) return;
            class_1799 offered = cargo.method_46651(amount);
            cargo.method_7934(amount - inventory.method_5491(offered).method_7947());
        }
        // Reached only after something was offered; the early returns leave inventory and cargo
        // untouched.
        inventory.method_5431();
        VillagerCargo.set(villager, cargo);
    }

    static boolean share(class_3218 level, class_1646 farmer) {
        // Sharing is off while the configured reserve is below 24 points.
        if (SmartVillagersConfig.FARMER_FOOD_RESERVE.get() < 24) return false;
        if (!farmer.method_7231().comp_3521().method_40225(class_3852.field_17056)
            || farmer.method_6109() || farmer.method_5987() || farmer.method_6113()
            || farmer.method_8257() != null || FireEscape.active(farmer)) return false;
        // Only share during the first half of the day.
        if (Math.floorMod(level.method_8532(), 24_000L) >= 12_000L) return false;
        if (foodPoints(farmer) < 24) return false;

        // The cooldown is set before the recipient search, so a failed search also waits 200
        // ticks.
        long now = level.method_75260();
        if (now < EntityData.get(farmer).method_68080(NEXT_SHARE, 0L)) return false;
        EntityData.get(farmer).method_10544(NEXT_SHARE, now + 200L);

        // Picks the nearest qualifying villager, by method_5858, inside the farmer's box grown by
        // 4, whose own points are below 12.
        class_1646 recipient = level.method_8390(class_1646.class,
                farmer.method_5829().method_1014(4.0D),
                other -> other != farmer && other.method_5805() && !other.method_6109()
                    && !other.method_5987() && !other.method_6113() && !FireEscape.active(other)
                    && other.method_7239() && foodPoints(other) < 12).stream()
            .min(Comparator.comparingDouble(farmer::method_5858)).orElse(null);
        if (recipient == null) return false;

        // Give at most 12 points while keeping at least 12 for the farmer.
        class_1277 inventory = farmer.method_35199();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            int points = class_1646.field_18526.getOrDefault(stack.method_7909(), 0);
            if (points <= 0) continue;

            // Gives from the first slot that allows any whole item: at 30 farmer points, a 3-point
            // item allows min(count, 4, 6) items, worth 12 points, and a 5-point item allows 2,
            // worth 10. Only one slot is used per call.
            int amount = Math.min(stack.method_7947(), Math.min(12 / points,
                (foodPoints(farmer) - 12) / points));
            if (amount <= 0) continue;

            class_1799 gift = inventory.method_5434(slot, amount);
            inventory.method_5431();
            // The split stack is passed to class_4215.method_19949 with recipient.method_73189(),
            // not put into the recipient's inventory directly.
            class_4215.method_19949(farmer, gift, recipient.method_73189());
            return true;
        }
        return false;
    }
}
