/*
 * Runs maintenance for a ready builder villager: it chooses a missing mark from a nearby plan,
 * walks to it, places the block and takes one matching item from the plan's store. tick checks the
 * claim held in entity data, the villager's state, daytime, empty cargo and the per-villager retry
 * time. It then gathers candidate marks whose store holds an unreserved item of the right kind,
 * sorts them by distance and tries the nearest few. act either places at once when the villager is
 * close with line of sight, or paths to a stand position and claims the task. place sets the block
 * first, then withdraws the item, and restores the snapshot if any step fails.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4168;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.BlockSnapshot;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;

/** A ready builder villager placing missing marks of nearby maintenance plans. */
final class MaintenanceWork {
    /**
     * Stored under CURRENT_TASK in entity data; while a different task name is stored there, tick
     * leaves the villager alone.
     */
    static final String TASK = "village_maintenance";
    private static final String CURRENT_TASK = "SmartVillagersTask";
    /**
     * Distance from the villager within which act places directly instead of walking to a stand
     * position.
     */
    private static final double REACH = 2.95;
    private static final double STAND_REACH = 2.2;
    /**
     * Caps how many of the nearest candidates act tries in one tick.
     */
    private static final int SEARCH_BUDGET = 8;
    private static final int WORK_RADIUS = 48;
    // Game time before which a villager does not look for maintenance work again.
    private static final Map<class_1646, Long> RETRY = new WeakHashMap<>();

    private record Candidate(VillageMaintenance.Plan plan,
                             VillageMaintenance.Mark mark) {}

    private MaintenanceWork() {}

