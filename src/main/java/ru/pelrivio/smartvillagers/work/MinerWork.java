/*
 * Runs a miner villager's work cycle on every call to tick. The miner fetches a pickaxe from
 * storage near its station, mines exposed ores, cuts a staircase and tunnel one cell at a time,
 * and carries its cargo back to storage. The current job is a task string kept in the villager's
 * entity data. NEXT_ACTION holds the first game tick at which new planning may start. Three weak
 * maps keyed by villager hold short-lived state: cached route cells, a held digging pose and an
 * advance lease that writes brain memories. releasePose and releaseAdvance must run whenever a
 * task ends. Block place and break listeners keep a per-level saved set of player-placed natural
 * blocks that mayMine refuses to dig.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_2338;

import ru.pelrivio.smartvillagers.MinerProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.BlockEvent;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;

/**
 * All working methods are static. register creates the single instance only so the instance
 * listener methods can be attached to the event bus.
 */
public final class MinerWork {
    /**
     * Keys into the villager's persistent entity data. TASK and TARGET are read directly here but
     * are changed only through work.setTask and work.clearTask. NEXT_ACTION is written by pause
     * and compared against the level's game time in tick.
     */
    static final String TASK = "SmartVillagersTask";
    static final String TARGET = "SmartVillagersTarget";
    static final String NEXT_ACTION = "SmartVillagersNextSearch";
    static final String TOOL = "SmartVillagersMinerTool";
    static final String CARGO = "SmartVillagersMinerCargo";
    static final String STATION = "SmartVillagersMinerStation";
    static final String DIMENSION = "SmartVillagersMinerDimension";
    static final String ENTRANCE = "SmartVillagersMinerEntrance";
    static final String DIRECTION = "SmartVillagersMinerDirection";
    static final String LENGTH = "SmartVillagersMinerLength";
    static final String DEPTH = "SmartVillagersMinerDepth";
    static final String TUNNEL = "SmartVillagersMinerTunnelLength";
    static final String WORK_POS = "SmartVillagersMinerWorkPos";
    static final String STARTED = "SmartVillagersMinerDigStarted";
    static final String REASON = "SmartVillagersMinerNeed";
    static final String SOURCE = "SmartVillagersMinerToolSource";
    /**
     * BLOCKED stores one packed ore position and BLOCKED_UNTIL stores the tick until which findOre
     * skips it. Both are set only when a non-extension dig stalls. EXTENSION marks a dig that
     * belongs to the tunnel rather than to an ore.
     */
    private static final String SLOT = "SmartVillagersMinerToolSlot";
    private static final String BLOCKED = "SmartVillagersMinerBlocked";
    private static final String BLOCKED_UNTIL = "SmartVillagersMinerBlockedUntil";
    private static final String EXTENSION = "SmartVillagersMinerExtension";
    /**
     * Task values. hasPending treats any TASK beginning with "miner_" as unfinished work, so every
     * value here keeps that prefix.
     */
    static final String PICKUP = "miner_pickup";
    static final String DIG = "miner_dig";
    static final String RETURN = "miner_return";
    static final String ADVANCE = "miner_advance";
    static final String CONTROLLER_HOME = "miner_home";
    /**
     * Cargo is kept as at most this many stacks, under the keys slot0 to slot7 of the CARGO
     * compound. pack refuses drops that would need a ninth stack.
     */
    private static final int CARGO_SLOTS = 8;
    /**
     * Reach in blocks from a stand or the villager to a block's centre, always compared squared
     * (about 9.61).
     */
    private static final double REACH = 3.1;
    private static final int BRANCHES = 6;
    /**
     * ROUTES holds the completed route cells per villager. Weak keys let an entry go once its
     * villager object is gone. None of the three maps is saved, so after a reload the route is
     * rebuilt and any pose or lease starts fresh.
     */
    private static final Map<net.minecraft.class_1646, MineRoute> ROUTES = new WeakHashMap<>();
    private static final Map<net.minecraft.class_1646, WorkPose> POSES = new WeakHashMap<>();
    private static final Map<net.minecraft.class_1646, AdvanceLease> ADVANCING = new WeakHashMap<>();

    private MinerWork() {
    }

    /**
     * Both block listeners run at the lowest priority and ignore cancelled events, so the
     * protection set changes only for placements and breaks that still stand after other
     * listeners. The tick listener uses the default registration.
     */
    public static void register() {
        var work = new MinerWork();
        Events.EVENT_BUS.addListener(EventPriority.LOWEST, (BlockEvent.EntityPlaceEvent event) -> {
            if (!event.isCanceled()) work.onPlaced(event);
        });
        Events.EVENT_BUS.addListener(EventPriority.LOWEST, (BlockEvent.BreakEvent event) -> {
            if (!event.isCanceled()) work.onBroken(event);
        });
        Events.EVENT_BUS.addListener(work::onLivingTick);
    }

    /**
     * Villagers that lost the miner profession still count while they hold a miner tool, cargo or
     * a miner task, so tick can walk them back to storage.
     */
    public static boolean handles(net.minecraft.class_1646 villager) {
        return MinerProfession.isMiner(villager) || hasPending(villager);
    }

    static boolean hasPending(net.minecraft.class_1646 villager) {
        // Any one of the three is enough. An empty tool, empty cargo and a task without the
        // "miner_" prefix together mean nothing is pending.
        return !tool(villager).method_7960()
                || !cargo(villager).isEmpty()
                || EntityData.get(villager).method_68564(TASK, "").startsWith("miner_");
    }

    /**
     * Picks the mine site: first the stored STATION, if the stored DIMENSION matches the player's,
     * otherwise the assigned job memory in the player's dimension. The player counts as near when
     * within 56 blocks horizontally and 24 vertically. For example, a horizontal offset of 40 and
     * 10 gives 1700, which is within 3136.
     */
    static boolean activeNear(net.minecraft.class_1646 villager, net.minecraft.class_3222 player) {
        var data = EntityData.get(villager);
        var assigned = villager.method_18868().method_18904(net.minecraft.class_4140.field_18439);
        var site = data.method_10545(STATION)
                && data.method_68564(DIMENSION, "").equals(player.method_51469().method_27983().method_29177().toString())
                ? class_2338.method_10092(data.method_68080(STATION, 0L))
                : assigned.filter(job -> job.comp_2207().equals(player.method_51469().method_27983()))
                .map(net.minecraft.class_4208::comp_2208).orElse(null);
        // Returns false when no station is stored for this dimension and no job memory is in it.
        if (site == null) return false;
        double dx = player.method_23317() - site.method_10263();
        double dz = player.method_23321() - site.method_10260();
        return dx * dx + dz * dz <= 56.0 * 56.0 && Math.abs(player.method_23318() - site.method_10264()) <= 24.0;
    }

    /**
     * The tool lives in entity data, not in a real inventory, so it is saved with the villager.
     */
    static net.minecraft.class_1799 tool(net.minecraft.class_1646 villager) {
        return VillagerCargo.readStack(villager, EntityData.get(villager), TOOL);
    }

    static void storeTool(net.minecraft.class_1646 villager, net.minecraft.class_1799 tool) {
        VillagerCargo.storeStack(villager, EntityData.get(villager), TOOL, tool);
    }

    /**
     * Empty slots are skipped, so list positions need not match slot keys. storeCargo compacts
     * them again on the next write.
     */
    static List<net.minecraft.class_1799> cargo(net.minecraft.class_1646 villager) {
        var root = EntityData.get(villager).method_68568(CARGO);
        var stacks = new ArrayList<net.minecraft.class_1799>();
        for (int index = 0; index < CARGO_SLOTS; index++) {
            var stack = VillagerCargo.readStack(villager, root, "slot" + index);
            if (!stack.method_7960()) stacks.add(stack);
        }
        return stacks;
    }

    /**
     * Always writes a fresh compound, so the stacks are renumbered from slot0 in list order. Empty
     * stacks and any stack past the eighth are not stored.
     */
    static void storeCargo(net.minecraft.class_1646 villager, List<net.minecraft.class_1799> stacks) {
        var root = new net.minecraft.class_2487();
        int index = 0;
        for (var stack : stacks) {
            if (!stack.method_7960() && index < CARGO_SLOTS)
                VillagerCargo.storeStack(villager, root, "slot" + index++, stack);
        }
        // With nothing stored the CARGO key is removed, so hasPending and cargo see no cargo at
        // all rather than an empty compound.
        if (index == 0) EntityData.get(villager).method_10551(CARGO);
        else EntityData.get(villager).method_10566(CARGO, root);
    }

    /**
     * Ends transient movement state, then hands back every carried cargo stack plus the tool and
     * clears both from the data. Stacks in VillagerCargo.get are not included or cleared here. The
     * caller decides what to do with the returned list.
     */
    static List<net.minecraft.class_1799> collectDrops(net.minecraft.class_1646 villager) {
        releaseAdvance(villager);
        releasePose(villager);
        var drops = cargo(villager);
        var tool = tool(villager);
        if (!tool.method_7960()) drops.add(tool);
        storeCargo(villager, List.of());
        storeTool(villager, net.minecraft.class_1799.field_8037);
        return drops;
    }

    /**
     * Uses the assigned job memory only when it is in this level's dimension and the block at its
     * position is still MinerProfession.STATION. A moved or broken station yields empty.
     */
    private static Optional<class_2338> station(net.minecraft.class_3218 level, net.minecraft.class_1646 villager) {
        return villager.method_18868().method_18904(net.minecraft.class_4140.field_18439)
                .filter(job -> job.comp_2207().equals(level.method_27983()))
                .map(net.minecraft.class_4208::comp_2208).filter(pos ->
                        level.method_22340(pos)
                                && level.method_8320(pos).method_27852(MinerProfession.STATION.get()));
    }

    /**
     * Drops the pose and lease and restarts the dig timer, but keeps the task, target, tool and
     * cargo, so the work resumes once the interruption ends.
     */
    static void pauseForEmergency(net.minecraft.class_1646 villager) {
        releaseAdvance(villager);
        releasePose(villager);
        EntityData.get(villager).method_10551(STARTED);
    }

