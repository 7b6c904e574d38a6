/*
 * Runs a villager's fishing job and keeps all of its progress in the villager's EntityData tag, so
 * a trip can resume after a reload. tick is the step-by-step state machine: it checks for
 * interruptions and for cargo left from other jobs, borrows a rod from the station or nearby
 * storage, and walks to a bank tile beside the configured water. There it waits out a randomized
 * cast, rolls loot through an unspawned hook and then carries the rod and catch back to the store
 * it came from. Movement is driven through Lease objects kept in LEASES and refreshed by maintain.
 * The living handler keeps those leases alive between work steps and draws the fishing line. tick
 * only casts after configure has stored WATER and DIMENSION and setRunning(true) has set RUNNING.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_1299;
import net.minecraft.class_13;
import net.minecraft.class_1304;
import net.minecraft.class_14;
import net.minecraft.class_1409;
import net.minecraft.class_1536;
import net.minecraft.class_1646;
import net.minecraft.class_173;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_181;
import net.minecraft.class_1890;
import net.minecraft.class_1922;
import net.minecraft.class_1950;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3489;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3852;
import net.minecraft.class_39;
import net.minecraft.class_3959;
import net.minecraft.class_4112;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4168;
import net.minecraft.class_4208;
import net.minecraft.class_7893;
import net.minecraft.class_8567;
import net.minecraft.class_9;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LivingDeathEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

/**
 * Fishing loop: borrow a rod from the station's storage, walk to a bank,
 * cast, and bring both rod and catches back.
 */
public final class FishingWork {
    /**
     * Keys in the villager's EntityData. TOOL holds the borrowed rod stack and CATCH the list of
     * caught stacks. STATION, SOURCE, WATER and BANK hold packed positions, DIMENSION the level id
     * as a string, and RUNNING the start/stop switch written by setRunning.
     */
    static final String TOOL = "SmartVillagersFishingRod";
    static final String CATCH = "SmartVillagersFishingCatch";
    static final String STATION = "SmartVillagersFishingStation";
    static final String SOURCE = "SmartVillagersFishingSource";
    static final String WATER = "SmartVillagersFishingWater";
    static final String BANK = "SmartVillagersFishingBank";
    static final String DIMENSION = "SmartVillagersFishingDimension";
    static final String RUNNING = "SmartVillagersFishingRunning";

    /**
     * PHASE holds GO, FISH or RETURN, and any non-empty value counts as pending work in
     * hasPending. DISPLAY and DROP belong to showRod and hideRod. PROGRESS and WAIT count cast
     * ticks against a randomized target, and LAST is the game time of the previous progress
     * update. RETRY is a game time before which tick does nothing, and NEED is the reason key that
     * status reads.
     */
    static final String PHASE = "SmartVillagersFishingPhase";
    private static final String DISPLAY = "SmartVillagersFishingDisplay";
    private static final String DROP = "SmartVillagersFishingHandDrop";
    static final String PROGRESS = "SmartVillagersFishingProgress";
    static final String WAIT = "SmartVillagersFishingWait";
    static final String NEED = "SmartVillagersFishingNeed";
    private static final String LAST = "SmartVillagersFishingLastTick";
    private static final String RETRY = "SmartVillagersFishingRetry";
    // Shared task marker; fishing stores its phase names in it while working.
    private static final String TASK = "SmartVillagersTask";
    private static final String GO = "fishing_go";
    private static final String FISH = "fishing_cast";
    private static final String RETURN = "fishing_return";
    /**
     * Interaction range in blocks; it is always compared as a squared distance, so 9.0.
     */
    private static final double REACH = 3.0D;

    /**
     * Villagers whose walking this class currently drives. The weak keys let removed villagers
     * drop out without an explicit cleanup call.
     */
    private static final Map<class_1646, Lease> LEASES = new WeakHashMap<>();
    /**
     * Game time of each villager's last tick run. It limits tick to one run per game time and
     * keeps the living handler active for 20 ticks after a step.
     */
    private static final Map<class_1646, Long> STEPPED = new WeakHashMap<>();
    /**
     * Guards register so that the handler instance is subscribed to the event bus only once.
     */
    private static boolean registered;

    private FishingWork() {
    }

    public static void register() {
        if (!registered) {
            registered = true;
            Events.EVENT_BUS.register(new FishingWork());
        }
    }

    /**
     * A villager stays handled while it still holds a rod, catches or a phase, even after it loses
     * the profession or station, so those leftovers can still be returned. Otherwise it needs the
     * class_3852.field_17057 profession check to pass and a non-null station.
     */
    public static boolean handles(class_1646 villager) {
        return hasPending(villager)
                || villager.method_7231().comp_3521().method_40225(class_3852.field_17057)
                && station(villager) != null;
    }

    /**
     * Pending work means a stored rod, at least one non-empty catch, or a non-empty PHASE.
     * handles, configure, tick, death and the living handler use it to decide whether cargo must
     * go back first.
     */
    public static boolean hasPending(class_1646 villager) {
        return !rod(villager).method_7960()
                || !catches(villager).isEmpty()
                || !EntityData.get(villager).method_68564(PHASE, "").isEmpty();
    }

    /**
     * Reports whether this class owns the villager's walking, which is true exactly while a Lease
     * is stored for it.
     */
    public static boolean ownsMovement(class_1646 villager) {
        return LEASES.containsKey(villager);
    }

    /**
     * True when the player is in the same dimension and near either the
     * villager or its fishing station.
     */
    public static boolean activeNear(class_1646 villager, class_3222 player) {
        // A player in a different dimension never counts as near.
        if (!villager.method_73183().method_27983().equals(player.method_51469().method_27983())) {
            return false;
        }
        // 3136 is 56 squared, so a player within 56 blocks of the villager itself is enough.
        if (villager.method_5858(player) <= 3136.0D) {
            return true;
        }

        class_2487 data = EntityData.get(villager);
        // Once a dimension is recorded, the station anchor only counts for players whose level id
        // string matches it.
        if (data.method_10545(DIMENSION)
                && !data.method_68564(DIMENSION, "").equals(player.method_51469().method_27983().method_29177().toString())) {
            return false;
        }
        // Prefers the station remembered at borrow time, so a villager walking away from home
        // still counts as near its origin. Without it, the live claim from station is used.
        class_2338 anchor = data.method_10545(STATION)
                ? class_2338.method_10092(data.method_68080(STATION, 0L))
                : station(villager);
        if (anchor == null) {
            return false;
        }

        double x = player.method_23317() - anchor.method_10263();
        double z = player.method_23321() - anchor.method_10260();
        // The test uses a horizontal radius of 56 blocks plus a 24-block vertical band. For
        // example, a player 40 blocks east and 30 blocks north of the anchor gives 1600 + 900 =
        // 2500, which is inside 3136, so they count if they are also within 24 blocks in height.
        return x * x + z * z <= 3136.0D && Math.abs(player.method_23318() - anchor.method_10264()) <= 24.0D;
    }

    static class_1799 rod(class_1646 villager) {
        return VillagerCargo.readStack(villager, EntityData.get(villager), TOOL);
    }

    /**
     * Decodes each element of the CATCH list with readStack and skips entries that come back
     * empty. readStack returns class_1799.field_8037 when a tag fails to parse.
     */
    static List<class_1799> catches(class_1646 villager) {
        List<class_1799> result = new ArrayList<>();
        class_2499 list = EntityData.get(villager).method_68569(CATCH);
        for (int i = 0; i < list.size(); i++) {
            class_1799 stack = readStack(villager, list.method_68582(i));
            if (!stack.method_7960()) {
                result.add(stack);
            }
        }
        return result;
    }