    /**
     * False when the position fails any of the level checks, is not loaded or is not free. It is
     * also false when the block below holds fluid, or, for any kind except a torch, fails the
     * upward-face test. Otherwise the answer comes from whether the mark block's default state can
     * stay at the position.
     */
    static boolean needsPlacement(
            class_3218 level, VillageMaintenance.Mark mark) {
        class_2338 position = mark.pos();
        if (level.method_31606(position)
                || !level.method_8621().method_11952(position)
                || !level.method_22340(position)
                || !level.method_8320(position).method_26215()) return false;
        class_2338 base = position.method_10074();
        class_2680 support = level.method_8320(base);
        if (support.method_26227().method_15769()
                && (mark.kind() == VillageMaintenance.Kind.TORCH
                || support.method_26206(level, base, class_2350.field_11036))) {
            // Every horizontal neighbour must be loaded; if one is not, the mark is not placed
            // yet.
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                if (!level.method_22340(position.method_10093(direction))) return false;
            }
            return mark.kind().block().method_9564()
                    .method_26184(level, position);
        }
        return false;
    }

    static boolean tick(class_3218 level, class_1646 villager,
                        VillageWorkManager work) {
        class_2487 data = data(villager);
        String claimed = data.method_68564(CURRENT_TASK, "");
        // A villager claimed by another task returns false at once, without touching that claim.
        if (!claimed.isEmpty() && !TASK.equals(claimed)) return false;
        // Only during the day, when idle and not in danger.
        if (!ConstructionPlanner.readyBuilder(villager)
                || villager.method_5987() || villager.method_6113()
                || villager.method_18009() || villager.method_5765()
                || FireEscape.active(villager)
                || villager.method_18868().method_18906(class_4168.field_18599)
                || villager.method_18868().method_18906(class_4168.field_19043)
                || villager.method_18868().method_18906(class_4168.field_19041)
                || villager.method_18868().method_18906(class_4168.field_19042)
                || !SmartVillagersConfig.BUILDERS_CONSTRUCT.get()
                || Math.floorMod(level.method_8532(), 24_000L) >= 12_000
                || !VillagerCargo.get(villager).method_7960()) {
            release(villager, work);
            return false;
        }
        Collection<VillageMaintenance.Plan> plans =
                VillageMaintenance.get(level).plans();
        // RETRY defaults to 0, so a villager with no entry can search at once.
        if (plans.isEmpty() || level.method_75260() < RETRY.getOrDefault(villager, 0L)
                || !PlatformHooks.getMobGriefingEvent(level, villager)) {
            release(villager, work);
            return false;
        }
        if (TASK.equals(claimed)
                && work.taskHasStalled(level, villager, data)) {
            release(villager, work);
            RETRY.put(villager, level.method_75260() + 100L);
            return false;
        }

        List<Candidate> candidates = new ArrayList<>();
        for (VillageMaintenance.Plan plan : plans) {
            // Compares squared distance from the villager to the bell, so plans more than 48
            // blocks away, or without a valid owner, are skipped.
            if (plan.bell().method_10262(villager.method_24515()) > 48.0D * 48.0D
                    || owner(level, plan) == null) continue;
            class_2338 store = plan.store() == null ? null
                    : CourierRoutes.canonicalStore(level, plan.store());
            class_1263 inventory = store == null
                    ? null : CourierWork.storage(level, store);
            if (inventory == null) continue;
            // Which kinds the store can supply is worked out once per plan, so checking each mark
            // only needs a set lookup.
            EnumSet<VillageMaintenance.Kind> available =
                    EnumSet.noneOf(VillageMaintenance.Kind.class);
            for (VillageMaintenance.Kind kind : VillageMaintenance.Kind.values()) {
                if (materialSlot(level, store, inventory, kind) >= 0) {
                    available.add(kind);
                }
            }
            for (VillageMaintenance.Mark mark : plan.marks()) {
                if (available.contains(mark.kind())
                        && needsPlacement(level, mark)) {
                    candidates.add(new Candidate(plan, mark));
                }
            }
        }
        // Nearest first; ties are broken by packed position so the order is deterministic.
        candidates.sort(Comparator
                .comparingDouble((Candidate candidate) ->
                        villager.method_24515().method_10262(candidate.mark().pos()))
                .thenComparingLong(candidate -> candidate.mark().pos().method_10063()));
        for (int i = 0; i < Math.min(SEARCH_BUDGET, candidates.size()); i++) {
            // act returns true when it has either placed a block or started the villager walking.
            if (act(level, villager, work, candidates.get(i))) return true;
        }
        release(villager, work);
        // The 40-tick backoff applies only when candidates existed but none could be acted on;
        // with no candidates the search runs again next tick.
        if (!candidates.isEmpty()) {
            RETRY.put(villager, level.method_75260() + 40L);
        }
        return false;
    }

    private static boolean act(class_3218 level, class_1646 villager,
                               VillageWorkManager work, Candidate candidate) {
        VillageMaintenance.Mark mark = candidate.mark();
        class_2338 position = mark.pos();
        class_3222 owner = owner(level, candidate.plan());
        // The owner must pass the level's per-player check at the target, and an entity in the way
        // skips this mark.
        if (owner == null || !level.method_8505(owner, position)
                || occupied(level, mark)) return false;
        // Placing needs the villager on the ground, within REACH and with line of sight; the claim
        // is released whether or not placement succeeds.
        if (villager.method_24828() && work.isClose(villager, position, REACH)
                && work.hasClearLineOfSight(
                        level, villager, villager.method_24515(), position)) {
            boolean placed = place(level, villager, candidate);
            release(villager, work);
            return placed;
        }
        class_2338 stand = work.findReachableStandPosition(
                level, villager, position, 2, -1, 2, STAND_REACH)
                .orElse(null);
        if (stand == null) return false;
        class_11 path = villager.method_5942().method_6348(stand, 0);
        if (path == null || !path.method_21655()) return false;
        // The claim records the target so later ticks can detect a stalled task through
        // taskHasStalled.
        work.setTask(villager, TASK, position);
        float speed = VillageWorkManager.workSpeed(0.72F);
        // The walk target and the navigation path are both set, at the same speed.
        villager.method_18868().method_18878(class_4140.field_18445,
                new class_4142(stand, speed, 0));
        villager.method_5942().method_6334(path, speed);
        return true;
    }

    private static boolean place(class_3218 level, class_1646 villager,
                                 Candidate candidate) {
        VillageMaintenance.Mark mark = candidate.mark();
        class_2338 position = mark.pos();
        // The store, the material and the need are all checked again here, since they can change
        // between tick and arrival.
        class_2338 store = CourierRoutes.canonicalStore(
                level, candidate.plan().store());
        class_1263 inventory = store == null
                ? null : CourierWork.storage(level, store);
        if (inventory == null || materialSlot(
                level, store, inventory, mark.kind()) < 0
                || !needsPlacement(level, mark)) return false;
        // The state is adjusted to its neighbours; if the adjusted state is no longer the mark's
        // block, nothing is placed.
        class_2680 placement = class_2248.method_9510(
                mark.kind().block().method_9564(), level, position);
        if (!placement.method_27852(mark.kind().block())) return false;
        // Taken before the block is set, so a veto from the hook or a failed withdrawal can
        // restore it.
        BlockSnapshot before = BlockSnapshot.create(
                level.method_27983(), level, position);
        if (!level.method_8652(position, placement, 2)) return false;
        // A true result from the placement hook, or a block that did not stick, reverts the
        // position.
        if (PlatformHooks.onBlockPlace(
                villager, before, class_2350.field_11036)
                || !level.method_8320(position).method_27852(mark.kind().block())) {
            before.restore(2);
            return false;
        }
        // The item is taken only after the block is in place; if no slot remains or removal
        // returns an empty stack, the block is reverted so no block appears without its item.
        inventory = CourierWork.storage(level, store);
        int slot = inventory == null
                ? -1 : materialSlot(level, store, inventory, mark.kind());
        if (slot < 0 || inventory.method_5434(slot, 1).method_7960()) {
            before.restore(2);
            return false;
        }
        inventory.method_5431();
        level.method_8408(position, placement.method_26204());
        villager.method_6104(class_1268.field_5808);
        level.method_8396(null, position, placement.method_26231().method_10598(),
                class_3419.field_15245, 0.6F, 1.0F);
        return true;
    }

    /**
     * Returns the first slot whose item matches the kind and has a positive amount available at
     * the source, so items counted as unavailable by supply orders are not used.
     */
    private static int materialSlot(class_3218 level, class_2338 store,
                                    class_1263 inventory,
                                    VillageMaintenance.Kind kind) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 held = inventory.method_5438(i);
            if (held.method_31574(kind.item())
                    && SupplyOrders.get(level)
                            .availableAtSource(store, inventory, held) > 0) {
                return i;
            }
        }
        return -1;
    }

    private static boolean occupied(
            class_3218 level, VillageMaintenance.Mark mark) {
        // Torch marks are never blocked by entities.
        if (mark.kind() == VillageMaintenance.Kind.TORCH) return false;
        class_238 probe = new class_238(mark.pos());
        // For fences the one-block probe is raised half a block; the probe is then grown by 0.025
        // and any matching living entity inside it blocks placement.
        if (mark.kind() == VillageMaintenance.Kind.FENCE) {
            probe = probe.method_1012(0.0D, 0.5D, 0.0D);
        }
        return !level.method_8390(
                class_1309.class, probe.method_1011(0.025D),
                class_1309::method_5805).isEmpty();
    }

    private static class_3222 owner(
            class_3218 level, VillageMaintenance.Plan plan) {
        // A plan has no owner while paused, without a store, or when its bell position is unloaded
        // or no longer holds the expected block.
        if (plan.paused() || plan.store() == null
                || !level.method_22340(plan.bell())
                || !level.method_8320(plan.bell()).method_27852(class_2246.field_16332)) return null;
        class_1297 entity = level.method_18470(plan.owner());
        // The owner entity counts only if it is a player that passes both player checks.
        return entity instanceof class_3222 player
                && player.method_5805() && !player.method_7325() ? player : null;
    }

    static void release(class_1646 villager, VillageWorkManager work) {
        // Clears the claim only if it is this task's, so a claim held by another task survives.
        if (TASK.equals(data(villager).method_68564(CURRENT_TASK, ""))) {
            work.clearTask(villager);
        }
    }

    private static class_2487 data(class_1646 villager) {
        return EntityData.get(villager);
    }
}