    /**
     * Called once per work tick for a handled villager. Interruptions come first, then controller
     * plans, then the NEXT_ACTION cooldown. After that it either continues the stored task or
     * plans a new one in a fixed order: pickaxe, nearby ore, entrance, then the next tunnel cell.
     * Whenever the villager may not work or its load is full, it returns supplies instead.
     */
    public static void tick(
            net.minecraft.class_3218 level,
            net.minecraft.class_1646 villager,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        if (interrupted(villager)) {
            pauseForEmergency(villager);
            return;
        }
        var data = EntityData.get(villager);
        // A lease is meant only for ADVANCE and a pose only for a dig whose timer has started.
        // Anything left over from another task is released here before planning.
        if (!movementTask(villager)) releaseAdvance(villager);
        if (!DIG.equals(data.method_68564(TASK, "")) || !data.method_10545(STARTED)) releasePose(villager);
        var station = station(level, villager);
        // True when a station exists and agrees with any stored STATION and DIMENSION. With
        // nothing stored yet, as on first contact, any valid station counts as the same site.
        boolean sameSite = station.isPresent()
                && (!data.method_10545(STATION)
                || station.get().method_10063() == data.method_68080(STATION, 0L))
                && (!data.method_10545(DIMENSION)
                || data.method_68564(DIMENSION, "").equals(level.method_27983().method_29177().toString()));
        // Every condition must hold for new work to start. When allowed is false the villager only
        // returns what it carries.
        boolean allowed = MinerProfession.isMiner(villager)
                && SmartVillagersConfig.MINERS_WORK.get()
                && level.method_8530()
                && !villager.method_6113()
                && ru.pelrivio.smartvillagers.platform.PlatformHooks.getMobGriefingEvent(level, villager)
                && station.isPresent()
                && sameSite;
        // Records the site on first contact. sameSite was computed before this write, so the
        // freshly stored values match it.
        if (station.isPresent() && !data.method_10545(STATION)) {
            data.method_10544(STATION, station.get().method_10063());
            data.method_10582(DIMENSION, level.method_27983().method_29177().toString());
        }
        // Controller plans are checked before the cooldown, so a pause or reconfiguration takes
        // effect even during a NEXT_ACTION wait.
        if (sameSite && MinerProfession.isMiner(villager) && station.isPresent()
                && controlPlan(level, villager, station.get(), work)) return;
        if (level.method_75260() < data.method_68080(NEXT_ACTION, 0L)) return;

        var cargo = cargo(villager);
        var task = data.method_68564(TASK, "");
        int used = cargo.stream().mapToInt(net.minecraft.class_1799::method_7947).sum();
        // Despite the name, this also covers work not being allowed and a RETURN already in
        // progress. Besides eight stacks, a total item count at or above MAX_CARGO counts as full;
        // three stacks of 64 make 192, for example. Anything left in VillagerCargo.get also forces
        // a return first.
        boolean inventoryFull = !allowed || RETURN.equals(task)
                || cargo.size() >= CARGO_SLOTS
                || used >= SmartVillagersConfig.MAX_CARGO.get()
                || !VillagerCargo.get(villager).method_7960();

        if (!inventoryFull) {
            // station.get() is present here because allowed requires station.isPresent().
            var siteValue = station.get();
            // A stalled miner task is abandoned, except for a dig whose timer is already running.
            // During such a dig the villager stands still on purpose.
            if (!task.isEmpty() && task.startsWith("miner_")
                    && (!DIG.equals(task) || !data.method_10545(STARTED))
                    && work.taskHasStalled(level, villager, data)) {
                // Only ore digs are blacklisted, for 600 ticks. A tunnel cell must be dug
                // eventually, so blacklisting it would block the whole mine.
                if (DIG.equals(task) && !data.method_68566(EXTENSION, false)) {
                    data.method_10544(BLOCKED, data.method_68080(TARGET, 0L));
                    data.method_10544(BLOCKED_UNTIL, level.method_75260() + 600L);
                }
                data.method_10551(STARTED);
                releaseAdvance(villager);
                work.clearTask(villager);
                reason(villager, "path");
                pause(level, villager, 60);
                return;
            }
            if (PICKUP.equals(task)) {
                pickUp(level, villager, work);
                return;
            }
            if (DIG.equals(task)) {
                dig(level, villager, work);
                return;
            }
            if (ADVANCE.equals(task)) {
                advance(level, villager, work);
                return;
            }

            // Reaching here means no known task continues, so any other value, CONTROLLER_HOME
            // included, is cleared before planning.
            work.clearTask(villager);
            if (tool(villager).method_7960()) {
                var supply = findTool(level, villager, siteValue, work);
                if (supply.isEmpty()) {
                    reason(villager, "pickaxe");
                    pause(level, villager, 80);
                    return;
                }
                // SOURCE and SLOT let pickUp check the exact slot later and let returnSupplies try
                // that store first.
                data.method_10544(SOURCE, supply.get().pos().method_10063());
                data.method_10569(SLOT, supply.get().slot());
                work.setTask(villager, PICKUP, supply.get().pos());
                approach(level, villager, supply.get().pos(), work);
                return;
            }

            // Exposed ores within reach come before tunnel work. A failed assignDig falls through
            // to tunnel planning.
            var ore = findOre(level, villager, work);
            if (ore.isPresent() && assignDig(level, villager, ore.get(), false, work)) return;

            // The entrance is chosen once and kept in ENTRANCE. Later ticks reuse it until
            // clearMine or controlPlan removes the mine keys.
            if (!data.method_10545(ENTRANCE) && !chooseEntrance(level, villager, siteValue, work)) {
                reason(villager, "entrance");
                pause(level, villager, 80);
                return;
            }
            int length = mineLimit(villager);
            // LENGTH counts completed cells. Reaching mineLimit ends tunnel work, and the villager
            // unloads.
            if (data.method_68083(LENGTH, 0) >= length) {
                reason(villager, "complete");
                returnSupplies(level, villager, work);
                pause(level, villager, 100);
                return;
            }
            var next = nextStep(villager);
            if (!validStep(level, next)) {
                reason(villager, "obstacle");
                returnSupplies(level, villager, work);
                pause(level, villager, 80);
                return;
            }
            // Checks the three-block-high column of the next cell from the top down. The first
            // solid cell found is dug before anything below it. The villager advances only when
            // all three cells pass passable.
            for (int y = 2; y >= 0; y--) {
                var pos = next.method_10086(y);
                if (!passable(level, pos)) {
                    // This can apply only at y = 0, where the cell is the next step itself and the
                    // villager stands on it.
                    if (leaveUnfinishedStep(level, villager, pos, work)) return;
                    // A solid cell that may not be mined blocks the tunnel for good. The villager
                    // unloads and reports "obstacle".
                    if (!mayMine(level, villager, pos)) {
                        reason(villager, "obstacle");
                        returnSupplies(level, villager, work);
                        pause(level, villager, 80);
                        return;
                    }
                    if (assignDig(level, villager, pos, true, work)) return;
                    reason(villager, "path");
                    pause(level, villager, 60);
                    return;
                }
            }
            // All three cells are open, so the villager walks into the next cell at once rather
            // than waiting for the next tick.
            work.setTask(villager, ADVANCE, next);
            reason(villager, "expanding");
            advance(level, villager, work);
            return;
        }

        returnSupplies(level, villager, work);
        // Once work is disallowed and nothing is carried, the task is dropped. A station that
        // differs from the stored site wipes the old mine, so the new site starts from scratch.
        if (!allowed && tool(villager).method_7960()
                && cargo(villager).isEmpty()
                && VillagerCargo.get(villager).method_7960()) {
            work.clearTask(villager);
            if (!sameSite && station.isPresent()) clearMine(villager);
            reason(villager, station.isEmpty() ? "station" : "rest");
            pause(level, villager, 60);
        }
    }

    /**
     * Moves the villager into the next tunnel cell stored as TARGET. Arrival is counted only when
     * it is grounded, within 0.05 in height and within 0.4 blocks. A target that no longer equals
     * nextStep means LENGTH changed meanwhile, and the task is dropped.
     */
    private static void advance(
            net.minecraft.class_3218 level,
            net.minecraft.class_1646 villager,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var data = EntityData.get(villager);
        var target = class_2338.method_10092(data.method_68080(TARGET, 0L));
        if (!target.equals(nextStep(villager))) {
            releaseAdvance(villager);
            work.clearTask(villager);
            return;
        }
        if (!validStep(level, target) || !safeStand(level, target)) {
            reason(villager, "obstacle");
            returnSupplies(level, villager, work);
            return;
        }
        // The tight tolerances keep LENGTH from counting a cell the villager is still falling into
        // or passing over.
        if (villager.method_24828()
                && Math.abs(villager.method_23318() - target.method_10264()) < 0.05
                && at(villager, target, 0.4D)) {
            releaseAdvance(villager);
            work.clearTask(villager);
            // Protecting the floor under the new cell means mayMine, for this and any other miner,
            // will never dig out the walkway.
            protect(level, target.method_10074());
            data.method_10569(LENGTH, data.method_68083(LENGTH, 0) + 1);
            reason(villager, "expanding");
            return;
        }
        var lease = ADVANCING.get(villager);
        // While airborne with a lease, the existing goal is kept and reasserted instead of
        // starting a new path mid-jump.
        if (lease != null && !villager.method_24828()) {
            claimAdvance(villager, lease.goal());
            refreshAdvance(level, villager);
            return;
        }
        // A direct step within 1.5 blocks, or a probe path that reaches the target, is walked
        // straight away. Otherwise the villager falls back to moving along already-dug cells.
        if (shortStep(villager, target, 1.5D) || reachableStep(level, villager, target).isPresent()) {
            walk(villager, target);
            return;
        }
        if (followMineRoute(level, villager, target)) return;
        releaseAdvance(villager);
        work.clearTask(villager);
        reason(villager, "path");
        pause(level, villager, 60);
    }