    /**
     * Replaces the stored list and drops empty stacks. An empty result removes the CATCH key
     * entirely rather than storing an empty list, which is what lets hasPending see that no catch
     * remains.
     */
    private static void catches(class_1646 villager, List<class_1799> stacks) {
        class_2499 list = new class_2499();
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) {
                list.add(saveStack(villager, stack));
            }
        }
        if (list.isEmpty()) {
            EntityData.get(villager).method_10551(CATCH);
        } else {
            EntityData.get(villager).method_10566(CATCH, list);
        }
    }

    /**
     * Reads the position from the villager's class_4140.field_18439 memory. The result is null
     * unless that position is in the villager's current dimension, passes method_22340 and holds
     * class_2246.field_16328.
     */
    public static class_2338 station(class_1646 villager) {
        return villager.method_18868().method_18904(class_4140.field_18439)
                .filter(entry -> entry.comp_2207().equals(villager.method_73183().method_27983()))
                .map(class_4208::comp_2208)
                .filter(pos -> villager.method_73183().method_22340(pos)
                        && villager.method_73183().method_8320(pos).method_27852(class_2246.field_16328))
                .orElse(null);
    }

    /**
     * Counts as configured once both WATER and DIMENSION are present; configure always writes the
     * two together.
     */
    static boolean configured(class_1646 villager) {
        return EntityData.get(villager).method_10545(WATER)
                && EntityData.get(villager).method_10545(DIMENSION);
    }

    static boolean running(class_1646 villager) {
        return EntityData.get(villager).method_68566(RUNNING, false);
    }

    /**
     * Validates a new water target and stores it. If cargo is pending in another dimension, the
     * change is refused with reason dimension, so the recorded dimension is never overwritten
     * while items still belong there.
     */
    static boolean configure(class_3218 level, class_1646 villager, class_2338 water) {
        class_2487 data = EntityData.get(villager);
        if (hasPending(villager)
                && data.method_10545(DIMENSION)
                && !data.method_68564(DIMENSION, "").equals(level.method_27983().method_29177().toString())) {
            reason(villager, "dimension");
            return false;
        }
        class_2338 station = station(villager);
        // 1024 is 32 squared, so the water must be within 32 blocks of the station and within 8
        // blocks vertically. For example, a station at y 64 accepts water at y 70 but rejects
        // water at y 73.
        if (station == null || station.method_10262(water) > 1024.0D
                || Math.abs(station.method_10264() - water.method_10264()) > 8
                || !fishableWater(level, water)) {
            return false;
        }

        // chooseBank must find a bank reachable by a probe path, so configuring never succeeds for
        // water that the villager cannot reach.
        Probe probe = new Probe(level, villager);
        if (chooseBank(level, villager, water, probe).isEmpty()) {
            return false;
        }
        // A changed water source must never strand the previously caught items
        // behind a permanently unreachable bank.
        if (hasPending(villager)) {
            data.method_10582(PHASE, RETURN);
        }

        // Pausing first drops any lease and any displayed rod, so movement toward the old bank
        // stops. BANK, PROGRESS and WAIT are then cleared, which makes the next tick pick a new
        // bank and roll a new wait.
        pauseForEmergency(villager);
        data.method_10544(WATER, water.method_10063());
        data.method_10582(DIMENSION, level.method_27983().method_29177().toString());
        data.method_10551(BANK);
        data.method_10551(PROGRESS);
        data.method_10551(WAIT);
        reason(villager, "ready");
        return true;
    }

    /**
     * Stopping pauses at once but keeps the phase and cargo. tick and the living handler both let
     * a RETURN phase continue even when RUNNING is false, so a pending return still completes.
     */
    static void setRunning(class_1646 villager, boolean running) {
        EntityData.get(villager).method_10556(RUNNING, running);
        if (!running) {
            pauseForEmergency(villager);
        }
        reason(villager, running ? "ready" : "paused");
    }

    /**
     * Releases movement, restores the hand and removes LAST. A resumed cast therefore starts from
     * a fresh LAST and is never credited with the time spent paused.
     */
    public static void pauseForEmergency(class_1646 villager) {
        release(villager);
        hideRod(villager);
        EntityData.get(villager).method_10551(LAST);
    }

    /**
     * Hands back every catch plus a copy of the rod, then clears both along with the phase keys
     * through finish, so the villager no longer counts as pending afterwards.
     */
    public static List<class_1799> takeCargo(class_1646 villager) {
        pauseForEmergency(villager);
        List<class_1799> out = catches(villager);
        class_1799 rod = rod(villager);
        if (!rod.method_7960()) {
            out.add(rod.method_7972());
        }
        catches(villager, List.of());
        VillagerCargo.storeStack(villager, EntityData.get(villager), TOOL, class_1799.field_8037);
        finish(villager);
        return out;
    }

    public static List<class_1799> collectDrops(class_1646 villager) {
        return takeCargo(villager);
    }

    /**
     * Runs at HIGHEST priority and only for villagers with pending work. It releases movement and
     * takes the display copy out of the hand, while the stored rod and catches remain in
     * EntityData.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof class_1646 villager && hasPending(villager)) {
            pauseForEmergency(villager);
        }
    }

    /**
     * Each branch writes a NEED reason and returns. Only the final fall-through sends the villager
     * through returning. The safety and dimension checks come before the cargo checks, so a
     * resting or displaced villager never starts walking.
     */
    public static void tick(class_3218 level, class_1646 villager, VillageWorkManager work) {
        long now = level.method_75260();
        // tick may be called more than once in the same game time; the STEPPED check turns later
        // calls into no-ops, so PROGRESS and walking never advance twice.
        if (STEPPED.getOrDefault(villager, Long.MIN_VALUE) == now) {
            return;
        }
        STEPPED.put(villager, now);
        class_2487 data = EntityData.get(villager);
        // When level.method_8530() is false, work pauses exactly as for an interruption and the
        // reason is set to rest.
        if (interrupted(villager) || !level.method_8530()) {
            pauseForEmergency(villager);
            reason(villager, "rest");
            return;
        }
        // In a dimension other than the recorded one, work freezes and the cargo stays put until
        // it is recovered through takeCargo.
        if (data.method_10545(DIMENSION)
                && !data.method_68564(DIMENSION, "").equals(level.method_27983().method_29177().toString())) {
            pauseForEmergency(villager);
            reason(villager, "dimension");
            return;
        }
        // Cargo left by other jobs (VillagerCargo, courier, miner, science, the cook ingredient or
        // the beekeeper tool) blocks fishing entirely, so hands and cargo keys are never shared
        // between jobs.
        if (!VillagerCargo.get(villager).method_7960() || CourierWork.hasPending(villager)
                || MinerWork.hasPending(villager) || ScienceWork.hasPending(villager)
                || !CookWork.ingredient(villager).method_7960()
                || !BeekeeperWork.tool(villager).method_7960()) {
            pauseForEmergency(villager);
            reason(villager, "legacy");
            return;
        }

        class_2338 assigned = station(villager);
        class_2338 remembered = data.method_10545(STATION)
                ? class_2338.method_10092(data.method_68080(STATION, 0L))
                : null;
        // valid needs a live station, the class_3852.field_17057 profession check and the
        // FISHERS_WORK config switch.
        boolean valid = assigned != null && villager.method_7231().comp_3521().method_40225(class_3852.field_17057)
                && SmartVillagersConfig.FISHERS_WORK.get();
        // If the claim became invalid, or now points at a different barrel than the one that lent
        // the rod, pending items are forced into RETURN so they go back to their SOURCE store.
        if (hasPending(villager) && (!valid || remembered != null && !remembered.equals(assigned))) {
            data.method_10582(PHASE, RETURN);
        }
        // The villager only considers fishing when it is not returning and holds no catch; every
        // other case falls through to returning at the end.
        if (!RETURN.equals(data.method_68564(PHASE, "")) && catches(villager).isEmpty()) {
            // A rod that needs repair goes back to the storage it came from.
            if (data.method_10545(SOURCE)) {
                class_2338 source = class_2338.method_10092(data.method_68080(SOURCE, 0L));
                if (RepairOrders.needsRepair(level, source, rod(villager))) {
                    data.method_10582(PHASE, RETURN);
                    returning(level, villager, work);
                    if (!rod(villager).method_7960()) {
                        return;
                    }
                    reason(villager, "repair");
                    return;
                }
            }
            if (!valid) {
                pauseForEmergency(villager);
                reason(villager, "station");
                return;
            }
            if (!running(villager)) {
                pauseForEmergency(villager);
                reason(villager, "paused");
                return;
            }
            if (!configured(villager)) {
                pauseForEmergency(villager);
                reason(villager, "water");
                return;
            }
            // When the daily limit or the NEXT_CATCH cooldown blocks fishing, a rod that is still
            // held is returned first. Only a villager with nothing pending idles with reason
            // daily_limit or cooldown.
            if (!catchAvailable(level, villager)) {
                if (hasPending(villager)) {
                    data.method_10582(PHASE, RETURN);
                    returning(level, villager, work);
                    return;
                }
                pauseForEmergency(villager);
                reason(villager, dailyLimitReached(level, villager) ? "daily_limit" : "cooldown");
                return;
            }
            // RETRY holds back attempts after failures: 40 ticks after a water, path or rod
            // failure, and 20 ticks after a delivery.
            if (now < data.method_68080(RETRY, 0L)) {
                return;
            }

            class_2338 water = class_2338.method_10092(data.method_68080(WATER, 0L));
            if (!fishableWater(level, water)) {
                pauseForEmergency(villager);
                reason(villager, "water");
                data.method_10544(RETRY, now + 40L);
                return;
            }

            Probe probe = new Probe(level, villager);
            class_2338 bank = data.method_10545(BANK)
                    ? class_2338.method_10092(data.method_68080(BANK, 0L)) : null;
            // A stored bank is reused only while it is still a safe stand, within 6 blocks of the
            // water (36 squared) and has a clear cast ray. chooseBank itself only picks banks up
            // to 30 squared, so a stored bank is tolerated a little farther out than a new one
            // would be. Otherwise a new bank is chosen and BANK is rewritten.
            if (bank == null || !safeStand(level, bank) || bank.method_10262(water) > 36.0D
                    || !castVisible(level, villager, bank, water)) {
                Optional<class_2338> found = chooseBank(level, villager, water, probe);
                if (found.isEmpty()) {
                    pauseForEmergency(villager);
                    reason(villager, "path");
                    data.method_10544(RETRY, now + 40L);
                    return;
                }
                bank = found.get();
                data.method_10544(BANK, bank.method_10063());
            }

            // The rod is borrowed only after a bank has been found, so a rod is never taken for
            // water without a reachable bank. STATION records which barrel lent it, for the
            // station-change check above.
            if (rod(villager).method_7960()) {
                if (!borrow(level, villager, work, assigned, probe)) {
                    return;
                }
                data.method_10544(STATION, assigned.method_10063());
                data.method_10582(PHASE, GO);
            }

            // Casting starts only when the villager is within squared distance 0.55 of the bank's
            // bottom center and method_24828 holds. Otherwise control falls to the walking code
            // after this block.
            if (!(villager.method_5707(class_243.method_24955(bank)) > 0.55D) && villager.method_24828()) {
                // showRod fails when the hand already holds an unrelated item, and the villager
                // then pauses with reason hands rather than overwriting that item.
                if (!showRod(villager)) {
                    pauseForEmergency(villager);
                    reason(villager, "hands");
                    return;
                }
                // hold installs a zero-speed lease at the bank, which pins the villager in place
                // while it casts.
                hold(level, villager, bank);
                villager.method_5988().method_20248(
                        water.method_10263() + 0.5D, water.method_10264() + 0.9D, water.method_10260() + 0.5D);
                // Entering FISH happens once per cast: the phase and TASK are written, a wait is
                // rolled if absent, and a sound plays. Later ticks only add progress. WAIT and
                // PROGRESS survive a pause, so an interrupted cast keeps its target and progress.
                if (!FISH.equals(data.method_68564(PHASE, ""))) {
                    data.method_10582(PHASE, FISH);
                    data.method_10582(TASK, FISH);
                    if (!data.method_10545(WAIT)) {
                        // Example: a luck value of 2 becomes 40; with a random draw of 250 the
                        // wait is 100 + 250 - 40 = 310 ticks. However large the luck, Math.max
                        // keeps the wait at 20 or more.
                        int luck = (int) (class_1890.method_60158(level, rod(villager), villager) * 20.0F);
                        data.method_10569(WAIT, Math.max(
                                20, 100 + villager.method_59922().method_43048(501) - luck));
                    }
                    data.method_10544(LAST, now);
                    reason(villager, "fishing");
                    level.method_8396(null, villager.method_24515(), class_3417.field_14596,
                            class_3419.field_15254, 0.5F, 1.0F);
                }
                if (!data.method_10545(LAST)) {
                    data.method_10544(LAST, now);
                }
                // Each update credits at most 20 ticks. After a 300-tick gap, for instance while
                // the handler skipped the villager, only 20 are added, and a negative gap adds 0.
                long elapsed = Math.min(20L, Math.max(0L, now - data.method_68080(LAST, 0L)));
                data.method_10544(LAST, now);
                data.method_10569(PROGRESS, data.method_68083(PROGRESS, 0) + (int) elapsed);
                if (data.method_68083(PROGRESS, 0) < data.method_68083(WAIT, 0)) {
                    return;
                }
                // These are checked again when the wait completes, so no catch is rolled from
                // water that stopped qualifying or during an interruption. Progress is kept, and
                // the roll happens on a later tick.
                if (!fishableWater(level, water) || interrupted(villager)) {
                    return;
                }

                // recordCatch caps the loot before it is stored. catches replaces the whole list,
                // which is empty at this point because fishing only happens with no catch held.
                List<class_1799> loot = recordCatch(level, villager, fishingLoot(level, villager, water, rod(villager)));
                catches(villager, loot);
                // The rod is hidden first so the display copy does not stay in the hand. The stack
                // is then passed through method_7956(1, ...) and the result is written back under
                // TOOL.
                class_1799 used = rod(villager);
                hideRod(villager);
                used.method_7956(1, level, null, item -> {
                });
                VillagerCargo.storeStack(villager, data, TOOL, used);
                // Every cast ends in RETURN, so the next tick carries the rod and catch to
                // storage. The progress keys are cleared so the next cast rolls a fresh wait.
                data.method_10582(PHASE, RETURN);
                data.method_10582(TASK, RETURN);
                data.method_10551(PROGRESS);
                data.method_10551(WAIT);
                data.method_10551(LAST);
                level.method_65096(class_2398.field_11202,
                        water.method_10263() + 0.5D, water.method_10264() + 1.0D, water.method_10260() + 0.5D,
                        10, 0.2D, 0.1D, 0.2D, 0.05D);
                level.method_8396(null, water, class_3417.field_15093, class_3419.field_15254, 0.6F, 1.0F);
                release(villager);
                reason(villager, "returning");
                return;
            }

            // Not yet at the bank, so the villager walks there at base speed 0.8. LAST is removed
            // so time spent walking is never counted as casting.
            data.method_10582(PHASE, GO);
            data.method_10551(LAST);
            hideRod(villager);
            if (!walk(level, villager, bank, probe, 0.8F)) {
                reason(villager, "path");
                data.method_10544(RETRY, now + 40L);
            } else {
                reason(villager, "walking");
            }
            return;
        }

        // Reached when PHASE is RETURN or a catch is held.
        returning(level, villager, work);
    }

    /**
     * Returns true only when a rod was taken on this call. It returns false both while walking to
     * a store (reason rod_pickup) and after a failure, and tick then stops for this step.
     */
    private static boolean borrow(class_3218 level, class_1646 villager,
                                  VillageWorkManager work, class_2338 station, Probe probe) {
        // Look in the station barrel first, then in storage a few blocks around it.
        List<class_2338> stores = new ArrayList<>();
        stores.add(station);
        // Scans a 9×5×9 box around the station. canonicalStore may map several positions to the
        // same store, and duplicates are skipped so each store is searched once.
        for (class_2338 candidate : class_2338.method_10097(
                station.method_10069(-4, -2, -4), station.method_10069(4, 2, 4))) {
            class_2338 canonical = CourierRoutes.canonicalStore(level, candidate);
            if (canonical != null && !stores.contains(canonical)) {
                stores.add(canonical);
            }
        }
        boolean awaitingRepair = false;
        for (class_2338 store : stores) {
            class_1263 container = CourierWork.storage(level, store);
            if (container == null) {
                continue;
            }
            int slot = -1;
            // The first slot holding class_1802.field_8378 that RepairOrders does not flag wins.
            // Flagged rods only set awaitingRepair, which changes the final reason from rod to
            // repair.
            for (int i = 0; i < container.method_5439(); i++) {
                class_1799 stack = container.method_5438(i);
                if (!stack.method_31574(class_1802.field_8378)) {
                    continue;
                }
                if (!RepairOrders.needsRepair(level, store, stack)) {
                    slot = i;
                    break;
                }
                awaitingRepair = true;
            }
            if (slot < 0) {
                continue;
            }
            // A store the villager cannot approach is skipped in favour of the next one. A
            // reachable but distant store makes the villager walk there and retry on a later tick.
            if (!interactable(level, villager, store, work)) {
                if (approach(level, villager, store, work, probe)) {
                    reason(villager, "rod_pickup");
                    return false;
                }
                continue;
            }
            hideRod(villager);
            // After hideRod the main hand must be empty, so a borrowed rod never displaces an item
            // held for something else.
            if (!villager.method_6047().method_7960()) {
                reason(villager, "hands");
                return false;
            }
            // Requests one item from the slot with method_5434(slot, 1). SOURCE records this store
            // so that returning brings the rod back to the same place.
            class_1799 borrowed = container.method_5434(slot, 1);
            container.method_5431();
            VillagerCargo.storeStack(villager, EntityData.get(villager), TOOL, borrowed);
            EntityData.get(villager).method_10544(SOURCE, store.method_10063());
            return !borrowed.method_7960();
        }
        // No store yielded a usable rod, so the villager pauses and the next attempt waits 40
        // ticks.
        pauseForEmergency(villager);
        reason(villager, awaitingRepair ? "repair" : "rod");
        EntityData.get(villager).method_10544(RETRY, level.method_75260() + 40L);
        return false;
    }

    /**
     * Daily quota keys: CATCH_DAY is the day index, DAILY_CATCHES the fish counted so far,
     * DAILY_TARGET today's random cap, and NEXT_CATCH the earliest game time for the next catch.
     */
    static final String CATCH_DAY = "SmartVillagersFishingCatchDay";
    static final String DAILY_CATCHES = "SmartVillagersFishingDailyFish";
    static final String DAILY_TARGET = "SmartVillagersFishingDailyFishTarget";
    static final String NEXT_CATCH = "SmartVillagersFishingNextCatch";

    /**
     * Day index comes from method_8532 divided by 24000, so a value of 50000 gives day 2. When the
     * stored day is 1, the count resets to 0 and the target is rolled again. Days are compared
     * with >, so a time that moves backwards keeps the old counters.
     */
    private static void refreshCatchDay(class_3218 level, class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        long day = Math.floorDiv(level.method_8532(), 24000L);
        if (!data.method_10545(CATCH_DAY) || day > data.method_68080(CATCH_DAY, 0L)) {
            data.method_10544(CATCH_DAY, day);
            data.method_10569(DAILY_CATCHES, 0);
            data.method_10551(DAILY_TARGET);
        } else if (!data.method_10545(DAILY_CATCHES)) {
            // If the count is missing for the current day, it is seeded from the value under
            // SmartVillagersFishingDailyCatches, clamped at 0.
            data.method_10569(DAILY_CATCHES, Math.max(0, data.method_68083("SmartVillagersFishingDailyCatches", 0)));
        }
        // The target is 1 plus method_43048(maximum) and is rolled only when absent, so it stays
        // fixed for the day. A maximum of 0 rolls no target.
        int maximum = SmartVillagersConfig.FISHER_DAILY_CATCH_LIMIT.get();
        if (maximum > 0 && !data.method_10545(DAILY_TARGET)) {
            data.method_10569(DAILY_TARGET, 1 + villager.method_59922().method_43048(maximum));
        }
    }

    /**
     * A maximum of 0 returns 0, which callers treat as no limit. Otherwise the stored target is
     * clamped into 1..maximum, so lowering the config mid-day lowers the cap at once; for example,
     * maximum 8 with a stored 12 gives 8.
     */
    static int dailyFishTarget(class_3218 level, class_1646 villager) {
        refreshCatchDay(level, villager);
        int maximum = SmartVillagersConfig.FISHER_DAILY_CATCH_LIMIT.get();
        return maximum == 0 ? 0
                : Math.min(maximum, Math.max(1, EntityData.get(villager).method_68083(DAILY_TARGET, 0)));
    }

    static boolean dailyLimitReached(class_3218 level, class_1646 villager) {
        int limit = dailyFishTarget(level, villager);
        return limit > 0 && EntityData.get(villager).method_68083(DAILY_CATCHES, 0) >= limit;
    }

    /**
     * Both the limit and NEXT_CATCH must allow a catch. A missing NEXT_CATCH reads as 0, so a
     * first catch is allowed immediately.
     */
    static boolean catchAvailable(class_3218 level, class_1646 villager) {
        return !dailyLimitReached(level, villager)
                && level.method_75260() >= EntityData.get(villager).method_68080(NEXT_CATCH, 0L);
    }

    /** Caps only fish drops while preserving non-fish catches in full. */
    static List<class_1799> recordCatch(class_3218 level, class_1646 villager, List<class_1799> generated) {
        // Example: target 5 and already 3 leave 2 remaining. A stack of 3 fish is cut to 2, a
        // later fish stack is cut to 0 and dropped if that leaves it empty, and a non-fish stack
        // is kept whole; DAILY_CATCHES becomes 5. The sum is computed in long and capped at
        // Integer.MAX_VALUE. NEXT_CATCH is pushed out by the configured interval on every call.
        int target = dailyFishTarget(level, villager);
        class_2487 data = EntityData.get(villager);
        int already = Math.max(0, data.method_68083(DAILY_CATCHES, 0));
        int remaining = target == 0 ? Integer.MAX_VALUE : Math.max(0, target - already);
        int fish = 0;
        List<class_1799> accepted = new ArrayList<>();
        for (class_1799 stack : generated) {
            class_1799 copy = stack.method_7972();
            if (copy.method_31573(class_3489.field_15527)) {
                int amount = Math.min(copy.method_7947(), remaining);
                copy.method_7939(amount);
                remaining -= amount;
                fish += amount;
            }
            if (!copy.method_7960()) {
                accepted.add(copy);
            }
        }
        data.method_10569(DAILY_CATCHES, (int) Math.min(Integer.MAX_VALUE, (long) already + fish));
        data.method_10544(NEXT_CATCH,
                level.method_75260() + SmartVillagersConfig.FISHER_CATCH_INTERVAL_TICKS.get());
        return List.copyOf(accepted);
    }

    /**
     * Without a SOURCE, or when storage there is gone, the items stay on the villager with reason
     * recover until takeCargo collects them.
     */
    private static void returning(class_3218 level, class_1646 villager, VillageWorkManager work) {
        hideRod(villager);
        class_2487 data = EntityData.get(villager);
        if (!data.method_10545(SOURCE)) {
            pauseForEmergency(villager);
            reason(villager, "recover");
            return;
        }
        class_2338 source = class_2338.method_10092(data.method_68080(SOURCE, 0L));
        class_1263 storage = CourierWork.storage(level, source);
        if (storage == null) {
            pauseForEmergency(villager);
            reason(villager, "recover");
            return;
        }

        // Out of reach of the store: the villager walks toward it. If no stand spot can be
        // reached, only movement is released and the cargo stays for the next attempt.
        if (!interactable(level, villager, source, work)) {
            if (!approach(level, villager, source, work, new Probe(level, villager))) {
                release(villager);
                reason(villager, "path");
            } else {
                reason(villager, "returning");
            }
            return;
        }

        class_1799 tool = rod(villager);
        // The tool and the catch stacks are written back after insertInto, so any part that
        // insertInto leaves in them stays with the villager. Delivery is judged by both being
        // empty afterwards.
        work.insertInto(storage, tool);
        VillagerCargo.storeStack(villager, data, TOOL, tool);
        List<class_1799> cargo = catches(villager);
        for (class_1799 stack : cargo) {
            work.insertInto(storage, stack);
        }
        catches(villager, cargo);
        storage.method_5431();

        // A full delivery clears the phase keys through finish and waits 20 ticks before borrowing
        // again. Otherwise everything is kept with reason full, and a later tick tries again.
        if (tool.method_7960() && catches(villager).isEmpty()) {
            finish(villager);
            reason(villager, "delivered");
            data.method_10544(RETRY, level.method_75260() + 20L);
        } else {
            release(villager);
            reason(villager, "full");
        }
    }

    /**
     * TASK is cleared only when it holds a fishing_ value, so another job's marker set meanwhile
     * survives. WATER, DIMENSION, RUNNING and the daily counters are kept, so the setup persists
     * between trips.
     */
    private static void finish(class_1646 villager) {
        pauseForEmergency(villager);
        class_2487 data = EntityData.get(villager);
        if (data.method_68564(TASK, "").startsWith("fishing_")) {
            data.method_10551(TASK);
        }
        for (String key : List.of(PHASE, SOURCE, STATION, BANK, PROGRESS, WAIT, LAST, RETRY)) {
            data.method_10551(key);
        }
    }

    /**
     * Loaded, inside the world border, still water source without collision,
     * with a free, fluid-free block above it.
     */
    static boolean fishableWater(class_3218 level, class_2338 water) {
        return level.method_22340(water) && level.method_22340(water.method_10084())
                && level.method_8621().method_11952(water)
                && level.method_8316(water).method_15767(class_3486.field_15517)
                && level.method_8316(water).method_15771()
                && level.method_8320(water).method_26220(level, water).method_1110()
                && level.method_8320(water.method_10084()).method_26220(level, water.method_10084()).method_1110()
                && level.method_8316(water.method_10084()).method_15769();
    }

    /**
     * Checks a 5×5 area on four layers, from one below to two above the center. Each layer must be
     * entirely water or entirely open. For example, water at -1 and 0 with open layers at 1 and 2
     * passes, while an open lowest layer fails.
     */
    static boolean openWater(class_3218 level, class_2338 center) {
        int previous = 0;
        for (int y = -1; y <= 2; y++) {
            int layer = 0;
            for (class_2338 pos : class_2338.method_10097(
                    center.method_10069(-2, y, -2), center.method_10069(2, y, 2))) {
                if (!level.method_22340(pos)) {
                    return false;
                }
                class_2680 state = level.method_8320(pos);
                // Kind 2 is a block that passes method_26215 or is class_2246.field_10588, kind 1
                // is a still water source without collision, and kind 0 is anything else, which
                // fails at once.
                int kind = state.method_26215() || state.method_27852(class_2246.field_10588) ? 2
                        : state.method_26227().method_15767(class_3486.field_15517)
                        && state.method_26227().method_15771()
                        && state.method_26220(level, pos).method_1110() ? 1 : 0;
                if (kind == 0 || layer != 0 && layer != kind) {
                    return false;
                }
                layer = kind;
            }
            // Each layer is all water or all open; the lowest layer must be
            // water and no water layer may sit above an open one.
            if (layer == 2 && previous == 0 || layer == 1 && previous == 2) {
                return false;
            }
            previous = layer;
        }
        return true;
    }

    /**
     * Returns an empty list unless the tool is class_1802.field_8378 and the water still
     * qualifies. Otherwise it builds loot parameters from the hook's position, the tool, the hook
     * itself and a float of class_1890.method_8223 plus villager.method_7292(), then rolls table
     * class_39.field_353 from the server's registry.
     */
    static List<class_1799> fishingLoot(class_3218 level, class_1646 villager, class_2338 water, class_1799 tool) {
        if (!tool.method_31574(class_1802.field_8378) || !fishableWater(level, water)) {
            return List.of();
        }
        FishingLootHook hook = new FishingLootHook(level, water);
        hook.method_7432(villager);
        class_8567 params = new class_8567.class_8568(level)
                .method_51874(class_181.field_24424, hook.method_73189())
                .method_51874(class_181.field_1229, tool)
                .method_51874(class_181.field_1226, hook)
                .method_51871(class_1890.method_8223(level, tool, villager) + villager.method_7292())
                .method_51875(class_173.field_1176);
        return level.method_8503().method_58576().method_58295(class_39.field_353).method_51878(params);
    }

    /**
     * Hook entity that is only constructed, never spawned. It supplies the loot origin, 0.9 above
     * the water block's center, and answers method_26088 with openWater for that water position.
     */
    private static final class FishingLootHook extends class_1536 {
        private final class_3218 server;
        private final class_2338 water;

        FishingLootHook(class_3218 level, class_2338 pos) {
            super(class_1299.field_6103, level);
            server = level;
            water = pos;
            method_5814(pos.method_10263() + 0.5D, pos.method_10264() + 0.9D, pos.method_10260() + 0.5D);
        }

        @Override
        public boolean method_26088() {
            return openWater(server, water);
        }
    }

    /**
     * Candidates come from an 11×11 area on the water's level and the level above, at squared
     * distance 2 to 30. So (1,0,0) at 1 is rejected, (1,0,1) at 2 is accepted, and (5,0,3) at 34
     * is rejected. Candidates are tried nearest to the villager first.
     */
    private static Optional<class_2338> chooseBank(class_3218 level, class_1646 villager,
                                                   class_2338 water, Probe probe) {
        List<class_2338> choices = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(
                water.method_10069(-5, 0, -5), water.method_10069(5, 1, 5))) {
            if (safeStand(level, pos) && pos.method_10262(water) >= 2.0D
                    && pos.method_10262(water) <= 30.0D
                    && castVisible(level, villager, pos, water)) {
                choices.add(pos.method_10062());
            }
        }
        choices.sort(Comparator.comparingDouble(candidate ->
                villager.method_5707(class_243.method_24955(candidate))));
        int probes = 0;
        for (class_2338 candidate : choices) {
            if (villager.method_5707(class_243.method_24955(candidate)) < 0.55D) {
                return Optional.of(candidate);
            }
            // Allows at most 12 path searches per call. A candidate within squared distance 0.55
            // of the villager is accepted without a search and does not count toward that limit.
            if (++probes > 12) {
                break;
            }
            if (probe.path(candidate) != null) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    private static boolean castVisible(class_3218 level, class_1646 villager,
                                       class_2338 bank, class_2338 water) {
        // Ray from 1.45 above the bank's bottom center to 0.42 above the water's center. The cast
        // is visible only when isRayLoaded holds and the clip result type is
        // class_239.class_240.field_1333.
        class_243 from = class_243.method_24955(bank).method_1031(0.0D, 1.45D, 0.0D);
        class_243 to = class_243.method_24953(water).method_1031(0.0D, 0.42D, 0.0D);
        return VillageWorkManager.isRayLoaded(level, from, to) && level.method_17742(new class_3959(
                from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, villager)).method_17783() == class_239.class_240.field_1333;
    }

    private static boolean safeStand(class_3218 level, class_2338 pos) {
        // The feet and head positions must be loaded and the feet inside the world border. Feet
        // and head must have no collision and no fluid. The feet block must not be any of the five
        // listed blocks, and the floor must pass method_26206 on its upward face and not be any of
        // the three listed blocks.
        if (!level.method_22340(pos) || !level.method_22340(pos.method_10084())
                || !level.method_8621().method_11952(pos)) {
            return false;
        }
        class_2680 feet = level.method_8320(pos);
        class_2680 head = level.method_8320(pos.method_10084());
        class_2680 floor = level.method_8320(pos.method_10074());
        return feet.method_26220(level, pos).method_1110()
                && feet.method_26227().method_15769()
                && head.method_26220(level, pos.method_10084()).method_1110()
                && head.method_26227().method_15769()
                && !feet.method_27852(class_2246.field_10036)
                && !feet.method_27852(class_2246.field_22089)
                && !feet.method_27852(class_2246.field_16999)
                && !feet.method_27852(class_2246.field_10606)
                && !feet.method_27852(class_2246.field_27879)
                && floor.method_26206(level, pos.method_10074(), class_2350.field_11036)
                && !floor.method_27852(class_2246.field_10092)
                && !floor.method_27852(class_2246.field_17350)
                && !floor.method_27852(class_2246.field_23860);
    }

    private static boolean interactable(class_3218 level, class_1646 villager,
                                        class_2338 target, VillageWorkManager work) {
        // The villager's own block must be a safe stand and method_24828 must hold. The villager
        // must also be within 3 blocks of the target's center with a clear line of sight.
        return safeStand(level, villager.method_24515()) && villager.method_24828()
                && villager.method_5707(class_243.method_24953(target)) <= REACH * REACH
                && work.hasClearLineOfSight(level, villager, villager.method_24515(), target);
    }

    private static boolean approach(class_3218 level, class_1646 villager,
                                    class_2338 target, VillageWorkManager work, Probe probe) {
        // Looks for stand spots in a 5×3×5 box around the target that are within reach and have
        // line of sight. It tries them nearest first and returns true as soon as walk accepts one.
        List<class_2338> choices = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(
                target.method_10069(-2, -1, -2), target.method_10069(2, 1, 2))) {
            if (safeStand(level, pos)
                    && class_243.method_24955(pos).method_1025(class_243.method_24953(target)) <= REACH * REACH
                    && work.hasClearLineOfSight(level, villager, pos, target)) {
                choices.add(pos.method_10062());
            }
        }
        choices.sort(Comparator.comparingDouble(candidate ->
                villager.method_5707(class_243.method_24955(candidate))));
        for (class_2338 candidate : choices) {
            if (walk(level, villager, candidate, probe, 0.8F)) {
                return true;
            }
        }
        return false;
    }

    private static boolean interrupted(class_1646 villager) {
        // Any of these halts work: FireEscape is active, any one of the villager state checks
        // holds, or one of four class_4168 activities is running in the brain.
        return FireEscape.active(villager) || !villager.method_5805() || villager.method_6109()
                || villager.method_5987() || villager.method_18009()
                || villager.method_5765() || villager.method_6113()
                || villager.method_18868().method_18906(class_4168.field_18599)
                || villager.method_18868().method_18906(class_4168.field_19043)
                || villager.method_18868().method_18906(class_4168.field_19041)
                || villager.method_18868().method_18906(class_4168.field_19042);
    }

    private static void reason(class_1646 villager, String reason) {
        // Only the last reason written in a step is kept, and that is what status shows.
        EntityData.get(villager).method_10582(NEED, reason);
    }

    public static String status(class_1646 villager, boolean russian) {
        String reason = EntityData.get(villager).method_68564(NEED, "");
        // An unknown or missing key falls to the default setup prompt. The keys dimension and
        // recover share one message.
        return switch (reason) {
            case "fishing" -> russian ? "Рыбачу у выбранного водоёма." : "Fishing at the selected water.";
            case "walking" -> russian ? "Иду на берег." : "Walking to the bank.";
            case "rod_pickup" -> russian ? "Иду за удочкой." : "Collecting a fishing rod.";
            case "repair" -> russian
                    ? "Удочка изношена. Курьер доставит её со склада в кузницу и вернёт после ремонта."
                    : "My fishing rod needs repair. The courier will take it from storage to the forge and return it.";
            case "rod" -> russian
                    ? "Нужна удочка в моей бочке или сундуке рядом с ней."
                    : "I need a fishing rod in my barrel or a nearby chest.";
            case "full" -> russian
                    ? "Склад заполнен. Удочка и улов сохранены у меня."
                    : "Storage is full. My rod and catches are safe.";
            case "returning" -> russian ? "Несу улов и удочку на склад." : "Returning my catches and rod.";
            case "delivered" -> russian ? "Улов доставлен." : "Catch delivered.";
            case "daily_limit" -> russian
                    ? "Дневной улов собран. Продолжу на следующий день."
                    : "My daily catch limit is reached. I will fish again tomorrow.";
            case "cooldown" -> russian
                    ? "Делаю перерыв между уловами. Удочка возвращена на склад."
                    : "Taking a break between catches. My rod is back in storage.";
            case "path" -> russian
                    ? "Нет безопасного прохода к берегу или складу."
                    : "There is no safe path to the bank or storage.";
            case "dimension", "recover" -> russian
                    ? "Не могу вернуть предметы на прежний склад. Забери их через меню рыбака."
                    : "I cannot reach my original storage. Recover the items through my menu.";
            case "hands" -> russian
                    ? "Мои руки заняты другим предметом."
                    : "My hands contain another item.";
            case "legacy" -> russian
                    ? "Сначала нужно вернуть груз от прежней работы."
                    : "My previous job's cargo must be returned first.";
            case "station" -> russian
                    ? "Мне нужна собственная рабочая бочка."
                    : "I need my claimed work barrel.";
            case "ready" -> russian ? "Готов рыбачить." : "Ready to fish.";
            case "paused" -> russian ? "Рыбалка приостановлена." : "Fishing is paused.";
            case "rest" -> russian
                    ? "Отдыхаю или избегаю опасности. Удочка и улов сохранены."
                    : "Resting or avoiding danger. My rod and catches are safe.";
            default -> russian
                    ? "Выбери водоём через меню моей рабочей бочки и запусти рыбалку."
                    : "Select water through my work barrel's menu and start fishing.";
        };
    }

    private static boolean showRod(class_1646 villager) {
        // Refuses when no rod is stored, or when the hand holds something other than this
        // villager's own display copy. Re-running it on an already shown display just equips a
        // fresh copy.
        class_1799 stored = rod(villager);
        class_1799 display = VillagerCargo.readStack(villager, EntityData.get(villager), DISPLAY);
        if (stored.method_7960()) {
            return false;
        }
        if (!villager.method_6047().method_7960()
                && (display.method_7960() || !class_1799.method_7973(villager.method_6047(), display))) {
            return false;
        }
        // DROP is saved only before the first display, so the original slot value is never
        // overwritten by the 0.0F set below.
        if (display.method_7960()) {
            EntityData.get(villager).method_10548(DROP,
                    villager.method_66286().method_66240(class_1304.field_6173));
        }
        class_1799 mirror = stored.method_7972();
        // Mark the held display copy with the villager that shows it.
        putCustomString(mirror, POSE_OWNER, villager.method_5667().toString());
        // The hand receives a copy; the stored TOOL stack itself never leaves EntityData.
        villager.method_5673(class_1304.field_6173, mirror);
        villager.method_5946(class_1304.field_6173, 0.0F);
        VillagerCargo.storeStack(villager, EntityData.get(villager), DISPLAY, mirror);
        return true;
    }

    /**
     * Clears the hand only if it still matches the display copy, so an item placed there by other
     * code stays. It restores the saved DROP value and then forgets both keys.
     */
    private static void hideRod(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        class_1799 display = VillagerCargo.readStack(villager, data, DISPLAY);
        if (!display.method_7960() && class_1799.method_7973(villager.method_6047(), display)) {
            villager.method_5673(class_1304.field_6173, class_1799.field_8037);
        }
        if (data.method_10545(DROP)) {
            villager.method_5946(class_1304.field_6173, data.method_66563(DROP, 0.0F));
        }
        data.method_10551(DISPLAY);
        data.method_10551(DROP);
    }

    /**
     * Custom-data key written onto each display copy, holding the villager's method_5667 string.
     */
    private static final String POSE_OWNER = "SmartVillagersFishingPoseOwner";

    /**
     * Runs at LOWEST priority after every entity tick, keeping leases and effects alive between
     * work steps for villagers that handles accepts.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void living(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof class_1646 villager)
                || !(villager.method_73183() instanceof class_3218 level) || !handles(villager)) {
            return;
        }
        // The handler also stays active for 20 ticks after the last tick call. The default of
        // -2^62 instead of Long.MIN_VALUE keeps the subtraction from overflowing: now minus
        // Long.MIN_VALUE would wrap negative and look recent.
        boolean active = level.method_18456().stream().anyMatch(player -> activeNear(villager, player))
                // Also stay active for a short while after the last work step.
                || level.method_75260() - STEPPED.getOrDefault(villager, -4611686018427387904L) <= 20L;
        // With no nearby player and no recent step, movement is released and the rod hidden until
        // work resumes.
        if (!active) {
            pauseForEmergency(villager);
            return;
        }
        boolean returning = RETURN.equals(EntityData.get(villager).method_68564(PHASE, ""));
        // A RETURN phase may continue while stopped or disabled; any other phase pauses under
        // those conditions.
        if (interrupted(villager) || !level.method_8530()
                || !returning && (!running(villager) || !SmartVillagersConfig.FISHERS_WORK.get())) {
            pauseForEmergency(villager);
            return;
        }
        // maintain is re-applied on each entity tick, so the lease's walk target and path memories
        // are written back on every tick.
        Lease lease = LEASES.get(villager);
        if (lease != null) {
            maintain(level, villager, lease);
        }

        // While casting, draw a float spark and a sagging dust line from the
        // villager to the water, with occasional splashes.
        if (FISH.equals(EntityData.get(villager).method_68564(PHASE, ""))
                && EntityData.get(villager).method_10545(WATER)) {
            class_2338 water = class_2338.method_10092(EntityData.get(villager).method_68080(WATER, 0L));
            if (!fishableWater(level, water) || !showRod(villager)) {
                pauseForEmergency(villager);
                return;
            }
            villager.method_5988().method_20248(
                    water.method_10263() + 0.5D, water.method_10264() + 0.9D, water.method_10260() + 0.5D);
            // Line effects run on every fifth value of field_6012, and splashes on every
            // twentieth.
            if (villager.field_6012 % 5 != 0) {
                return;
            }
            class_243 to = class_243.method_24953(water).method_1031(0.0D, 0.42D, 0.0D);
            class_243 from = villager.method_33571().method_1031(0.0D, -0.35D, 0.0D);
            level.method_65096(new class_2390(0xD9261A, 0.65F), to.field_1352, to.field_1351, to.field_1350,
                    1, 0.015D, 0.015D, 0.015D, 0.0D);
            // Draws 11 points at t = 1/12 through 11/12, each lowered by 0.22·sin(πt). The
            // midpoint at t = 0.5 therefore sags the full 0.22 below the straight line, while the
            // ends sag almost nothing.
            for (int i = 1; i < 12; i++) {
                double t = i / 12.0D;
                class_243 point = from.method_35590(to, t)
                        .method_1031(0.0D, -0.22D * Math.sin(t * Math.PI), 0.0D);
                level.method_65096(new class_2390(0xBFBFB3, 0.25F),
                        point.field_1352, point.field_1351, point.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            if (villager.field_6012 % 20 == 0) {
                level.method_65096(class_2398.field_11244, to.field_1352, to.field_1351, to.field_1350,
                        2, 0.13D, 0.0D, 0.13D, 0.01D);
            }
        }
    }

    /**
     * Navigation subclass used only for path searches. It copies two settings from the villager's
     * own navigation node maker into walker before any search.
     */
    private static final class Probe extends class_1409 {
        final class_3218 server;
        final class_1646 villager;
        final class_14 walker = new class_14();
        final class_13 finder = new class_13(walker, 16_384);

        Probe(class_3218 level, class_1646 entity) {
            super(entity, level);
            server = level;
            villager = entity;
            method_6354(false);
            walker.method_20(villager.method_5942().method_6342().method_24());
            walker.method_15(villager.method_5942().method_6342().method_23());
        }

        class_11 path(class_2338 target) {
            // Search range is the distance plus 8, with a minimum of 16. For example, 30.2 blocks
            // gives 31 + 8 = 39. A target more than 80 blocks away pushes the range past 88 and is
            // refused without searching.
            int range = Math.max(16, (int) Math.ceil(
                    villager.method_73189().method_1022(class_243.method_24955(target))) + 8);
            if (range > 88 || !server.method_22340(target)) {
                return null;
            }
            class_11 path = finder.method_52(new LoadedRegion(server, villager.method_24515()), villager,
                    Set.of(target), range, 0, 1.0F);
            // A path is accepted only when method_21655 holds and its end node is exactly the
            // target.
            return path != null && path.method_21655() && path.method_48().equals(target) ? path : null;
        }
    }

    /**
     * Block view handed to the pathfinder. Positions that fail method_22340 or lie outside the
     * world border read as the default state of class_2246.field_9987. Fluids there read as
     * class_3612.field_15906, and block entities as null.
     */
    private static final class LoadedRegion extends class_1950 {
        final class_3218 server;

        LoadedRegion(class_3218 level, class_2338 center) {
            super(level, center, center);
            server = level;
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            return server.method_22340(pos) && server.method_8621().method_11952(pos)
                    ? server.method_8320(pos) : class_2246.field_9987.method_9564();
        }

        @Override
        public class_3610 method_8316(class_2338 pos) {
            return server.method_22340(pos) ? server.method_8316(pos)
                    : class_3612.field_15906.method_15785();
        }

        @Override
        public class_2586 method_8321(class_2338 pos) {
            return server.method_22340(pos) ? server.method_8321(pos) : null;
        }

        @Override
        public class_1922 method_22338(int x, int z) {
            return server.method_14178().method_21730(x, z);
        }
    }

    /**
     * One movement claim. walk carries the goal and speed for memory, path is the searched route
     * (null for hold), marker is a one-node path at the goal, and direct records whether the last
     * maintain steered straight at the goal.
     */
    private static final class Lease {
        final class_2338 goal;
        final class_11 marker;
        final class_4142 walk;
        final class_11 path;
        final float speed;
        boolean direct;

        Lease(class_2338 pos, class_11 source, float walkSpeed) {
            goal = pos;
            path = source;
            speed = walkSpeed;
            marker = new class_11(List.of(new class_9(pos.method_10263(), pos.method_10264(), pos.method_10260())),
                    pos, true);
            walk = new class_4142(pos, walkSpeed, 0);
        }
    }

    private static boolean walk(class_3218 level, class_1646 villager, class_2338 target,
                                Probe probe, float rawSpeed) {
        float speed = VillageWorkManager.workSpeed(rawSpeed);
        Lease old = LEASES.get(villager);
        // An existing lease with the same goal and speed is kept while its path is null or not yet
        // method_46, so no new search runs each step.
        if (old != null && old.goal.equals(target) && old.speed == speed
                && (old.path == null || !old.path.method_46())) {
            maintain(level, villager, old);
            return true;
        }
        class_11 path = probe.path(target);
        // A failed search returns false and leaves any older lease untouched.
        if (path == null) {
            return false;
        }
        release(villager);
        Lease lease = new Lease(target, path, speed);
        LEASES.put(villager, lease);
        maintain(level, villager, lease);
        return true;
    }

    private static void hold(class_3218 level, class_1646 villager, class_2338 bank) {
        Lease old = LEASES.get(villager);
        // Replaces any lease that is not a zero-speed lease for this bank. Repeated calls at the
        // same bank reuse it.
        if (old == null || old.speed != 0.0F || !old.goal.equals(bank)) {
            release(villager);
            LEASES.put(villager, new Lease(bank, null, 0.0F));
        }
        maintain(level, villager, LEASES.get(villager));
    }

    private static void maintain(class_3218 level, class_1646 villager, Lease lease) {
        // On each maintain call, every class_4112 behavior in the brain gets method_18925 called
        // with the current game time.
        for (class_7893<? super class_1646> behavior : villager.method_18868().method_27074()) {
            if (behavior instanceof class_4112 sink) {
                sink.method_18925(level, villager, level.method_75260());
            }
        }
        villager.method_18868().method_18878(class_4140.field_18445, lease.walk);
        // A zero-speed lease stops navigation and sets the move target to the villager's own
        // position with speed 0.
        if (lease.speed == 0.0F) {
            villager.method_5942().method_6340();
            villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(),
                    villager.method_23321(), 0.0D);
        } else {
            class_243 goal = class_243.method_24955(lease.goal);
            // Within 1.5 blocks (2.25 squared) and less than 1.05 vertically, the villager steers
            // straight to the goal's bottom center. Navigation is stopped only if it is running
            // this lease's path.
            lease.direct = villager.method_5707(goal) < 2.25D
                    && Math.abs(villager.method_23318() - goal.field_1351) < 1.05D;
            if (lease.direct) {
                if (villager.method_5942().method_6345() == lease.path) {
                    villager.method_5942().method_6340();
                }
                villager.method_5962().method_6239(
                        goal.field_1352, goal.field_1351, goal.field_1350, lease.speed);
            } else if (villager.method_5942().method_6345() != lease.path
                    && !lease.path.method_46()) {
                villager.method_5942().method_6334(lease.path, lease.speed);
            }
        }
        // The path memory shows the real path while it is unfinished, and the marker otherwise.
        villager.method_18868().method_18878(
                class_4140.field_18449, lease.path != null && !lease.path.method_46() ? lease.path : lease.marker);
    }

    private static void release(class_1646 villager) {
        Lease lease = LEASES.remove(villager);
        if (lease == null) {
            return;
        }
        // Memories and navigation are cleared only when they still hold this lease's own objects
        // (compared with ==), so targets written by other behaviors are left alone.
        boolean own = villager.method_18868().method_18904(class_4140.field_18445).orElse(null) == lease.walk;
        if (own) {
            villager.method_18868().method_18875(class_4140.field_18445);
        }
        Object path = villager.method_18868().method_18904(class_4140.field_18449).orElse(null);
        if (path == lease.path || path == lease.marker) {
            villager.method_18868().method_18875(class_4140.field_18449);
        }
        if (villager.method_5942().method_6345() == lease.path && lease.path != null) {
            villager.method_5942().method_6340();
            if (own) {
                villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(),
                        villager.method_23321(), 0.0D);
            }
        } else if (own && lease.direct && villager.method_5962().method_6241()) {
            class_243 goal = class_243.method_24955(lease.goal);
            if (Math.abs(villager.method_5962().method_6236() - goal.field_1352) < 0.001D
                    && Math.abs(villager.method_5962().method_6235() - goal.field_1351) < 0.001D
                    && Math.abs(villager.method_5962().method_6237() - goal.field_1350) < 0.001D) {
                villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(),
                        villager.method_23321(), 0.0D);
            }
        }
    }

    /**
     * Parses with registry-aware ops from the villager's level. A parse failure yields
     * class_1799.field_8037 rather than throwing.
     */
    private static class_1799 readStack(class_1646 villager, class_2520 tag) {
        return class_1799.field_24671.parse(
                villager.method_73183().method_30349().method_57093(class_2509.field_11560), tag)
                .result().orElse(class_1799.field_8037);
    }

    /**
     * Encodes with the same registry-aware ops; getOrThrow throws when encoding fails.
     */
    private static class_2520 saveStack(class_1646 villager, class_1799 stack) {
        return class_1799.field_24671.encodeStart(
                villager.method_73183().method_30349().method_57093(class_2509.field_11560), stack)
                .getOrThrow();
    }

    /**
     * Reads the class_9334.field_49628 component, defaulting to class_9279.field_49302, and
     * converts it with method_57461.
     */
    private static class_2487 customTag(class_1799 stack) {
        return stack.method_58695(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    /**
     * The edited tag is always set back as a new component, so the change is stored whether or not
     * customTag returned a separate tag.
     */
    private static void putCustomString(class_1799 stack, String key, String value) {
        class_2487 tag = customTag(stack);
        tag.method_10582(key, value);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
    }
}
