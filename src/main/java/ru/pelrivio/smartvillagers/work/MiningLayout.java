/*
 * Keeps a villager's mine shape in its own entity data and turns it into block positions. apply
 * copies a MiningPlans.Plan into the data, matches checks whether that copy is still current, and
 * clear drops the plan keys so controlled turns false. The mine is a one-block-wide staircase
 * running forward from the stored entrance, dropping one block every two steps. It is followed by
 * a flat rectangle at full depth, width blocks to the right and length rows forward. positionAt
 * walks that shape by index up to steps, and contains tests whether a block lies in the same
 * shape, three blocks tall.
 */
package ru.pelrivio.smartvillagers.work;

import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

import ru.pelrivio.smartvillagers.platform.EntityData;

final class MiningLayout {
    static final String WIDTH = "SmartVillagersMineWidth";
    static final String REVISION = "SmartVillagersMinePlanRevision";
    static final String REQUESTED_DEPTH = "SmartVillagersMineRequestedDepth";

    private MiningLayout() {}

    /**
     * A villager counts as controlled only while both the width and revision keys exist; clear
     * removes them.
     */
    static boolean controlled(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        return data.method_10545(WIDTH) && data.method_10545(REVISION);
    }

    /**
     * Uncontrolled villagers get 0. Otherwise the stored width is clamped to 1..MAX_WIDTH, so a
     * stored 20 reads as 15.
     */
    static int width(class_1646 villager) {
        return controlled(villager)
                ? Math.max(1, Math.min(MiningPlans.MAX_WIDTH, EntityData.get(villager).method_68083(WIDTH, 0)))
                : 0;
    }

    /**
     * Revision is compared along with the dimensions but paused is not, so pausing alone never
     * makes a villager re-apply.
     */
    static boolean matches(class_1646 villager, MiningPlans.Plan plan) {
        class_2487 data = EntityData.get(villager);
        return controlled(villager)
                && data.method_68083(REVISION, 0) == plan.revision()
                && width(villager) == plan.width()
                && data.method_68083("SmartVillagersMinerTunnelLength", 0) == plan.length()
                && data.method_68083(REQUESTED_DEPTH, 0) == plan.depth();
    }

    static void apply(class_3218 level, class_1646 villager, MiningPlans.Plan plan) {
        class_2487 data = EntityData.get(villager);
        data.method_10569(WIDTH, plan.width());
        data.method_10569(REVISION, plan.revision());
        data.method_10569(REQUESTED_DEPTH, plan.depth());
        data.method_10569("SmartVillagersMinerTunnelLength", plan.length());
        // The dug depth is capped so the tunnel floor stays at least 3 above the level's bottom.
        // With entrance y 64 and bottom -64 this gives 64+64-3 = 125, and the smaller of that and
        // the plan depth is kept. Without an entrance the plan depth is used unchanged.
        int surface = data.method_10545("SmartVillagersMinerEntrance")
                ? Math.max(1, class_2338.method_10092(data.method_68080("SmartVillagersMinerEntrance", 0L)).method_10264()
                        - level.method_31607() - 3)
                : plan.depth();
        data.method_10569("SmartVillagersMinerDepth", Math.min(plan.depth(), surface));
        // Progress resets to 0 because the old layout no longer applies.
        data.method_10569("SmartVillagersMinerLength", 0);
    }

    static void clear(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        data.method_10551(WIDTH);
        data.method_10551(REVISION);
        data.method_10551(REQUESTED_DEPTH);
    }

    /**
     * Total cells to dig are two per depth level for the stair plus the full tunnel rectangle. For
     * example, depth 3, width 3 and length 4 give 6 + 12 = 18.
     */
    static int steps(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        return depth(data) * 2 + width(villager) * length(data);
    }

    static class_2338 positionAt(class_1646 villager, int index) {
        class_2487 data = EntityData.get(villager);
        class_2338 entrance = class_2338.method_10092(data.method_68080("SmartVillagersMinerEntrance", 0L));
        class_2350 forward = class_2350.method_10139(data.method_68083("SmartVillagersMinerDirection", 0));
        int stair = depth(data) * 2;
        if (index <= 0) return entrance;
        // Each stair index moves one block forward, and every second one also drops a block. With
        // depth 3, index 5 lies 5 forward and 2 down.
        if (index <= stair) {
            return entrance.method_10079(forward, index).method_10087(Math.min(index / 2, depth(data)));
        }
        // Indices past the end are clamped to the last cell. Cells fill rows of width blocks, so
        // with width 3, cell 4 is row 1, column 1, which the odd-row flip turns into column 1
        // again, while cell 3 becomes column 2.
        int cell = Math.min(index - stair - 1, width(villager) * length(data) - 1);
        int tunnel = cell / width(villager);
        int position = cell % width(villager);
        // Odd rows run back across the width so the path snakes
        if (tunnel % 2 != 0) position = width(villager) - position - 1;
        // Row t sits t+1 blocks past the stair, shifted right by the column, at full depth.
        return entrance.method_10079(forward, stair + tunnel + 1)
                .method_10079(forward.method_10170(), position).method_10087(depth(data));
    }

    static boolean contains(class_1646 villager, class_2338 position) {
        class_2487 data = EntityData.get(villager);
        if (!controlled(villager) || !data.method_10545("SmartVillagersMinerEntrance")) return false;
        class_2338 entrance = class_2338.method_10092(data.method_68080("SmartVillagersMinerEntrance", 0L));
        class_2350 forward = class_2350.method_10139(data.method_68083("SmartVillagersMinerDirection", 0));
        class_2350 right = forward.method_10170();
        // The offset from the entrance is projected onto the forward and right axes, so the test
        // works for any facing.
        int dx = position.method_10263() - entrance.method_10263();
        int dz = position.method_10260() - entrance.method_10260();
        int distance = dx * forward.method_10148() + dz * forward.method_10165();
        int side = dx * right.method_10148() + dz * right.method_10165();
        int stair = depth(data) * 2;
        if (distance <= 0) return false;
        int floor;
        if (distance <= stair) {
            // The stair is one column wide, and its floor drops by distance/2, the same as in
            // positionAt.
            if (side != 0) return false;
            floor = entrance.method_10264() - Math.min(distance / 2, depth(data));
        } else {
            if (distance > stair + length(data) || side < 0 || side >= width(villager)) return false;
            floor = entrance.method_10264() - depth(data);
        }
        // Only the floor block and the two above it count as part of the mine.
        return position.method_10264() >= floor && position.method_10264() <= floor + 2;
    }

    /**
     * Both readers clamp to 1..MAX, so a missing key yields 1, not 0.
     */
    private static int depth(class_2487 data) {
        return Math.max(1, Math.min(MiningPlans.MAX_DEPTH, data.method_68083("SmartVillagersMinerDepth", 0)));
    }

    private static int length(class_2487 data) {
        return Math.max(1, Math.min(MiningPlans.MAX_LENGTH, data.method_68083("SmartVillagersMinerTunnelLength", 0)));
    }
}