    /**
     * Returns true when a controller plan takes over this tick. Nothing happens without a plan, or
     * when the plan is not paused and the layout still matches. Otherwise current work and
     * movement stop. An empty-handed villager then reconfigures, which may take several ticks of
     * walking home, or stays paused. A villager that carries anything first returns it to storage.
     */
    private static boolean controlPlan(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 site, ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var plan = MiningPlans.get(level).plan(site);
        if (plan == null) return false;
        boolean reconfigure = !MiningLayout.matches(villager, plan);
        if (!plan.paused() && !reconfigure) return false;

        var data = EntityData.get(villager);
        releasePose(villager);
        data.method_10551(STARTED);
        var task = data.method_68564(TASK, "");
        if (DIG.equals(task) || PICKUP.equals(task) || ADVANCE.equals(task)) {
            releaseAdvance(villager);
            work.clearTask(villager);
            // Clears the navigation path and aims the move control at the villager's own position
            // with speed 0, so it stops where it is.
            villager.method_5942().method_6340();
            villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(), villager.method_23321(), 0.0D);
        }
        if (tool(villager).method_7960() && cargo(villager).isEmpty() && VillagerCargo.get(villager).method_7960()) {
            if (reconfigure) {
                // Reconfiguring waits until the villager stands near its station, so the new
                // layout starts from the site and not from deep in the old tunnel.
                if (!returnToControllerHome(level, villager, site, work)) {
                    reason(villager, "reconfiguring");
                    return true;
                }
                ROUTES.remove(villager);
                // Progress, dig and pickup keys are cleared so the new layout starts at length
                // zero. ENTRANCE, DIRECTION, DEPTH and TUNNEL are left for MiningLayout.apply.
                for (var key : List.of(LENGTH, WORK_POS, STARTED, EXTENSION, BLOCKED, BLOCKED_UNTIL, SOURCE, SLOT))
                    data.method_10551(key);
                work.clearTask(villager);
                MiningLayout.apply(level, villager, plan);
                // Removing NEXT_ACTION lets the next tick plan immediately under the new layout.
                data.method_10551(NEXT_ACTION);
            }
            if (plan.paused()) {
                releaseAdvance(villager);
                work.clearTask(villager);
                reason(villager, "paused");
                return true;
            }
            return false;
        }

        returnSupplies(level, villager, work);
        // Keeps a "storage" reason that returnSupplies may have just set, so the villager reports
        // that storage is missing rather than a generic pause.
        if (!data.method_68564(REASON, "").equals("storage"))
            reason(villager, reconfigure ? "reconfiguring" : "paused");
        return true;
    }

    /**
     * Returns true once the villager stands safely within 8 blocks of the site centre (64
     * squared). Otherwise it sets CONTROLLER_HOME, heads for a stand next to the site, or follows
     * the dug route toward it, and returns false.
     */
    private static boolean returnToControllerHome(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 site, ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        if (safeStand(level, villager.method_24515())
                && villager.method_5707(net.minecraft.class_243.method_24953(site)) <= 64.0D) {
            releaseAdvance(villager);
            return true;
        }
        work.setTask(villager, CONTROLLER_HOME, site);
        var stand = storageStand(level, villager, site, work, probeNavigation(level, villager));
        if (stand.isPresent()) walk(villager, stand.get());
        else followMineRoute(level, villager, site);
        return false;
    }

    /**
     * Uncontrolled mines are the stair run plus the main tunnel plus six branches, which matches
     * positionAt. Depth 8 and tunnel 10 give 16 + 70 = 86 cells. DEPTH and TUNNEL are read
     * unclamped here, while positionAt clamps them to 1..32 and 1..64.
     */
    static int mineLimit(net.minecraft.class_1646 villager) {
        var data = EntityData.get(villager);
        return MiningLayout.controlled(villager) ? MiningLayout.steps(villager)
                : data.method_68083(DEPTH, 0) * 2 + data.method_68083(TUNNEL, 0) * 7;
    }

    /**
     * LENGTH counts finished cells, so the cell to work on has index LENGTH + 1. Index 0 is the
     * entrance itself.
     */
    static class_2338 nextStep(net.minecraft.class_1646 villager) {
        return positionAt(villager, EntityData.get(villager).method_68083(LENGTH, 0) + 1);
    }

    // Stairs down from the entrance, the main tunnel, then side branches alternating left and right.
    static class_2338 positionAt(net.minecraft.class_1646 villager, int index) {
        // Depth and branch length are clamped, so a missing DEPTH or TUNNEL (read as 0) behaves as
        // 1.
        if (MiningLayout.controlled(villager)) return MiningLayout.positionAt(villager, index);
        var data = EntityData.get(villager);
        var entrance = class_2338.method_10092(data.method_68080(ENTRANCE, 0L));
        var direction = net.minecraft.class_2350.method_10139(data.method_68083(DIRECTION, 0));
        int depth = Math.max(1, Math.min(32, data.method_68083(DEPTH, 0)));
        int branchLength = Math.max(1, Math.min(64, data.method_68083(TUNNEL, 0)));
        int mainLength = depth * 2 + branchLength;
        if (index <= 0) return entrance;
        // Along the main run each index moves one cell forward and drops by index / 2, up to
        // depth. Indices 1, 2, 3 and 4 drop 0, 1, 1 and 2, so the stairs go down one block every
        // two cells, then run flat.
        if (index <= mainLength) return entrance.method_10079(direction, index).method_10087(Math.min(index / 2, depth));
        // Branch cells count from zero past the main run. With depth 3 and tunnel 10, mainLength
        // is 16, so index 17 gives offset 0, branch 0 and along 1.
        int offset = index - mainLength - 1;
        int branch = offset / branchLength;
        int along = offset % branchLength + 1;
        var junction = entrance.method_10079(direction, depth * 2).method_10087(depth);
        var side = branch % 2 == 0 ? direction.method_10170() : direction.method_10160();
        // Branches leave the main tunnel in pairs, at 4, 8, 12 and so on cells past the foot of
        // the stairs, capped at the branch length. Even branch numbers turn to one side and odd
        // numbers to the other, so pairs sit opposite each other.
        int spacing = Math.min(branchLength, 4 * (branch / 2 + 1));
        return junction.method_10079(direction, spacing).method_10079(side, along);
    }

    /**
     * Cache key for completedRoute. The cells are reused only while every one of these values
     * matches the villager's current data.
     */
    private record MineRoute(
            long entrance, int direction, int depth, int tunnel, int width, int length,
            List<class_2338> cells) {
    }

    /**
     * Lists the cells from the entrance through the last completed index, which are the parts of
     * the mine the villager has already opened. The list is empty when no entrance exists or the
     * villager is in a different dimension from the stored one.
     */
    private static List<class_2338> completedRoute(net.minecraft.class_1646 villager) {
        var data = EntityData.get(villager);
        if (!data.method_10545(ENTRANCE)
                || !data.method_68564(DIMENSION, "").equals(villager.method_73183().method_27983().method_29177().toString()))
            return List.of();
        long entrance = data.method_68080(ENTRANCE, 0L);
        int direction = data.method_68083(DIRECTION, 0);
        int depth = Math.max(1, Math.min(32, data.method_68083(DEPTH, 0)));
        int tunnel = Math.max(1, Math.min(64, data.method_68083(TUNNEL, 0)));
        int width = MiningLayout.width(villager);
        // Length is clamped into 0..mineLimit, so the cached list always has length + 1 cells.
        int length = Math.max(0, Math.min(mineLimit(villager), data.method_68083(LENGTH, 0)));
        var cached = ROUTES.get(villager);
        if (cached != null && cached.entrance() == entrance && cached.direction() == direction
                && cached.depth() == depth && cached.tunnel() == tunnel
                && cached.width() == width && cached.length() == length) return cached.cells();

        var cells = new ArrayList<class_2338>();
        for (int index = 0; index <= length; index++) cells.add(positionAt(villager, index));
        var immutable = List.copyOf(cells);
        ROUTES.put(villager, new MineRoute(entrance, direction, depth, tunnel, width, length, immutable));
        return immutable;
    }

    /**
     * Moves the villager along opened mine cells toward target when ordinary pathfinding fails. It
     * searches breadth-first over route cells that are still safe stands, starting from a nearby
     * cell it can already reach. It walks toward the route cell closest to the target. Returns
     * true only when it issued a move.
     */
    static boolean followMineRoute(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager, class_2338 target
    ) {
        var completed = completedRoute(villager);
        if (completed.isEmpty()) return false;

        var reachable = new HashSet<class_2338>();
        for (var pos : completed) if (safeStand(level, pos)) reachable.add(pos);
        if (reachable.isEmpty()) return false;

        var probe = probeNavigation(level, villager);
        var entrances = new ArrayList<>(reachable);
        entrances.sort(java.util.Comparator.comparingDouble(villager.method_24515()::method_10262));
        // When the villager is not on a safe stand, for example mid-stair or in a hole, it first
        // steps onto one of the eight nearest route cells within 1.5 blocks.
        if (!safeStand(level, villager.method_24515())) {
            for (int index = 0; index < Math.min(8, entrances.size()); index++) {
                var pos = entrances.get(index);
                if (shortStep(villager, pos, 1.5D)) {
                    walk(villager, pos);
                    return true;
                }
            }
        }

        class_2338 source = null;
        for (int index = 0; index < Math.min(8, entrances.size()); index++) {
            var pos = entrances.get(index);
            // Candidates are sorted by distance, so the first one beyond 12 blocks (144 squared)
            // ends the search.
            if (villager.method_24515().method_10262(pos) > 144.0D) break;
            if (at(villager, pos, 0.85D)) {
                source = pos;
                break;
            }
            var path = probe.method_6348(pos, 0);
            if (path != null && path.method_21655()) {
                source = pos;
                break;
            }
        }
        if (source == null) return false;

        var previous = new HashMap<class_2338, class_2338>();
        var queue = new ArrayDeque<class_2338>();
        previous.put(source, source);
        queue.add(source);
        class_2338 closest = source;
        while (!queue.isEmpty()) {
            var pos = queue.removeFirst();
            if (pos.method_10262(target) < closest.method_10262(target)) closest = pos;
            // Neighbours are taken one step sideways and up to one block up or down, which follows
            // the stair cells as well as the flat tunnel.
            for (var direction : net.minecraft.class_2350.class_2353.field_11062) {
                for (int y = -1; y <= 1; y++) {
                    var next = pos.method_10093(direction).method_10069(0, y, 0);
                    if (reachable.contains(next) && !previous.containsKey(next)) {
                        previous.put(next, pos);
                        queue.addLast(next);
                    }
                }
            }
        }
        // The route offers nothing closer than the start cell. The villager walks there if not
        // already at it; standing on it already counts as failure.
        if (closest.equals(source)) {
            if (!at(villager, source, 0.85D)) {
                walk(villager, source);
                return true;
            }
            return false;
        }

        var route = new ArrayList<class_2338>();
        var cursor = closest;
        while (!cursor.equals(source)) {
            route.add(cursor);
            cursor = previous.get(cursor);
        }
        java.util.Collections.reverse(route);
        // Tries the farthest of the first eight waypoints that a probe path can reach, so the
        // villager skips as far ahead as possible without a long search.
        for (int index = Math.min(7, route.size() - 1); index >= 0; index--) {
            var waypoint = route.get(index);
            var path = probe.method_6348(waypoint, 0);
            if (path != null && path.method_21655()) {
                walk(villager, waypoint);
                return true;
            }
        }
        var adjacent = route.get(0);
        if (shortStep(villager, adjacent, 1.5D)) {
            walk(villager, adjacent);
            return true;
        }
        return false;
    }

    /**
     * Tries each direction of the set in turn and keeps the first that works. The entrance is 3
     * blocks from the site, must be a safe stand the villager can reach, and the first step beyond
     * it must pass validStep. Each cell of its 3-high column must be open or mineable. Depth and
     * length are then reset for the new mine.
     */
    private static boolean chooseEntrance(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 site, ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var data = EntityData.get(villager);
        for (var direction : net.minecraft.class_2350.class_2353.field_11062) {
            var entrance = site.method_10079(direction, 3);
            if (!safeStand(level, entrance)
                    || reachableStep(level, villager, entrance).isEmpty()) continue;
            var first = entrance.method_10093(direction);
            if (!validStep(level, first)) continue;
            boolean natural = true;
            for (int y = 0; y < 3; y++) {
                if (!passable(level, first.method_10086(y)) && !mayMine(level, villager, first.method_10086(y))) natural = false;
            }
            if (!natural) continue;
            data.method_10544(ENTRANCE, entrance.method_10063());
            data.method_10569(DIRECTION, direction.method_10161());
            int desiredDepth = MiningLayout.controlled(villager)
                    ? data.method_68083("SmartVillagersMineRequestedDepth", 0)
                    : SmartVillagersConfig.MINER_DEPTH.get();
            // Depth is capped to keep the stairs above the level's lowest y with 3 blocks to
            // spare. An entrance at y 64 with a minimum of -64 allows up to 125, while an entrance
            // at y -60 allows only 1. A requested depth of 0 is stored as 0, and positionAt later
            // treats it as 1.
            data.method_10569(DEPTH, Math.min(desiredDepth,
                    Math.max(1, entrance.method_10264() - level.method_31607() - 3)));
            // Controlled mines get their tunnel length from the layout, so TUNNEL is written only
            // for uncontrolled mines.
            if (!MiningLayout.controlled(villager))
                data.method_10569(TUNNEL, SmartVillagersConfig.MINER_TUNNEL_LENGTH.get());
            data.method_10569(LENGTH, 0);
            // Protects the block under the entrance so no miner digs out the mine's doorway.
            protect(level, entrance.method_10074());
            return true;
        }
        return false;
    }

    /**
     * Forgets the whole mine site, stored keys and layout alike, so the next station seen is
     * treated as new. EXTENSION, BLOCKED, BLOCKED_UNTIL and WORK_POS are not removed here.
     */
    private static void clearMine(net.minecraft.class_1646 villager) {
        releaseAdvance(villager);
        releasePose(villager);
        ROUTES.remove(villager);
        var data = EntityData.get(villager);
        for (var key : List.of(STATION, DIMENSION, ENTRANCE, DIRECTION, LENGTH, DEPTH,
                TUNNEL, SOURCE, SLOT, STARTED)) data.method_10551(key);
        MiningLayout.clear(villager);
    }

    /**
     * A cell counts as passable only when its position check holds, its state passes method_26215
     * and its method_26227 state passes method_15769.
     */
    private static boolean passable(net.minecraft.class_3218 level, class_2338 pos) {
        return level.method_22340(pos)
                && level.method_8320(pos).method_26215()
                && level.method_8320(pos).method_26227().method_15769();
    }

    /**
     * A stand needs two passable cells, for the feet and head, over a floor that passes
     * method_26206 for field_11036 and the same method_15769 test.
     */
    private static boolean safeStand(net.minecraft.class_3218 level, class_2338 pos) {
        return passable(level, pos) && passable(level, pos.method_10084())
                && level.method_22340(pos.method_10074())
                && level.method_8320(pos.method_10074())
                .method_26206(level, pos.method_10074(), net.minecraft.class_2350.field_11036)
                && level.method_8320(pos.method_10074()).method_26227().method_15769();
    }

    /**
     * A tunnel cell is valid only when it stays 2 blocks above method_31607 and 4 below
     * method_31600, and every position check holds. Its floor must pass the support and
     * method_15769 tests. Each of the three body cells, and all their neighbours, must pass
     * method_15769 as well. The block above the head must not be a class_2346.
     */
    private static boolean validStep(net.minecraft.class_3218 level, class_2338 pos) {
        if (pos.method_10264() <= level.method_31607() + 1 || pos.method_10264() + 3 >= level.method_31600()
                || !level.method_8621().method_11952(pos) || !level.method_22340(pos)
                || !level.method_22340(pos.method_10086(3)) || !level.method_22340(pos.method_10074()))
            return false;
        var floor = level.method_8320(pos.method_10074());
        if (!floor.method_26206(level, pos.method_10074(), net.minecraft.class_2350.field_11036)
                || !floor.method_26227().method_15769()) return false;
        for (int y = 0; y < 3; y++) {
            var current = pos.method_10086(y);
            if (!level.method_8320(current).method_26227().method_15769()) return false;
            for (var direction : net.minecraft.class_2350.values()) {
                var side = current.method_10093(direction);
                if (!level.method_22340(side) || !level.method_8320(side).method_26227().method_15769()) return false;
            }
        }
        return !(level.method_8320(pos.method_10086(3)).method_26204() instanceof net.minecraft.class_2346);
    }

    /**
     * Returns the target only when it is a safe stand and the villager is already within 0.85 of
     * it, or a probe path passes method_21655. The villager's own navigation is left untouched.
     */
    private static Optional<class_2338> reachableStep(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager, class_2338 target
    ) {
        if (!safeStand(level, target)) return Optional.empty();
        if (at(villager, target, 0.85D)) return Optional.of(target);
        var path = probeNavigation(level, villager).method_6348(target, 0);
        return path != null && path.method_21655() ? Optional.of(target) : Optional.empty();
    }

    /**
     * Blocks a miner may remove. ore() plus a fixed list of single block checks. onPlaced also
     * uses this set to decide which player placements to protect.
     */
    static boolean natural(net.minecraft.class_2680 state) {
        return ore(state)
                || state.method_27852(net.minecraft.class_2246.field_10340)
                || state.method_27852(net.minecraft.class_2246.field_28888)
                || state.method_27852(net.minecraft.class_2246.field_10474)
                || state.method_27852(net.minecraft.class_2246.field_10508)
                || state.method_27852(net.minecraft.class_2246.field_10115)
                || state.method_27852(net.minecraft.class_2246.field_27165)
                || state.method_27852(net.minecraft.class_2246.field_10566)
                || state.method_27852(net.minecraft.class_2246.field_10219)
                || state.method_27852(net.minecraft.class_2246.field_10253)
                || state.method_27852(net.minecraft.class_2246.field_28685)
                || state.method_27852(net.minecraft.class_2246.field_10520)
                || state.method_27852(net.minecraft.class_2246.field_10515)
                || state.method_27852(net.minecraft.class_2246.field_23869)
                || state.method_27852(net.minecraft.class_2246.field_22091)
                || state.method_27852(net.minecraft.class_2246.field_10471);
    }

    /**
     * Eight tag checks and two single blocks. findOre targets only these, and natural() includes
     * them.
     */
    static boolean ore(net.minecraft.class_2680 state) {
        return state.method_26164(net.minecraft.class_3481.field_29193)
                || state.method_26164(net.minecraft.class_3481.field_28988)
                || state.method_26164(net.minecraft.class_3481.field_29195)
                || state.method_26164(net.minecraft.class_3481.field_23062)
                || state.method_26164(net.minecraft.class_3481.field_28990)
                || state.method_26164(net.minecraft.class_3481.field_28991)
                || state.method_26164(net.minecraft.class_3481.field_28989)
                || state.method_26164(net.minecraft.class_3481.field_29194)
                || state.method_27852(net.minecraft.class_2246.field_10213)
                || state.method_27852(net.minecraft.class_2246.field_22109);
    }

    /**
     * Decides whether the villager may break pos. The rejections run in this order: bounds and
     * protection, the controlled layout, the block and tool checks, the cell under its feet, the
     * walkway floors, building plans and jobs, neighbouring blocks, and the block above. The tool
     * must carry the field_42614 tag, the same tag findTool searches for.
     */
    static boolean mayMine(net.minecraft.class_3218 level, net.minecraft.class_1646 villager, class_2338 pos) {
        if (!level.method_8621().method_11952(pos) || !level.method_22340(pos)
                || pos.method_10264() <= level.method_31607() || pos.method_10264() >= level.method_31600()
                || isProtected(level, pos)) return false;
        // Once a controlled mine has its entrance, nothing outside the MiningLayout area may be
        // dug.
        if (MiningLayout.controlled(villager) && EntityData.get(villager).method_10545(ENTRANCE)
                && !MiningLayout.contains(villager, pos)) return false;
        var state = level.method_8320(pos);
        var tool = tool(villager);
        if (!natural(state) || state.method_31709() || !state.method_26227().method_15769()
                || state.method_26214(level, pos) < 0.0F || tool.method_7960()
                || !tool.method_31573(net.minecraft.class_3489.field_42614)
                || state.method_29291() && !tool.method_7951(state)
                || !PlatformHooks.canEntityDestroy(level, pos, villager)) return false;
        // The villager never digs the block it stands on. leaveUnfinishedStep moves it elsewhere
        // first when that block is the next tunnel cell.
        if (pos.equals(villager.method_24515().method_10074())) return false;
        var data = EntityData.get(villager);
        if (data.method_10545(ENTRANCE)) {
            // Floors of the next cell and of every opened cell are kept, so the stairs and tunnels
            // stay walkable.
            if (pos.equals(nextStep(villager).method_10074())) return false;
            for (var route : completedRoute(villager)) {
                if (pos.equals(route.method_10074())) return false;
            }
        }
        // Any block from the placement height down to 3 below a construction plan placement or an
        // active job cell is left alone.
        for (var plan : VillageConstructionData.get(level).plans()) {
            for (int y = 0; y <= 3; y++) {
                if (BuildingTemplate.placementAt(plan, pos.method_10086(y)).isPresent()) return false;
            }
        }
        for (var job : ConstructionJobs.get(level).jobs) {
            if (job.cancelled) continue;
            var relative = pos.method_10059(job.origin);
            for (int y = 0; y <= 3; y++) if (job.indexAt(relative.method_10086(y)) >= 0) return false;
        }
        // All six neighbours must pass method_15769 and hold no method_8321 entity. Any neighbour
        // that passes method_26216 must be natural, so digging never exposes a built structure.
        for (var direction : net.minecraft.class_2350.values()) {
            var neighbour = pos.method_10093(direction);
            if (!level.method_22340(neighbour) || !level.method_8320(neighbour).method_26227().method_15769()
                    || level.method_8321(neighbour) != null) return false;
            var side = level.method_8320(neighbour);
            if (side.method_26216() && !natural(side)) return false;
        }
        return !(level.method_8320(pos.method_10084()).method_26204() instanceof net.minecraft.class_2346);
    }

    /**
     * Scans a box of radius MINER_ORE_RADIUS horizontally and 3 vertically around the villager;
     * radius 8 means 17 * 7 * 17 = 2023 cells. It keeps minable ore with at least one passable
     * neighbour that is not blacklisted. Only the nearest 16 are probed for a dig stand, which
     * bounds the pathfinding cost.
     */
    private static Optional<class_2338> findOre(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        // In a controlled mine ore is ignored until the entrance exists, since mayMine's layout
        // check needs it.
        if (MiningLayout.controlled(villager)
                && !EntityData.get(villager).method_10545(ENTRANCE)) return Optional.empty();
        int radius = SmartVillagersConfig.MINER_ORE_RADIUS.get();
        var center = villager.method_24515();
        var results = new ArrayList<class_2338>();
        var data = EntityData.get(villager);
        for (var pos : class_2338.method_10097(
                center.method_10069(-radius, -3, -radius),
                center.method_10069(radius, 3, radius)
        )) {
            if (level.method_22340(pos) && ore(level.method_8320(pos)) && mayMine(level, villager, pos)
                    && (data.method_68080(BLOCKED_UNTIL, 0L) <= level.method_75260()
                    || data.method_68080(BLOCKED, 0L) != pos.method_10063())) {
                boolean exposed = false;
                for (var direction : net.minecraft.class_2350.values()) {
                    if (passable(level, pos.method_10093(direction))) exposed = true;
                }
                if (exposed) results.add(pos.method_10062());
            }
        }
        results.sort(java.util.Comparator.comparingDouble(center::method_10262));
        for (int index = 0; index < Math.min(results.size(), 16); index++) {
            var ore = results.get(index);
            if (findDigStand(level, villager, ore, work).isPresent()) return Optional.of(ore);
        }
        return Optional.empty();
    }

    /**
     * Searches a box from -2 to +2 horizontally and -2 to +1 vertically around target for a stand
     * within REACH of its centre and with clear line of sight. The target itself and the cell on
     * top of it are excluded. The nearest candidate the villager is at, or can reach by a probe
     * path, wins.
     */
    private static Optional<class_2338> findDigStand(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 target, ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var candidates = new ArrayList<class_2338>();
        for (var stand : class_2338.method_10097(
                target.method_10069(-2, -2, -2), target.method_10069(2, 1, 2))) {
            if (stand.equals(target) || stand.method_10074().equals(target)
                    || !safeStand(level, stand) || net.minecraft.class_243.method_24955(stand)
                    .method_1025(net.minecraft.class_243.method_24953(target)) > REACH * REACH) continue;
            if (work.hasClearLineOfSight(level, villager, stand, target)) candidates.add(stand.method_10062());
        }
        candidates.sort(java.util.Comparator.comparingDouble(villager.method_24515()::method_10262));
        var probe = probeNavigation(level, villager);
        for (var stand : candidates) {
            if (at(villager, stand, 0.85D)) return Optional.of(stand);
            var path = probe.method_6348(stand, 0);
            if (path != null && path.method_21655()) return Optional.of(stand);
        }
        return Optional.empty();
    }

    /**
     * Records the chosen stand in WORK_POS and resets the dig timer before setting DIG. With no
     * stand, ore digs fail at once so tick can fall through to tunnel work, while tunnel digs may
     * still approach along the route.
     */
    private static boolean assignDig(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 target, boolean extension,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var stand = findDigStand(level, villager, target, work);
        if (stand.isEmpty()) return extension && followMineRoute(level, villager, target);
        var data = EntityData.get(villager);
        data.method_10544(WORK_POS, stand.get().method_10063());
        data.method_10556(EXTENSION, extension);
        data.method_10551(STARTED);
        work.setTask(villager, DIG, target);
        reason(villager, extension ? "expanding" : "mining");
        walk(villager, stand.get());
        return true;
    }

    /**
     * Handles the case where the next tunnel cell is the block the villager stands on, which
     * mayMine refuses. The villager is sent to another stand to dig it, or it pauses for 40 ticks
     * when none exists. Returns true whenever the case applies, so callers stop planning for this
     * tick.
     */
    private static boolean leaveUnfinishedStep(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 target, ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var data = EntityData.get(villager);
        if (!data.method_10545(ENTRANCE) || !target.equals(nextStep(villager))
                || !target.equals(villager.method_24515().method_10074())) return false;
        if (!level.method_22340(target) || level.method_8320(target).method_26215()) return false;
        var stand = findDigStand(level, villager, target, work);
        if (stand.isPresent()) {
            data.method_10544(WORK_POS, stand.get().method_10063());
            data.method_10556(EXTENSION, true);
            data.method_10551(STARTED);
            work.setTask(villager, DIG, target);
            reason(villager, "expanding");
            walk(villager, stand.get());
        } else {
            reason(villager, "path");
            pause(level, villager, 40);
        }
        return true;
    }

    /**
     * Digs the TARGET block from the WORK_POS stand in timed stages: it checks the block, the
     * extension and the stand, walks there, holds still, starts the timer, waits, then breaks the
     * block. The dig stays active across ticks until the block breaks. Each failure clears or
     * pauses the task so tick can replan.
     */
    private static void dig(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var data = EntityData.get(villager);
        var target = class_2338.method_10092(data.method_68080(TARGET, 0L));
        var stand = class_2338.method_10092(data.method_68080(WORK_POS, 0L));
        // For tunnel digs, the villager may have walked onto the target meanwhile, so the stand is
        // chosen again first.
        if (data.method_68566(EXTENSION, false) && leaveUnfinishedStep(level, villager, target, work)) return;
        if (!mayMine(level, villager, target)) {
            releasePose(villager);
            work.clearTask(villager);
            data.method_10551(STARTED);
            return;
        }
        if (data.method_68566(EXTENSION, false) && !validStep(level, nextStep(villager))) {
            reason(villager, "obstacle");
            returnSupplies(level, villager, work);
            return;
        }
        if (!safeStand(level, stand) || !work.hasClearLineOfSight(level, villager, stand, target)) {
            releasePose(villager);
            work.clearTask(villager);
            data.method_10551(STARTED);
            pause(level, villager, 40);
            return;
        }
        // Moving away from the stand resets the timer, so a dig never finishes while walking.
        if (!at(villager, stand, 0.8D)) {
            data.method_10551(STARTED);
            walk(villager, stand);
            return;
        }
        // Outside reach or line of sight the pose is dropped but the task is kept, and the next
        // tick tries again.
        if (villager.method_5707(net.minecraft.class_243.method_24953(target)) > REACH * REACH
                || !work.hasClearLineOfSight(level, villager, villager.method_24515(), target)) {
            releasePose(villager);
            return;
        }
        holdPose(level, villager, stand);

        long now = level.method_75260();
        // The first tick in place only records the start time, so the timer is counted from a tick
        // when the villager was already holding still.
        if (!data.method_10545(STARTED)) {
            data.method_10544(STARTED, now);
            return;
        }
        var before = level.method_8320(target);
        // Required ticks are the method_26214 value of the block times 20, divided by the tool's
        // method_7924 value for it (at least 1), with a floor of 20. A value of 3 with speed 6
        // gives 10, raised to 20; a value of 50 with speed 8 gives 125.
        long needed = Math.max(20L, (long) Math.ceil(before.method_26214(level, target) * 20.0F
                / Math.max(1.0F, tool(villager).method_7924(before))));
        if (now - data.method_68080(STARTED, 0L) < needed) return;

        // Drops are computed and fitted into cargo before the block breaks. If they would not fit,
        // the block stays and the villager goes to unload.
        var drops = net.minecraft.class_2248.method_9609(before, level, target, null, villager, tool(villager));
        var packed = pack(cargo(villager), drops);
        if (packed == null) {
            returnSupplies(level, villager, work);
            return;
        }
        // When the break call reports failure, nothing is added to cargo and the tool is left
        // unchanged.
        if (!level.method_8651(target, false, villager)) {
            releasePose(villager);
            work.clearTask(villager);
            return;
        }
        storeCargo(villager, packed);
        var tool = tool(villager);
        // method_7956 is applied with amount 1 and an empty callback. storeTool then writes the
        // changed stack back, since tool() returns a stack read from data.
        tool.method_7956(1, level, null, broken -> {
        });
        storeTool(villager, tool);
        data.method_10551(STARTED);
        releasePose(villager);
        work.clearTask(villager);
        pause(level, villager, 10);
    }

    /**
     * Returns a new cargo list with additions merged in, or null if it would need more than
     * CARGO_SLOTS stacks. Both inputs are copied first and left unmodified. Each addition tops up
     * matching stacks, then fills new stacks of at most the item's max size. With 60 of an item
     * (max 64) and 10 more, 4 merge and a new stack of 6 is added.
     */
    private static List<net.minecraft.class_1799> pack(
            List<net.minecraft.class_1799> current, List<net.minecraft.class_1799> additions
    ) {
        var result = new ArrayList<net.minecraft.class_1799>();
        current.forEach(stack -> result.add(stack.method_7972()));
        for (var source : additions) {
            var stack = source.method_7972();
            for (var existing : result) {
                if (net.minecraft.class_1799.method_31577(existing, stack)) {
                    int moved = Math.min(stack.method_7947(), existing.method_7914() - existing.method_7947());
                    existing.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
            while (!stack.method_7960()) {
                if (result.size() >= CARGO_SLOTS) return null;
                int moved = Math.min(stack.method_7947(), stack.method_7914());
                result.add(stack.method_46651(moved));
                stack.method_7934(moved);
            }
        }
        return result;
    }

    /**
     * Lists storage blocks in a box around center, with radius STORAGE_RADIUS capped at 16 and 3
     * blocks vertically, nearest first.
     */
    private static List<class_2338> stores(net.minecraft.class_3218 level, class_2338 center) {
        int radius = Math.min(16, SmartVillagersConfig.STORAGE_RADIUS.get());
        var results = new ArrayList<class_2338>();
        for (var pos : class_2338.method_10097(
                center.method_10069(-radius, -3, -radius), center.method_10069(radius, 3, radius))) {
            if (storage(level, pos) != null) results.add(pos.method_10062());
        }
        results.sort(java.util.Comparator.comparingDouble(center::method_10262));
        return results;
    }

    /**
     * Only the three listed block kinds count as storage, and only when their method_8321 entity
     * is a class_1263.
     */
    private static net.minecraft.class_1263 storage(net.minecraft.class_3218 level, class_2338 pos) {
        if (!level.method_22340(pos)) return null;
        var state = level.method_8320(pos);
        if (!state.method_27852(net.minecraft.class_2246.field_10034)
                && !state.method_27852(net.minecraft.class_2246.field_10380)
                && !state.method_27852(net.minecraft.class_2246.field_16328)) return null;
        return level.method_8321(pos) instanceof net.minecraft.class_1263 inventory ? inventory : null;
    }

    /**
     * Scores every field_42614-tagged stack in nearby storage. A tier of 3, 2, 1 or 0 depends on
     * which of three probe blocks the stack passes method_7951 for. The score is tier * 100 plus
     * the method_7924 value on field_10340, so tier 2 with speed 6 scores 206. The highest score
     * whose store has a reachable stand wins.
     */
    private static Optional<Supply> findTool(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager, class_2338 site,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var supplies = new ArrayList<Supply>();
        for (var pos : stores(level, site)) {
            var inventory = storage(level, pos);
            // stores() keeps only positions where storage() returned an inventory, so inventory is
            // non-null here.
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                if (inventory.method_5438(slot).method_31573(net.minecraft.class_3489.field_42614)) {
                    var stack = inventory.method_5438(slot);
                    int tier = stack.method_7951(net.minecraft.class_2246.field_22109.method_9564()) ? 3
                            : stack.method_7951(net.minecraft.class_2246.field_10442.method_9564()) ? 2
                            : stack.method_7951(net.minecraft.class_2246.field_10212.method_9564()) ? 1 : 0;
                    supplies.add(new Supply(pos, slot, tier * 100 + stack.method_7924(net.minecraft.class_2246.field_10340.method_9564())));
                }
            }
        }
        supplies.sort(java.util.Comparator.comparingDouble(Supply::speed).reversed());
        var probe = probeNavigation(level, villager);
        for (var supply : supplies) {
            if (storageStand(level, villager, supply.pos(), work, probe).isPresent()) return Optional.of(supply);
        }
        return Optional.empty();
    }

    /**
     * Takes one item from the recorded SOURCE and SLOT once the villager is in reach. The slot
     * must still hold a tagged item, since a player may have moved it meanwhile. Otherwise the
     * task is dropped with a "pickaxe" reason.
     */
    private static void pickUp(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var data = EntityData.get(villager);
        var pos = class_2338.method_10092(data.method_68080(SOURCE, 0L));
        var inventory = storage(level, pos);
        int slot = data.method_68083(SLOT, 0);
        if (inventory == null || slot < 0 || slot >= inventory.method_5439()
                || !inventory.method_5438(slot).method_31573(net.minecraft.class_3489.field_42614)) {
            work.clearTask(villager);
            reason(villager, "pickaxe");
            pause(level, villager, 40);
            return;
        }
        if (!canInteract(level, villager, pos, work)) {
            approach(level, villager, pos, work);
            return;
        }
        // A villager that somehow already holds a tool unloads first instead of taking a second
        // one.
        if (!tool(villager).method_7960()) {
            returnSupplies(level, villager, work);
            return;
        }
        // Only one item is removed, and method_5431 is called on the inventory before the stack is
        // stored as the tool.
        var newTool = inventory.method_5434(slot, 1);
        inventory.method_5431();
        storeTool(villager, newTool);
        work.clearTask(villager);
        pause(level, villager, 10);
    }

    /**
     * True when some slot accepts the candidate through method_5437 and is either empty or holds a
     * matching stack below the smaller of the inventory's and the item's stack limit. It says only
     * that some of the candidate fits, not all of it.
     */
    private static boolean room(net.minecraft.class_1263 inventory, net.minecraft.class_1799 candidate) {
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            var current = inventory.method_5438(slot);
            if (!inventory.method_5437(slot, candidate)) continue;
            if (current.method_7960()
                    || net.minecraft.class_1799.method_31577(current, candidate)
                    && current.method_7947() < Math.min(inventory.method_5444(), current.method_7914())) return true;
        }
        return false;
    }

    /**
     * Carries the tool, legacy VillagerCargo and cargo to the nearest storage around the stored
     * station that has room, trying the pickaxe's SOURCE first. It walks or follows the route when
     * far, and unloads in one step when in reach. Without a usable store it reports "storage" and
     * waits 80 ticks.
     */
    private static void returnSupplies(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        var data = EntityData.get(villager);
        // A RETURN already in progress keeps its movement lease, so repeated calls do not cut off
        // the walk back.
        if (!RETURN.equals(data.method_68564(TASK, ""))) releaseAdvance(villager);
        releasePose(villager);
        var cargo = cargo(villager);
        var tool = tool(villager);
        var legacy = VillagerCargo.get(villager);
        if (cargo.isEmpty() && tool.method_7960() && legacy.method_7960()) {
            releaseAdvance(villager);
            work.clearTask(villager);
            return;
        }
        data.method_10551(STARTED);
        // Unloading needs the stored site in this dimension. Otherwise the villager keeps
        // everything and reports "storage".
        if (!data.method_68564(DIMENSION, "").equals(level.method_27983().method_29177().toString())
                || !data.method_10545(STATION)) {
            releaseAdvance(villager);
            work.clearTask(villager);
            reason(villager, "storage");
            pause(level, villager, 80);
            return;
        }
        var site = class_2338.method_10092(data.method_68080(STATION, 0L));
        var store = stores(level, site);
        if (data.method_10545(SOURCE)) {
            var source = class_2338.method_10092(data.method_68080(SOURCE, 0L));
            // Moving SOURCE to the front returns the pickaxe to the store it came from when that
            // store has room.
            if (store.remove(source)) store.add(0, source);
        }
        var probe = probeNavigation(level, villager);
        for (var pos : store) {
            var inventory = storage(level, pos);
            boolean fits = !tool.method_7960() && room(inventory, tool)
                    || !legacy.method_7960() && room(inventory, legacy)
                    || cargo.stream().anyMatch(stack -> room(inventory, stack));
            if (!fits) continue;
            boolean close = canInteract(level, villager, pos, work);
            // When no stand near this store can be reached, the dug route is tried. A store with
            // no route either is skipped and the next one tried.
            if (!close && storageStand(level, villager, pos, work, probe).isEmpty()) {
                work.setTask(villager, RETURN, pos);
                if (followMineRoute(level, villager, pos)) return;
                continue;
            }
            work.setTask(villager, RETURN, pos);
            if (!close) {
                approach(level, villager, pos, work);
                return;
            }
            // The tool, legacy and cargo stacks are passed to insertInto and then written back as
            // the same stack objects. storeCargo skips empty stacks, so whatever remains in them
            // is what stays with the villager.
            work.insertInto(inventory, tool);
            storeTool(villager, tool);
            work.insertInto(inventory, legacy);
            VillagerCargo.set(villager, legacy);
            for (var stack : cargo) work.insertInto(inventory, stack);
            storeCargo(villager, cargo);
            releaseAdvance(villager);
            work.clearTask(villager);
            pause(level, villager, 20);
            return;
        }
        releaseAdvance(villager);
        work.clearTask(villager);
        reason(villager, "storage");
        pause(level, villager, 80);
    }

    /**
     * Requires a safe stand, the store's centre within REACH, and line of sight from the
     * villager's own block. Returns false in mid-stair or mid-jump.
     */
    private static boolean canInteract(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 store, ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        return safeStand(level, villager.method_24515())
                && villager.method_5707(net.minecraft.class_243.method_24953(store)) <= REACH * REACH
                && work.hasClearLineOfSight(level, villager, villager.method_24515(), store);
    }

    /**
     * Walks to the nearest reachable stand beside the store. When none exists it does nothing, and
     * the next call tries again.
     */
    private static void approach(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager,
            class_2338 store, ru.pelrivio.smartvillagers.work.VillageWorkManager work
    ) {
        storageStand(level, villager, store, work, probeNavigation(level, villager))
                .ifPresent(stand -> walk(villager, stand));
    }

    /**
     * The exact objects written to brain memory while digging. releasePose clears memories only
     * when they still hold these instances.
     */
    private record WorkPose(net.minecraft.class_11 path, net.minecraft.class_4142 walk) {
    }

    /**
     * marker and walk are the objects written to memory. goal is the cell being entered.
     * navigation is the path that was active at claim time, or null, so releaseAdvance can stop
     * only that path.
     */
    private record AdvanceLease(
            net.minecraft.class_11 marker, net.minecraft.class_4142 walk,
            class_2338 goal, net.minecraft.class_11 navigation) {
    }

    private static boolean movementTask(net.minecraft.class_1646 villager) {
        var task = EntityData.get(villager).method_68564(TASK, "");
        return ADVANCE.equals(task);
    }

    /**
     * Only ADVANCE tasks take a lease. The marker is the live navigation path while method_46 is
     * false; otherwise the previous marker for the same goal, or else a new one-node path at the
     * goal. The walk target is reused for the same goal, so repeated claims keep identical objects
     * in memory.
     */
    private static void claimAdvance(net.minecraft.class_1646 villager, class_2338 goal) {
        if (!movementTask(villager)) return;
        var old = ADVANCING.get(villager);
        var current = villager.method_5942().method_6345();
        var marker = current != null && !current.method_46()
                ? current
                : old != null && old.goal().equals(goal) ? old.marker() : new net.minecraft.class_11(
                List.of(new net.minecraft.class_9(
                        goal.method_10263(), goal.method_10264(), goal.method_10260())),
                goal,
                true
                );
        var walk = old != null && old.goal().equals(goal)
                ? old.walk()
                : new net.minecraft.class_4142(goal, 0.8F, 0);
        var lease = new AdvanceLease(marker, walk, goal.method_10062(), current);
        ADVANCING.put(villager, lease);
        var brain = villager.method_18868();
        brain.method_18878(net.minecraft.class_4140.field_18449, marker);
        brain.method_18878(net.minecraft.class_4140.field_18445, walk);
    }

    /**
     * Undoes a lease without touching other behaviours' state. Memories are cleared only when they
     * still hold this lease's instances. Navigation stops only when it still runs the lease's
     * path. The move control is halted only when it still aims exactly at the goal point set for a
     * direct step.
     */
    private static void releaseAdvance(net.minecraft.class_1646 villager) {
        var lease = ADVANCING.remove(villager);
        if (lease == null) return;
        var brain = villager.method_18868();
        boolean path = brain.method_18904(net.minecraft.class_4140.field_18449)
                .orElse(null) == lease.marker();
        boolean walk = brain.method_18904(net.minecraft.class_4140.field_18445)
                .orElse(null) == lease.walk();
        if (path) brain.method_18875(net.minecraft.class_4140.field_18449);
        if (walk) brain.method_18875(net.minecraft.class_4140.field_18445);
        if (lease.navigation() != null && villager.method_5942().method_6345() == lease.navigation()) {
            villager.method_5942().method_6340();
        }
        var goal = net.minecraft.class_243.method_24955(lease.goal());
        var control = villager.method_5962();
        if ((path || walk)
                && control.method_6236() == goal.field_1352
                && control.method_6235() == goal.field_1351
                && control.method_6237() == goal.field_1350) {
            control.method_6239(
                    villager.method_23317(),
                    villager.method_23318(),
                    villager.method_23321(),
                    0.0D
            );
        }
    }

    /**
     * Runs on every post-tick and while the villager is airborne during advance. It drops the
     * lease once any work condition fails, the site no longer matches, the goal is unsafe, or a
     * plan is paused or no longer matches. Otherwise it rewrites both memories and re-aims a short
     * direct step when method_6357 holds.
     */
    private static void refreshAdvance(net.minecraft.class_3218 level, net.minecraft.class_1646 villager) {
        var lease = ADVANCING.get(villager);
        if (lease == null) return;
        var data = EntityData.get(villager);
        var station = station(level, villager);
        if (interrupted(villager)
                || !movementTask(villager)
                || !MinerProfession.isMiner(villager)
                || !SmartVillagersConfig.MINERS_WORK.get()
                || !level.method_8530()
                || !ru.pelrivio.smartvillagers.platform.PlatformHooks.getMobGriefingEvent(level, villager)
                || station.isEmpty()
                || station.get().method_10063() != data.method_68080(STATION, 0L)
                || !level.method_27983().method_29177().toString()
                .equals(data.method_68564(DIMENSION, ""))
                || !safeStand(level, lease.goal())) {
            releaseAdvance(villager);
            return;
        }
        var plan = MiningPlans.get(level).plan(station.get());
        if (ADVANCE.equals(data.method_68564(TASK, ""))
                && plan != null
                && (plan.paused() || !MiningLayout.matches(villager, plan))) {
            releaseAdvance(villager);
            return;
        }

        stopWalkSink(level, villager);
        var brain = villager.method_18868();
        brain.method_18878(net.minecraft.class_4140.field_18449, lease.marker());
        brain.method_18878(net.minecraft.class_4140.field_18445, lease.walk());
        if (villager.method_5942().method_6357() && shortStep(villager, lease.goal(), 1.5D)) {
            var point = net.minecraft.class_243.method_24955(lease.goal());
            villager.method_5962().method_6239(point.field_1352, point.field_1351, point.field_1350, 0.8D);
        }
    }

    /**
     * True when FireEscape is active, when any of the entity checks apply, or when any of the four
     * listed activities is running in the brain. tick then pauses the work without losing the
     * task.
     */
    private static boolean interrupted(net.minecraft.class_1646 villager) {
        return FireEscape.active(villager)
                || !villager.method_5805()
                || villager.method_6109()
                || villager.method_18009()
                || villager.method_5765()
                || villager.method_6113()
                || villager.method_18868().method_18906(net.minecraft.class_4168.field_18599)
                || villager.method_18868().method_18906(net.minecraft.class_4168.field_19043)
                || villager.method_18868().method_18906(net.minecraft.class_4168.field_19041)
                || villager.method_18868().method_18906(net.minecraft.class_4168.field_19042);
    }

    /**
     * Leaves early for any villager without a pose or lease, so ordinary entities cost only the
     * map lookups.
     */
    public void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.class_1646 villager)
                || !(villager.method_73183() instanceof net.minecraft.class_3218 level)
                || !POSES.containsKey(villager) && !ADVANCING.containsKey(villager)) return;
        var data = EntityData.get(villager);
        // A pose is kept only while the miner's DIG timer is running and work is allowed. In every
        // other case it is released and the timer reset.
        if (POSES.containsKey(villager)) {
            if (interrupted(villager)
                    || !MinerProfession.isMiner(villager)
                    || !SmartVillagersConfig.MINERS_WORK.get()
                    || !level.method_8530()
                    || !DIG.equals(data.method_68564(TASK, ""))
                    || !data.method_10545(STARTED)) {
                releasePose(villager);
                data.method_10551(STARTED);
            }
        }
        refreshAdvance(level, villager);
    }

    /**
     * Keeps the villager still at its stand while the dig timer runs. It builds, or reuses for the
     * same stand, a one-node path and a speed-0 walk target. Each call stops navigation, holds the
     * move control in place and writes both memories again, so other behaviours find them already
     * in place.
     */
    private static void holdPose(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager, class_2338 stand
    ) {
        stopWalkSink(level, villager);
        var pose = POSES.get(villager);
        if (pose == null || !pose.path().method_48().equals(stand)) {
            releasePose(villager);
            pose = new WorkPose(
                    new net.minecraft.class_11(
                            List.of(new net.minecraft.class_9(
                                    stand.method_10263(), stand.method_10264(), stand.method_10260())),
                            stand,
                            true
                    ),
                    new net.minecraft.class_4142(stand, 0.0F, 0)
            );
            POSES.put(villager, pose);
        }
        villager.method_5942().method_6340();
        villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(),
                villager.method_23321(), 0.0D);
        var brain = villager.method_18868();
        brain.method_18878(net.minecraft.class_4140.field_18449, pose.path());
        brain.method_18878(net.minecraft.class_4140.field_18445, pose.walk());
    }

    /**
     * Clears each memory only when it still holds the pose's own object, so memories set by other
     * behaviours survive.
     */
    private static void releasePose(net.minecraft.class_1646 villager) {
        var pose = POSES.remove(villager);
        if (pose == null) return;
        var brain = villager.method_18868();
        if (brain.method_18904(net.minecraft.class_4140.field_18449).orElse(null) == pose.path()) {
            brain.method_18875(net.minecraft.class_4140.field_18449);
        }
        if (brain.method_18904(net.minecraft.class_4140.field_18445).orElse(null) == pose.walk()) {
            brain.method_18875(net.minecraft.class_4140.field_18445);
        }
    }

    /**
     * Calls method_18925 with the level, the villager and the current game time on every
     * class_4112 among the behaviours listed by method_27074.
     */
    private static void stopWalkSink(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager
    ) {
        for (var current : villager.method_18868().method_27074()) {
            if (current instanceof net.minecraft.class_4112 walk) {
                walk.method_18925(level, villager, level.method_75260());
            }
        }
    }

    /**
     * A separate navigation object copying three settings from the villager's own. Probing paths
     * with it never replaces the path the villager is following.
     */
    private static net.minecraft.class_1409 probeNavigation(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager
    ) {
        var result = new net.minecraft.class_1409(villager, level);
        result.method_6354(villager.method_5942().method_6350());
        result.method_6342().method_20(villager.method_5942().method_6342().method_24());
        result.method_6342().method_15(villager.method_5942().method_6342().method_23());
        return result;
    }

    /**
     * Like findDigStand but around a store, including the cell directly above it. A probe path
     * must also end exactly on the candidate, so a path that only gets near is rejected.
     */
    private static Optional<class_2338> storageStand(
            net.minecraft.class_3218 level, net.minecraft.class_1646 villager, class_2338 store,
            ru.pelrivio.smartvillagers.work.VillageWorkManager work,
            net.minecraft.class_1409 probe
    ) {
        var candidates = new ArrayList<class_2338>();
        for (var pos : class_2338.method_10097(
                store.method_10069(-2, -2, -2), store.method_10069(2, 1, 2))) {
            if (pos.equals(store) || !safeStand(level, pos)
                    || net.minecraft.class_243.method_24955(pos)
                    .method_1025(net.minecraft.class_243.method_24953(store)) > REACH * REACH) continue;
            if (work.hasClearLineOfSight(level, villager, pos, store))
                candidates.add(pos.method_10062());
        }
        candidates.sort(java.util.Comparator.comparingDouble(villager.method_24515()::method_10262));
        for (var pos : candidates) {
            if (at(villager, pos, 0.85D)) return Optional.of(pos);
            var path = probe.method_6348(pos, 0);
            if (path != null && path.method_21655() && path.method_48().equals(pos)) return Optional.of(pos);
        }
        return Optional.empty();
    }

    /**
     * Moves the villager toward target in one of three ways. A safe cell within a short step is
     * entered directly through the move control. A live navigation path to the same target, or
     * kept while airborne, continues unchanged. Otherwise a new path starts, but only when it ends
     * exactly at target. ADVANCE tasks claim a lease in each moving case.
     */
    private static void walk(net.minecraft.class_1646 villager, class_2338 target) {
        releasePose(villager);
        var lease = ADVANCING.get(villager);
        boolean advance = movementTask(villager);
        // A lease survives only for an ADVANCE whose goal is still this target. Any other walk
        // ends it before new memories are written.
        if (!advance || lease != null && !lease.goal().equals(target)) releaseAdvance(villager);
        var point = net.minecraft.class_243.method_24955(target);
        if (villager.method_73183() instanceof net.minecraft.class_3218 level
                && safeStand(level, target)
                && shortStep(villager, target, 1.5D)) {
            stopWalkSink(level, villager);
            villager.method_5942().method_6340();
            villager.method_18868().method_18878(
                    net.minecraft.class_4140.field_18445,
                    new net.minecraft.class_4142(target, 0.8F, 0));
            villager.method_5962().method_6239(
                    point.field_1352, point.field_1351, point.field_1350, 0.8D);
            claimAdvance(villager, target);
            return;
        }
        var existing = villager.method_5942().method_6345();
        // Reusing the live path avoids restarting navigation on every tick. While airborne, a
        // different path is also kept when not advancing or when it is the lease's own path, so a
        // jump is never cut short.
        if (existing != null && existing.method_21655()
                && !villager.method_5942().method_6357()
                && (existing.method_48().equals(target) || (!villager.method_24828()
                && (!advance || lease != null
                && lease.navigation() == existing)))) {
            claimAdvance(villager, existing.method_48());
            return;
        }
        if (villager.method_73183() instanceof net.minecraft.class_3218 level) {
            stopWalkSink(level, villager);
        }
        villager.method_18868().method_18878(
                net.minecraft.class_4140.field_18445,
                new net.minecraft.class_4142(target, 0.8F, 0));
        villager.method_5942().method_6340();
        var path = villager.method_5942().method_6348(target, 0);
        // When no exact path exists, nothing moves this call, although the walk memory was already
        // written above.
        if (path != null && path.method_21655() && path.method_48().equals(target)) {
            villager.method_5942().method_6334(path, 0.8D);
            claimAdvance(villager, target);
        }
    }

    /**
     * Horizontal distance to the target's point must be within reach, and height within 1.05, so a
     * one-block step up or down still counts.
     */
    private static boolean shortStep(
            net.minecraft.class_1646 villager, class_2338 target, double reach
    ) {
        var point = net.minecraft.class_243.method_24955(target);
        double dx = villager.method_23317() - point.field_1352;
        double dz = villager.method_23321() - point.field_1350;
        return dx * dx + dz * dz <= reach * reach
                && Math.abs(villager.method_23318() - point.field_1351) <= 1.05D;
    }

    /**
     * Uses full three-dimensional distance, unlike shortStep.
     */
    private static boolean at(
            net.minecraft.class_1646 villager, class_2338 target, double distance
    ) {
        return villager.method_5707(net.minecraft.class_243.method_24955(target)) <= distance * distance;
    }

    private static void reason(net.minecraft.class_1646 villager, String reason) {
        EntityData.get(villager).method_10582(REASON, reason);
    }

    /**
     * Sets the earliest game tick at which tick plans again. controlPlan runs before this check
     * and can act sooner.
     */
    private static void pause(net.minecraft.class_3218 level, net.minecraft.class_1646 villager, int ticks) {
        EntityData.get(villager).method_10544(NEXT_ACTION, level.method_75260() + ticks);
    }

    /**
     * speed holds the tier * 100 + speed score from findTool, not a raw speed.
     */
    private record Supply(class_2338 pos, int slot, float speed) {
    }

    /**
     * Maps the stored REASON to a message in one of two languages. An empty or unknown reason,
     * including "mining", falls through to the default.
     */
    public static String status(net.minecraft.class_1646 villager, boolean russian) {
        var reason = EntityData.get(villager).method_68564(REASON, "");
        return switch (reason) {
            case "pickaxe" -> russian
                    ? "Мне нужна кирка в сундуке или бочке рядом с шахтёрским столом. Для ценных руд дай железную или алмазную кирку."
                    : "I need a pickaxe in a chest or barrel near my mining station. Valuable ores need an iron or diamond pickaxe.";
            case "station" -> russian
                    ? "Мне нужен свой шахтёрский стол."
                    : "I need my mining station.";
            case "storage" -> russian
                    ? "Нужен доступный сундук или бочка с местом для добычи рядом с шахтёрским столом. Добыча и кирка пока у меня."
                    : "I need a reachable chest or barrel with room near my mining station. I still have my loot and pickaxe.";
            case "entrance" -> russian
                    ? "Освободи место вокруг шахтёрского стола: нужен безопасный вход на твёрдой земле."
                    : "Clear room around my mining station: I need a safe entrance on solid ground.";
            case "obstacle" -> russian
                    ? "Проход перекрыт защищёнными блоками, водой, лавой или опасным провалом. Освободи проход или перенеси станцию."
                    : "Protected blocks, water, lava or a dangerous drop block my tunnel. Clear the route or move my station.";
            case "path" -> russian
                    ? "Не могу безопасно дойти до места работы. Проверь проход в шахту."
                    : "I cannot safely reach my work position. Check the passage into my mine.";
            case "complete" -> MiningLayout.controlled(villager)
                    ? russian
                    ? "Шахта заданной ширины и длины готова. Новые размеры можно задать на шахтёрском пульте."
                    : "The mine has reached its configured width and length. Change the dimensions at the mining controller."
                    : russian
                    ? "Лестница, основной туннель и боковые выработки готовы. Продолжу добывать доступные руды."
                    : "My stairs, main tunnel and side branches are finished. I will keep gathering accessible ores.";
            case "rest" -> russian
                    ? "Сейчас отдыхаю или добыча выключена. Сначала верну кирку и добычу."
                    : "I am resting or mining is disabled. I will return my pickaxe and loot first.";
            case "paused" -> russian
                    ? "Работа остановлена шахтёрским пультом. Кирку и добычу возвращаю в хранилище."
                    : "Mining is paused at the controller. I am returning my pickaxe and loot to storage.";
            case "reconfiguring" -> russian
                    ? "Возвращаюсь к станции с киркой и добычей. Затем применю новые размеры шахты."
                    : "I am returning to my station with my pickaxe and loot before applying the new mine dimensions.";
            case "expanding" -> russian
                    ? "Расширяю свою шахту: прокладываю лестницу и туннели."
                    : "I am expanding my mine with stairs and tunnels.";
            default -> russian
                    ? "Добываю настоящие руды и отношу их в хранилище у своей станции."
                    : "I mine real ores and carry them to storage by my station.";
        };
    }

    static void protect(net.minecraft.class_3218 level, class_2338 pos) {
        Protection.get(level).protect(pos);
    }

    static boolean isProtected(net.minecraft.class_3218 level, class_2338 pos) {
        // Positions are stored as packed longs, so lookups match exact block positions only.
        return Protection.get(level).positions.contains(pos.method_10063());
    }

    /**
     * Protects a placement only when the placing entity is a class_1657, the level is a
     * class_3218, and the placed state is natural. For multi-block placements every replaced
     * snapshot position is protected.
     */
    public void onPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.class_1657)
                || !(event.getLevel() instanceof net.minecraft.class_3218 level)
                || !natural(event.getPlacedBlock())) return;
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multiple) {
            for (var snapshot : multiple.getReplacedBlockSnapshots()) protect(level, snapshot.getPos());
        } else {
            protect(level, event.getPos());
        }
    }

    /**
     * Any break of a protected position, by any cause that reaches this listener, removes its
     * protection. method_80 is called only when something was removed.
     */
    public void onBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof net.minecraft.class_3218 level) {
            var protection = Protection.get(level);
            if (protection.positions.remove(event.getPos().method_10063())) protection.method_80();
        }
    }

    // Natural blocks placed by players, which miners must leave in place.
    private static final class Protection extends net.minecraft.class_18 {
        /**
         * Saves the set as a list of longs under "Blocks", sorted so the saved order does not
         * depend on hash order.
         */
        private static final Codec<Protection> CODEC = Codec.LONG.listOf().fieldOf("Blocks").xmap(
                values -> new Protection(values),
                protection -> protection.positions.stream().sorted().toList()
        ).codec();
        /**
         * Registers the saved-data type under its id with a no-argument factory and the codec.
         * get() loads or creates it through the level's storage.
         */
        private static final net.minecraft.class_10741<Protection> TYPE = new net.minecraft.class_10741<>(
                "smartvillagers_miner_protection",
                Protection::new,
                CODEC,
                net.minecraft.class_4284.field_45080
        );
        private final Set<Long> positions = new HashSet<>();

        private Protection() {
        }

        private Protection(List<Long> saved) {
            positions.addAll(saved);
        }

        static Protection get(net.minecraft.class_3218 level) {
            return level.method_17983().method_17924(TYPE);
        }

        /**
         * method_80 is called only when the position was not already protected, so repeated
         * placements add no extra calls.
         */
        void protect(class_2338 pos) {
            if (positions.add(pos.method_10063())) method_80();
        }

    }
}
