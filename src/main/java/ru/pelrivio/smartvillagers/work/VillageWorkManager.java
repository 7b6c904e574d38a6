/*
 * Drives the work of village villagers on the server. Every tick, onLevelTick helps villagers near
 * players along construction ladders. Every PASS_INTERVAL_TICKS it picks a fair batch of eligible
 * villagers, and updateWorker then hands each one either to a profession module (MinerWork,
 * CourierWork, FishingWork and others) or to the task runners here: crops, logs, mining, shafts,
 * gardens, building, storage and courier hauling. Task state lives in each villager's EntityData
 * compound under the SmartVillagers* keys. setTask and moveTo write it, the run* methods read it
 * on later passes, taskHasStalled watches progress towards the target, and clearTask removes it.
 * Carried items stay in VillagerCargo until runStorageTask puts them into a nearby container. The
 * class also drops carried items on death, protects player-placed logs, keeps construction sign
 * markers up to date and registers a status command.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2356;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_239;
import net.minecraft.class_2397;
import net.minecraft.class_2398;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2473;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3852;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_7923;
import net.minecraft.class_8242;

import ru.pelrivio.smartvillagers.BeekeeperProfession;
import ru.pelrivio.smartvillagers.CookProfession;
import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.GuardProfession;
import ru.pelrivio.smartvillagers.LumberjackProfession;
import ru.pelrivio.smartvillagers.MinerProfession;
import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.BlockEvent;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LevelTickEvent;
import ru.pelrivio.smartvillagers.platform.LivingDropsEvent;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;
import ru.pelrivio.smartvillagers.platform.RegisterCommandsEvent;

/**
 * Per-instance state is only the worker batch. Everything else lives in each villager's
 * EntityData, in VillageConstructionData or in config, so a task survives between passes only
 * through those keys.
 */
public final class VillageWorkManager {
	/**
	 * TASK_KEY holds one of the TASK_* names. TARGET_KEY holds a block position packed into a long
	 * with method_10063 and read back with class_2338.method_10092.
	 */
	private static final String TASK_KEY = "SmartVillagersTask";
	private static final String TARGET_KEY = "SmartVillagersTarget";
	/**
	 * These three keys and TASK_REPATHS_KEY are the stall timers read by taskHasStalled. They hold
	 * the tick the task started, the tick of the last progress, and the best squared distance
	 * reached so far.
	 */
	private static final String TASK_STARTED_KEY = "SmartVillagersTaskStarted";
	private static final String TASK_PROGRESS_TIME_KEY = "SmartVillagersTaskProgressTime";
	private static final String TASK_BEST_DISTANCE_KEY = "SmartVillagersTaskBestDistance";
	private static final String TASK_REPATHS_KEY = "SmartVillagersTaskRepaths";
	/**
	 * The waypoint the villager is actually walking to. It can differ from TARGET_KEY, for example
	 * a stand position beside a log or farmland block.
	 */
	private static final String NAV_TARGET_KEY = "SmartVillagersNavigationTarget";
	/**
	 * Game tick before which updateWorker will not search for a new task. It is the back-off
	 * written after almost every finished or failed task.
	 */
	private static final String NEXT_SEARCH_KEY = "SmartVillagersNextSearch";
	/**
	 * One log root, and the tick until which findNearestNaturalLog skips it after it proved
	 * unreachable or could not be broken.
	 */
	private static final String LOG_BLOCKED_TARGET_KEY = "SmartVillagersBlockedLog";
	private static final String LOG_BLOCKED_UNTIL_KEY = "SmartVillagersBlockedLogUntil";
	/**
	 * Stand position chosen for the current log task, reused by runLogTask while it stays safe and
	 * has a clear line of sight.
	 */
	private static final String LOG_ACCESS_KEY = "SmartVillagersLogAccess";
	/**
	 * Task names stored as strings under TASK_KEY and matched in isTaskAllowed and in
	 * updateWorker's dispatch.
	 */
	private static final String TASK_CROP = "crop";
	private static final String TASK_HOE_PICKUP = "hoe_pickup";
	private static final String TASK_FARMLAND = "farmland";
	private static final String TASK_LOG = "log";
	private static final String TASK_MINE = "mine";
	private static final String TASK_MINE_SHAFT = "mine_shaft";
	private static final String TASK_GARDEN_PICKUP = "garden_pickup";
	private static final String TASK_GARDEN_PLANT = "garden_plant";
	private static final String TASK_BUILD_PICKUP = "build_pickup";
	private static final String TASK_BUILD_PLACE = "build_place";
	private static final String TASK_STORAGE = "storage";
	private static final String TASK_COURIER_PICKUP = "courier_pickup";
	private static final String TASK_COURIER_DELIVER = "courier_deliver";
	/**
	 * Construction and courier tasks store extra positions and the courier's item prototype here.
	 * clearTask removes all of them together with the task.
	 */
	private static final String BUILD_PLAN_ORIGIN_KEY = "SmartVillagersBuildPlanOrigin";
	private static final String BUILD_TARGET_KEY = "SmartVillagersBuildTarget";
	private static final String COURIER_DESTINATION_KEY = "SmartVillagersCourierDestination";
	private static final String COURIER_ITEM_KEY = "SmartVillagersCourierItem";
	private static final String COURIER_STACK_KEY = "SmartVillagersCourierStack";
	/**
	 * Holds which SHAFT_* step runMineShaftTask must carry out at the shaft target. It is missing
	 * outside shaft tasks and read back as SHAFT_DIG by default.
	 */
	private static final String SHAFT_ACTION_KEY = "SmartVillagersShaftAction";
	private static final int SHAFT_DIG = 0;
	private static final int SHAFT_SUPPORT = 1;
	private static final int SHAFT_LADDER = 2;
	private static final int SHAFT_TORCH = 3;
	/**
	 * A new worker batch is chosen every 10 ticks. Many back-offs are written as multiples of it,
	 * e.g. 60 * 10 = 600 ticks for a blocked log.
	 */
	private static final int PASS_INTERVAL_TICKS = 10;
	/**
	 * Filled by scheduleWorkers once per pass and drained by dispatch calls on every tick in
	 * between.
	 */
	private final FairVillagerScheduler.TickBatch workers = new FairVillagerScheduler.TickBatch();
	/**
	 * Horizontal half-size of the box around each player in which villagers are handled. The
	 * vertical half-size used with it is 20.
	 */
	private static final double ACTIVE_PLAYER_RADIUS = 56.0;
	/**
	 * Bounds for findNaturalTree. A connected log group with 64 or more logs, or one reaching more
	 * than 7 blocks sideways or 32 up from its root, is rejected as a whole.
	 */
	private static final int TREE_LOG_LIMIT = 64;
	/**
	 * Squared-distance limit, as 4.25 * 4.25 ≈ 18.06, used by isBuilderAtWorkPosition for both the
	 * villager and its standing block.
	 */
	private static final double BUILDER_REACH = 4.25;
	private static final int TREE_HORIZONTAL_LIMIT = 7;
	private static final int TREE_VERTICAL_LIMIT = 32;
	/**
	 * Lower bound on the leaf count findNaturalTree requires; larger trees need up to 24.
	 */
	private static final int MIN_NATURAL_LEAVES = 6;
	/**
	 * taskHasStalled abandons a task after 80 ticks without getting closer to the waypoint, or
	 * once it is older than 1200 ticks, allowing 3 path retries before that.
	 */
	private static final int TASK_STALL_TICKS = 80;
	private static final int TASK_MAX_TICKS = 1200;
	private static final int TASK_REPATH_LIMIT = 3;
	/**
	 * Each entry links a log block with its plank and leaf blocks. isNaturalLeaf uses the log/leaf
	 * pairing. In findStoredWoodFamily the list order decides which family a container counts for
	 * when it holds several kinds of log.
	 */
	private static final List<WoodFamily> WOOD_FAMILIES = List.of(
			new WoodFamily(class_2246.field_10431, class_2246.field_10161, class_2246.field_10503),
			new WoodFamily(class_2246.field_10037, class_2246.field_9975, class_2246.field_9988),
			new WoodFamily(class_2246.field_10511, class_2246.field_10148, class_2246.field_10539),
			new WoodFamily(class_2246.field_10306, class_2246.field_10334, class_2246.field_10335),
			new WoodFamily(class_2246.field_10533, class_2246.field_10218, class_2246.field_10098),
			new WoodFamily(class_2246.field_10010, class_2246.field_10075, class_2246.field_10035),
			new WoodFamily(class_2246.field_37545, class_2246.field_37577, class_2246.field_37551),
			new WoodFamily(class_2246.field_42729, class_2246.field_42751, class_2246.field_42731)
	);

	/**
	 * Package-private so that register creates the single instance whose method references are
	 * added to the event bus.
	 */
	VillageWorkManager() {
	}

	/**
	 * Creates the manager and subscribes its handlers. The two block handlers use the LOWEST
	 * priority, the others the bus default.
	 */
	public static void register() {
		VillageWorkManager manager = new VillageWorkManager();
		Events.EVENT_BUS.addListener(manager::onLevelTick);
		Events.EVENT_BUS.addListener(manager::onVillagerDrops);
		Events.EVENT_BUS.addListener(EventPriority.LOWEST, manager::onBlockPlaced);
		Events.EVENT_BUS.addListener(EventPriority.LOWEST, manager::onBlockBroken);
		Events.EVENT_BUS.addListener(manager::onRegisterCommands);
	}


	/**
	 * Per-tick entry point. Ladder help runs every tick for every villager near a player, markers
	 * every 20 ticks, batch selection every PASS_INTERVAL_TICKS, and batch dispatch every tick
	 * while at least one player is in the level.
	 */
	private void onLevelTick(LevelTickEvent.Post event) {
		// Only server levels of type class_3218 are handled; the first check and the type test
		// both have to pass.
		if (event.getLevel().method_8608() || !(event.getLevel() instanceof class_3218 level)) return;
		// A level-wide condition from method_54719 must hold, otherwise no villager work runs this
		// tick.
		if (!level.method_54719().method_54751()) return;


		// Villagers inside the boxes of several players are found once per player. The UUID set
		// makes sure assistLadderNavigation runs only once per villager per tick.
		Set<UUID> climbing = new HashSet<>();
		for (class_3222 player : level.method_18456()) {
			class_238 area = player.method_5829().method_1009(ACTIVE_PLAYER_RADIUS, 20, ACTIVE_PLAYER_RADIUS);
			for (class_1646 villager : level.method_8390(class_1646.class, area, class_1309::method_5805)) {
				if (climbing.add(villager.method_5667())) assistLadderNavigation(level, villager);
			}
		}

		// pass is the tick divided by 10, rounded down. For example tick 1234 gives pass 123, and
		// that number feeds FairVillagerScheduler.select.
		long tick = level.method_75260();
		if (tick % 20L == 0) showConstructionMarkers(level);
		if (tick % PASS_INTERVAL_TICKS == 0) scheduleWorkers(level, Math.floorDiv(tick, PASS_INTERVAL_TICKS));
		if (!level.method_18456().isEmpty()) {
			// dispatch gets the current tick, the pass interval and canWork, so a villager picked
			// earlier in the pass is checked again before updateWorker runs.
			workers.dispatch(level, tick, PASS_INTERVAL_TICKS, this::canWork, villager -> updateWorker(level, villager));
		}
	}

	/**
	 * Builds the candidate list for one pass from four boxes around each player. The 56-block box
	 * takes any working villager. The larger boxes take only miners, couriers, forge workers,
	 * lumberjacks or fishers whose module reports activeNear that player. A shared UUID set keeps
	 * each villager in the list once. The list is then cut to MAX_WORKERS_PER_PASS by
	 * FairVillagerScheduler.select for this pass.
	 */
	private void scheduleWorkers(class_3218 level, long pass) {
		Set<UUID> seen = new HashSet<>();
		List<class_1646> candidates = new ArrayList<>();
		int limit = SmartVillagersConfig.MAX_WORKERS_PER_PASS.get();
		for (class_3222 player : level.method_18456()) {
			class_238 area = player.method_5829().method_1009(ACTIVE_PLAYER_RADIUS, 20, ACTIVE_PLAYER_RADIUS);
			List<class_1646> villagers = level.method_8390(class_1646.class, area, this::canWork);
			for (class_1646 villager : villagers) {
				if (!seen.add(villager.method_5667())) continue;


				candidates.add(villager);
			}

			// Miners can work far from the player, so they are also looked for in a 192 by 64
			// block half-size box.
			class_238 mineArea = player.method_5829().method_1009(192, 64, 192);
			for (class_1646 miner : level.method_8390(class_1646.class, mineArea,
					v -> canWork(v) && MinerWork.handles(v) && MinerWork.activeNear(v, player))) {
				if (seen.add(miner.method_5667())) candidates.add(miner);
			}

			// Example: with COURIER_ROUTE_RADIUS 64 the delivery box reaches 64 + 56 + 16 = 136
			// blocks from the player horizontally and 56 vertically.
			double courierRadius = SmartVillagersConfig.COURIER_ROUTE_RADIUS.get() + ACTIVE_PLAYER_RADIUS;
			class_238 deliveryArea = player.method_5829().method_1009(courierRadius + 16, 56, courierRadius + 16);
			for (class_1646 worker : level.method_8390(class_1646.class, deliveryArea,
					v -> canWork(v) && (CourierWork.handles(v) && CourierWork.activeNear(v, player)
							|| ForgeWork.handles(v) && ForgeWork.activeNear(v, player)))) {
				if (seen.add(worker.method_5667())) candidates.add(worker);
			}

			// Lumberjacks and fishers are looked for in a 112 by 40 block half-size box.
			class_238 fieldArea = player.method_5829().method_1009(112, 40, 112);
			for (class_1646 worker : level.method_8390(class_1646.class, fieldArea,
					v -> canWork(v) && (LumberjackWork.handles(v) && LumberjackWork.activeNear(v, player)
							|| FishingWork.handles(v) && FishingWork.activeNear(v, player)))) {
				if (seen.add(worker.method_5667())) candidates.add(worker);
			}
		}
		// Candidates are in discovery order: each player's near box first, then the wider boxes.
		// Villagers found through an earlier player come first.
		workers.schedule(level, pass, FairVillagerScheduler.select(candidates, limit, pass));
	}

	/**
	 * A villager can work only while method_5805 holds, the same test onLevelTick uses for living
	 * villagers, and none of the three other entity flags is set.
	 */
	private boolean canWork(class_1646 villager) {
		return villager.method_5805() && !villager.method_6109() && !villager.method_18009() && !villager.method_5765();
	}

	/**
	 * Checked on every pass for an existing task, so turning off a config switch or the grief
	 * permission stops work already in progress. Courier tasks do not need the grief permission,
	 * storage is allowed for everyone, and building tasks and unknown names are refused, which
	 * makes updateWorker clear them.
	 */
	private boolean isTaskAllowed(class_3218 level, class_1646 villager, String task) {
		var profession = villager.method_7231().comp_3521();
		boolean canModifyWorld = PlatformHooks.canEntityGrief(level, villager);
		return switch (task) {
			// TASK_MINE is open to two professions, each with its own switch. The grief permission
			// is required in both cases.
			case TASK_CROP, TASK_HOE_PICKUP, TASK_FARMLAND -> profession.method_40225(class_3852.field_17056)
					&& SmartVillagersConfig.FARMERS_HARVEST.get() && canModifyWorld;
			case TASK_LOG -> profession.method_40225(class_3852.field_17058)
					&& SmartVillagersConfig.WOODCUTTERS_WORK.get() && canModifyWorld;
			case TASK_MINE -> (profession.method_40225(class_3852.field_17064)
					&& SmartVillagersConfig.MINERS_WORK.get()
					|| profession.method_40225(class_3852.field_17061)
					&& SmartVillagersConfig.BUILDERS_MINE.get()) && canModifyWorld;
			case TASK_MINE_SHAFT -> profession.method_40225(class_3852.field_17064)
					&& SmartVillagersConfig.MINERS_WORK.get() && canModifyWorld;
			case TASK_GARDEN_PICKUP, TASK_GARDEN_PLANT -> profession.method_40225(class_3852.field_17063)
					&& SmartVillagersConfig.GARDENERS_PLANT.get() && canModifyWorld;
			case TASK_BUILD_PICKUP, TASK_BUILD_PLACE -> false;
			case TASK_COURIER_PICKUP, TASK_COURIER_DELIVER -> profession.method_40225(class_3852.field_17057)
					&& SmartVillagersConfig.COURIERS_WORK.get();
			case TASK_STORAGE -> true;
			default -> false;
		};
	}

	/**
	 * Runs every tick, not only for scheduled villagers. Other movement owners win first.
	 * Automatic construction tasks are cancelled, and couriers with pending work are advanced here
	 * as well. For a villager still holding a build or storage task tied to a plan, it climbs a
	 * plan ladder when the target is at another height, or walks to the nearest ladder when the
	 * target is more than 2 blocks higher or lower.
	 */
	private void assistLadderNavigation(class_3218 level, class_1646 villager) {
		if (FireEscape.active(villager)
				|| LumberjackWork.ownsMovement(villager)
				|| FishingWork.ownsMovement(villager)) return;
		cancelAutomaticConstruction(villager);
		// A courier with pending work is ticked from this per-tick path and from updateWorker in
		// the same tick when it is also in the batch.
		if (CourierWork.hasPending(villager)) {
			CourierWork.tick(level, villager, this);
			return;
		}
		if (ConstructionPlanner.controls(level, villager)) return;
		class_2487 data = EntityData.get(villager);
		String task = data.method_68564(TASK_KEY, "");
		// Returns unless the task is TASK_BUILD_PLACE, TASK_BUILD_PICKUP or TASK_STORAGE and a
		// plan origin is stored; && binds tighter than ||, so the origin check applies to all
		// three.
		if (!TASK_BUILD_PLACE.equals(task) && !TASK_BUILD_PICKUP.equals(task)
				&& !TASK_STORAGE.equals(task) || !data.method_10545(BUILD_PLAN_ORIGIN_KEY)) return;


		Optional<VillageConstructionData.Plan> planResult = currentConstructionPlan(level, data);
		if (planResult.isEmpty()) return;


		VillageConstructionData.Plan plan = planResult.get();
		class_2338 feet = villager.method_24515();
		class_2338 target = movementTarget(villager);
		// Positive when the target is above the feet. For example a target at y 70 with feet at y
		// 66 gives 4, and the villager climbs.
		int vertical = target == null ? 0 : target.method_10264() - feet.method_10264();
		class_2338 touching = touchingPlanLadder(level, plan, feet);
		// Horizontal motion is damped to 45% and the vertical speed set to 0.24 upwards or -0.14
		// downwards, so the villager moves along the ladder instead of away from it.
		if (touching != null && target != null && vertical != 0) {
			// Push the villager along the ladder towards the target height.
			class_243 motion = villager.method_18798();
			double climbY = vertical < 0 ? -0.14 : 0.24;
			villager.method_18800(motion.field_1352 * 0.45, climbY, motion.field_1350 * 0.45);
			villager.method_38785();
		} else if (target != null && Math.abs(vertical) > 2) {
			findNearestPlanLadder(level, plan, feet)
					.ifPresent(ladder -> moveTo(villager, ladder, 0.88));
		}
	}

	/**
	 * Uses the stored task target when one exists, otherwise the position of the brain's
	 * walk-target memory, and null if there is neither.
	 */
	private class_2338 movementTarget(class_1646 villager) {
		class_2487 data = EntityData.get(villager);
		if (data.method_10545(TARGET_KEY)) return class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		return villager.method_18868().method_18904(class_4140.field_18445)
				.map(class_4142::method_19094)
				.map(target -> target.method_18989())
				.orElse(null);
	}

	/**
	 * Looks at the feet block first, then the block above, then the block below, and returns the
	 * first that is a plan ladder.
	 */
	private class_2338 touchingPlanLadder(class_3218 level, VillageConstructionData.Plan plan, class_2338 feet) {
		if (isPlanLadder(level, plan, feet)) return feet;
		if (isPlanLadder(level, plan, feet.method_10084())) return feet.method_10084();
		if (isPlanLadder(level, plan, feet.method_10074())) return feet.method_10074();
		return null;
	}

	/**
	 * Heights 1 to 16 above the plan origin are the only ones checked. Example: origin y 64 and
	 * pos y 70 gives relativeY 6, so pos must equal BuildingTemplate.ladderPos(plan, 6) and hold
	 * the block placed by SHAFT_LADDER.
	 */
	private boolean isPlanLadder(class_3218 level, VillageConstructionData.Plan plan, class_2338 pos) {
		int relativeY = pos.method_10264() - plan.origin().method_10264();
		return relativeY >= 1 && relativeY <= 16
				&& pos.equals(BuildingTemplate.ladderPos(plan, relativeY))
				&& level.method_8320(pos).method_27852(class_2246.field_9983);
	}

	/**
	 * Scans all 16 template ladder heights and keeps the one with the smallest squared distance to
	 * center that actually holds the ladder block. On a tie the lower ladder stays.
	 */
	private Optional<class_2338> findNearestPlanLadder(class_3218 level, VillageConstructionData.Plan plan, class_2338 center) {
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int relativeY = 1; relativeY <= 16; relativeY++) {
			class_2338 pos = BuildingTemplate.ladderPos(plan, relativeY);
			if (!level.method_8320(pos).method_27852(class_2246.field_9983)) continue;
			double distance = center.method_10262(pos);
			if (distance < bestDistance) {
				best = pos.method_10062();
				bestDistance = distance;
			}
		}
		return Optional.ofNullable(best);
	}


	/**
	 * Drops TASK_BUILD_PICKUP and TASK_BUILD_PLACE for any villager, and TASK_MINE for villagers
	 * ConstructionPlanner treats as builders, then stops navigation. Other tasks are left alone.
	 */
	private void cancelAutomaticConstruction(class_1646 villager) {
		class_2487 data = EntityData.get(villager);
		String task = data.method_68564(TASK_KEY, "");
		if (TASK_BUILD_PICKUP.equals(task) || TASK_BUILD_PLACE.equals(task)
				|| ConstructionPlanner.builder(villager) && TASK_MINE.equals(task)) {
			clearTask(villager);
			villager.method_5942().method_6340();
		}
	}

	/**
	 * Forwards the emergency to seven work modules. updateWorker calls it instead of doing any
	 * work while FireEscape is active.
	 */
	public static void pauseForEmergency(class_1646 villager) {
		MinerWork.pauseForEmergency(villager);
		CourierWork.pauseForEmergency(villager);
		ScienceWork.pauseForEmergency(villager);
		ForgeWork.pauseForEmergency(villager);
		CookWork.pauseForEmergency(villager);
		LumberjackWork.pauseForEmergency(villager);
		FishingWork.pauseForEmergency(villager);
	}

	/**
	 * Order matters here; the first handler that applies returns. Fire escape comes first. Then
	 * pending work of the miner, courier, lumberjack and fishing modules. Construction control and
	 * maintenance come next, then customer control and pending science or business work. After
	 * that come the profession modules in a fixed order. Rebels do nothing. Only villagers left
	 * over reach the built-in farm, mine, garden, log and courier tasks below.
	 */
	void updateWorker(class_3218 level, class_1646 villager) {
		if (FireEscape.active(villager)) {
			pauseForEmergency(villager);
			return;
		}
		cancelAutomaticConstruction(villager);
		if (MinerWork.hasPending(villager)) { MinerWork.tick(level, villager, this); return; }
		if (CourierWork.hasPending(villager)) { CourierWork.tick(level, villager, this); return; }
		if (LumberjackWork.hasPending(villager)) {
			LumberjackWork.tick(level, villager, this);
			return;
		}
		if (FishingWork.hasPending(villager)) {
			FishingWork.tick(level, villager, this);
			return;
		}
		if (ConstructionPlanner.controls(level, villager)) {
			// A villager under construction control gives up any maintenance job before returning,
			// so it never holds both.
			MaintenanceWork.release(villager, this);
			return;
		}
		if (MaintenanceWork.tick(level, villager, this)) return;
		if (BusinessWork.controlsCustomer(level, villager)) return;
		if (ScienceWork.hasPending(villager)) { ScienceWork.tick(level, villager, this); return; }
		if (BusinessWork.hasPending(villager)) { BusinessWork.tick(level, villager, this); return; }
		if (CookWork.handles(villager)) { CookWork.tick(level, villager, this); return; }
		if (BeekeeperWork.handles(villager)) { BeekeeperWork.tick(level, villager, this); return; }
		if (CourierWork.handles(villager)) { CourierWork.tick(level, villager, this); return; }
		if (MinerWork.handles(villager)) { MinerWork.tick(level, villager, this); return; }
		if (LumberjackWork.handles(villager)) {
			LumberjackWork.tick(level, villager, this);
			return;
		}
		// legacyParcel marks a villager that still carries cargo under a courier task from this
		// class. Such a villager skips the fishing module so the built-in courier runners below
		// can finish the delivery.
		String savedTask = EntityData.get(villager).method_68564(TASK_KEY, "");
		boolean legacyParcel = !VillagerCargo.get(villager).method_7960()
				&& (TASK_COURIER_PICKUP.equals(savedTask)
						|| TASK_COURIER_DELIVER.equals(savedTask));
		// A fisher carrying leftover cargo first empties it into storage; only with empty cargo
		// does FishingWork run.
		if (FishingWork.handles(villager) && !legacyParcel) {
			class_1799 inherited = VillagerCargo.get(villager);
			if (!inherited.method_7960()) runStorageTask(level, villager, EntityData.get(villager),
					inherited);
			else FishingWork.tick(level, villager, this);
			return;
		}
		if (ScienceWork.handles(villager)) { ScienceWork.tick(level, villager, this); return; }
		if (BusinessWork.handles(villager)) { BusinessWork.tick(level, villager, this); return; }
		if (ForgeWork.handles(villager)) {
			class_1799 inherited = VillagerCargo.get(villager);
			if (!inherited.method_7960()) runStorageTask(level, villager, EntityData.get(villager),
					inherited);
			else ForgeWork.tick(level, villager, this);
			return;
		}
		// Rebels get no built-in tasks, even with cargo.
		if (RebelProfession.isRebel(villager)) return;


		class_2487 data = EntityData.get(villager);
		class_1799 cargo = VillagerCargo.get(villager);
		// Time of day is the level time modulo 24000, kept non-negative by floorMod. Work time is
		// the first 12000 ticks, unless method_6113 holds. Example: time 30000 gives 6000, which
		// is work time.
		long dayTime = Math.floorMod(level.method_8532(), 24000L);
		boolean workTime = dayTime < 12000L && !villager.method_6113();
		// Farmers run FarmerFood.keepHarvest on every pass. cargo is read again afterwards because
		// that call can change what the villager carries.
		if (villager.method_7231().comp_3521().method_40225(class_3852.field_17056)
				&& SmartVillagersConfig.FARMERS_HARVEST.get()) {
			FarmerFood.keepHarvest(villager);
			cargo = VillagerCargo.get(villager);
			if (workTime && PlatformHooks.canEntityGrief(level, villager)) {
				FarmerFood.share(level, villager);
			}
		}
		String currentTask = data.method_68564(TASK_KEY, "");
		// Compensates for passes this courier was not scheduled. Any gap above 20 ticks since the
		// last recorded work tick moves both stall stamps forward. Example: last 1000 and now 1100
		// gives 80 paused ticks, so TASK_STARTED and TASK_PROGRESS_TIME both grow by 80.
		if (TASK_COURIER_DELIVER.equals(currentTask) && !cargo.method_7960()) {
			// Ticks spent without being scheduled do not count towards the stall timers.
			long now = level.method_75260();
			long previous = data.method_68080("SmartVillagersCourierLastWorkTick", 0L);
			if (previous > 0L && now > previous + 20L) {
				long pausedTicks = now - previous - 20L;
				data.method_10544(TASK_STARTED_KEY, data.method_68080(TASK_STARTED_KEY, 0L) + pausedTicks);
				data.method_10544(TASK_PROGRESS_TIME_KEY,
						data.method_68080(TASK_PROGRESS_TIME_KEY, 0L) + pausedTicks);
			}
			data.method_10544("SmartVillagersCourierLastWorkTick", now);
		}
		// Cargo goes to storage when it reaches MAX_CARGO or work time is over. Build placing and
		// courier delivery are exempt because their cargo is what they deliver. Without a storage
		// task in progress, this also waits for NEXT_SEARCH_KEY.
		if (!cargo.method_7960() && (cargo.method_7947() >= SmartVillagersConfig.MAX_CARGO.get() || !workTime)
				&& !TASK_BUILD_PLACE.equals(currentTask)
				&& !TASK_COURIER_DELIVER.equals(currentTask)) {
			if (!TASK_STORAGE.equals(data.method_68564(TASK_KEY, ""))
					&& level.method_75260() < data.method_68080(NEXT_SEARCH_KEY, 0L)) return;


			runStorageTask(level, villager, data, cargo);
			return;
		}

		// Outside work time most tasks are dropped. A delivering courier keeps its task and cargo
		// but stops, and its stall stamps are reset to now, so the night does not count against
		// it.
		if (!workTime) {
			if (TASK_COURIER_DELIVER.equals(currentTask) && !cargo.method_7960()) {
				villager.method_5942().method_6340();
				villager.method_18868().method_18875(class_4140.field_18445);
				data.method_10544(TASK_STARTED_KEY, level.method_75260());
				data.method_10544(TASK_PROGRESS_TIME_KEY, level.method_75260());
				data.method_10549(TASK_BEST_DISTANCE_KEY, Double.MAX_VALUE);
				data.method_10569(TASK_REPATHS_KEY, 0);
				return;
			}
			clearTask(villager);
			return;
		}
		// An existing task is first checked for permission and stalling and then handed to its
		// runner. An unrecognised task name falls through to clearTask and then to a fresh search
		// on the same pass.
		String task = data.method_68564(TASK_KEY, "");
		if (!task.isEmpty()) {
			if (!isTaskAllowed(level, villager, task)) {
				clearTask(villager);
				// A task that is no longer allowed still sends held cargo to storage; with nothing
				// held the next search waits 40 ticks.
				if (!cargo.method_7960()) {
					runStorageTask(level, villager, data, cargo);
				} else {
					data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
				}
				return;
			}
			// A stalled log task marks its root as blocked for 600 ticks so the next search picks
			// another tree. Every stalled task then waits 100 ticks before searching again.
			if (taskHasStalled(level, villager, data)) {
				if (TASK_LOG.equals(task) && data.method_10545(TARGET_KEY)) {
					data.method_10544(LOG_BLOCKED_TARGET_KEY, data.method_68080(TARGET_KEY, 0L));
					data.method_10544(LOG_BLOCKED_UNTIL_KEY, level.method_75260() + 60L * PASS_INTERVAL_TICKS);
				}
				clearTask(villager);
				data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 10L * PASS_INTERVAL_TICKS);
				return;
			}
			if (TASK_HOE_PICKUP.equals(task) || TASK_FARMLAND.equals(task)) {
				runFarmerSoilTask(level, villager, data, TASK_HOE_PICKUP.equals(task));
				return;
			}
			if (TASK_CROP.equals(task)) {
				runCropTask(level, villager, data);
				return;
			}
			if (TASK_LOG.equals(task)) {
				runLogTask(level, villager, data);
				return;
			}
			if (TASK_MINE.equals(task)) {
				runMiningTask(level, villager, data);
				return;
			}
			if (TASK_MINE_SHAFT.equals(task)) {
				runMineShaftTask(level, villager, data);
				return;
			}
			if (TASK_GARDEN_PICKUP.equals(task)) {
				runGardenPickupTask(level, villager, data);
				return;
			}
			if (TASK_GARDEN_PLANT.equals(task)) {
				runGardenPlantTask(level, villager, data);
				return;
			}
			if (TASK_BUILD_PICKUP.equals(task)) {
				runBuildPickupTask(level, villager, data);
				return;
			}
			if (TASK_BUILD_PLACE.equals(task)) {
				runBuildPlaceTask(level, villager, data);
				return;
			}
			if (TASK_STORAGE.equals(task)) {
				runStorageTask(level, villager, data, cargo);
				return;
			}
			if (TASK_COURIER_PICKUP.equals(task)) {
				runCourierPickupTask(level, villager, data);
				return;
			}
			if (TASK_COURIER_DELIVER.equals(task)) {
				runCourierDeliverTask(level, villager, data);
				return;
			}
			clearTask(villager);
		}

		// No task, or the task was just cleared above: searching waits until NEXT_SEARCH_KEY
		// passes.
		if (level.method_75260() < data.method_68080(NEXT_SEARCH_KEY, 0L)) {
			return;
		}

		// Professions are checked in a fixed order and the first task found wins. A villager
		// matching no branch either takes its cargo to storage or waits 60 ticks.
		var profession = villager.method_7231().comp_3521();
		boolean canModifyWorld = PlatformHooks.canEntityGrief(level, villager);
		if (profession.method_40225(class_3852.field_17056) && SmartVillagersConfig.FARMERS_HARVEST.get()
				&& canModifyWorld) {
			// Farmers prefer soil work from FarmerSoil.plan over harvesting. The first soil step
			// runs at once with the planned access position, so the villager starts moving on this
			// pass.
			FarmerSoil.Action soil = FarmerSoil.plan(level, villager, this);
			if (soil != null) {
				setTask(villager, soil.pickup() ? TASK_HOE_PICKUP : TASK_FARMLAND, soil.target());
				runFarmerSoilTask(level, villager, data, soil.pickup(), soil.access());
				return;
			}
			Optional<class_2338> crop = findNearestMatureCrop(level, villager.method_24515());
			// A mature crop is taken only if the minimum yield fits in the cargo, checked with
			// cargoAcceptsCrop.
			if (crop.isPresent() && cargoAcceptsCrop(level.method_8320(crop.get()), villager)) {
				setTask(villager, TASK_CROP, crop.get());
				moveTo(villager, crop.get(), 0.75D);
				return;
			}
		}

		// Miners first look for an exposed resource matching their cargo. Only when empty-handed
		// and finding none do they work on the village shaft.
		if (profession.method_40225(class_3852.field_17064) && SmartVillagersConfig.MINERS_WORK.get()
				&& canModifyWorld) {
			Optional<class_2338> resource = findNearestMineableResource(level, villager.method_24515(), cargo);
			if (resource.isPresent()) {
				setTask(villager, TASK_MINE, resource.get());
				moveTo(villager, resource.get(), 0.76D);
				return;
			}
			if (cargo.method_7960() && planMineShaftWork(level, villager, data)) return;
		}

		// Gardeners with empty hands fetch a plant from a container. Carrying a plant, they plant
		// it or return it to storage when no spot is free. Cargo that is not a plant falls through
		// to the later branches.
		if (profession.method_40225(class_3852.field_17063) && SmartVillagersConfig.GARDENERS_PLANT.get()
				&& canModifyWorld) {
			if (cargo.method_7960()) {
				Optional<class_2338> supplies = findNearestGardenStorage(level, villager.method_24515());
				if (supplies.isPresent()) {
					setTask(villager, TASK_GARDEN_PICKUP, supplies.get());
					moveTo(villager, supplies.get(), 0.76D);
					return;
				}
			} else if (isGardenPlant(cargo)) {
				Optional<class_2338> plantingSpot = findGardenPlantingSpot(
						level, villager.method_24515(), cargo);
				if (plantingSpot.isPresent()) {
					setTask(villager, TASK_GARDEN_PLANT, plantingSpot.get());
					moveTo(villager, plantingSpot.get(), 0.76D);
					return;
				}
				runStorageTask(level, villager, data, cargo);
				return;
			}
		}

		// A log is taken only if its item fits the cargo and a reachable stand spot within 3.2
		// blocks exists. That spot is saved under LOG_ACCESS_KEY so runLogTask can reuse it.
		if (profession.method_40225(class_3852.field_17058) && SmartVillagersConfig.WOODCUTTERS_WORK.get()
				&& canModifyWorld) {
			Optional<class_2338> log = findNearestNaturalLog(level, villager);
			if (log.isPresent() && VillagerCargo.canAdd(villager, level.method_8320(log.get()).method_26204().method_8389())) {
				Optional<class_2338> access = findReachableStandPosition(
						level, villager, log.get(), 2, -1, 1, 3.2D);
				if (access.isPresent()) {
					setTask(villager, TASK_LOG, log.get());
					data.method_10544(LOG_ACCESS_KEY, access.get().method_10063());
					moveTo(villager, access.get(), 0.72D);
					return;
				}
			}
		}

		// Couriers start a transfer only with empty cargo. planCourierWork writes its own 100-tick
		// back-off when no transfer exists.
		if (profession.method_40225(class_3852.field_17057)
				&& SmartVillagersConfig.COURIERS_WORK.get()
				&& cargo.method_7960()
				&& planCourierWork(level, villager, data)) return;

		if (!cargo.method_7960()) {
			runStorageTask(level, villager, data, cargo);
		} else {
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 60L);
		}
	}

	/**
	 * Rebuilds the access position from NAV_TARGET_KEY. When no waypoint is stored it defaults to
	 * the target, and a waypoint equal to the target counts as "no access known", passed on as
	 * null.
	 */
	private void runFarmerSoilTask(class_3218 level, class_1646 villager, class_2487 data, boolean pickup) {
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		class_2338 plannedAccess = class_2338.method_10092(data.method_68080(NAV_TARGET_KEY, target.method_10063()));
		runFarmerSoilTask(level, villager, data, pickup, plannedAccess.equals(target) ? null : plannedAccess);
	}

	/**
	 * Checks that the soil target is still valid, then completes the work once the villager is
	 * within 3 blocks with a clear line of sight. Otherwise it walks to the given access spot, or
	 * to a new stand spot within 2 blocks sideways and -1 to +1 in height. Each ending clears the
	 * task with a 20-tick back-off.
	 */
	private void runFarmerSoilTask(
			class_3218 level, class_1646 villager, class_2487 data, boolean pickup, class_2338 access) {
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		if (!FarmerSoil.validTarget(level, villager, target, pickup)) {
			clearTask(villager);
			villager.method_5942().method_6340();
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 20L);
			return;
		}
		if (isClose(villager, target, 3.0D)
				&& hasClearLineOfSight(level, villager, villager.method_24515(), target)) {
			FarmerSoil.complete(level, villager, target, pickup);
			clearTask(villager);
			villager.method_5942().method_6340();
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 20L);
			return;
		}
		if (access == null || !isSafeStandPosition(level, access)
				|| !hasClearLineOfSight(level, villager, access, target)) {
			access = findReachableStandPosition(level, villager, target, 2, -1, 1, 3.0D).orElse(null);
		}
		if (access == null) {
			clearTask(villager);
			villager.method_5942().method_6340();
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 20L);
			return;
		}
		moveTo(villager, access, 0.75D);
	}

	/**
	 * The crop must still be a class_2302 block, pass method_9825 and fit the cargo, or the task
	 * ends with a 20-tick wait. The harvest replaces the block with crop.method_9828(0) instead of
	 * removing it, and the yield is added to the cargo.
	 */
	private void runCropTask(class_3218 level, class_1646 villager, class_2487 data) {
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		class_2680 state = level.method_8320(target);
		if (!(state.method_26204() instanceof class_2302 crop) || !crop.method_9825(state)
				|| !cargoAcceptsCrop(state, villager)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 20L);
			return;
		}
		if (!isClose(villager, target, 3.0D)) {
			moveTo(villager, target, 0.75D);
			return;
		}
		// With the level passed in, cropYield adds a random bonus, so the real count is checked
		// against cargo space again before the block is changed.
		CropYield yield = cropYield(state, level);
		if (yield == null || !VillagerCargo.canAdd(villager, yield.item(), yield.count())
				|| !PlatformHooks.canEntityDestroy(level, target, villager)) {
			clearTask(villager);
			if (!VillagerCargo.get(villager).method_7960()) {
				runStorageTask(level, villager, data, VillagerCargo.get(villager));
			}
			return;
		}
		if (!level.method_8652(target, crop.method_9828(0), 3)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
			return;
		}
		// The apprenticeship bonus adds one item only if the total stays below MAX_CARGO. Example:
		// carrying 10 with a yield of 3 and MAX_CARGO 16 gives 13 < 16, so 4 items are added.
		int amount = yield.count();
		if (Apprenticeship.bonusHarvest(villager, state)
				&& VillagerCargo.get(villager).method_7947() + amount
						< SmartVillagersConfig.MAX_CARGO.get()
				&& VillagerCargo.canAdd(villager, yield.item(), amount + 1)) {
			amount++;
		}
		// Apprenticeship.harvested is credited only when VillagerCargo.add succeeds.
		if (VillagerCargo.add(villager, yield.item(), amount)) Apprenticeship.harvested(level, villager, state);
		FarmerFood.keepHarvest(villager);
		celebrateWork(level, villager, target, state);
		clearTask(villager);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 16L);
	}

	/**
	 * Fells a whole tree at once. The root must still be a log on natural ground and the villager
	 * must reach its stand spot. The connected tree must pass findNaturalTree, fit the cargo and
	 * be breakable everywhere. Then every log is removed from the top down and counted into the
	 * cargo.
	 */
	private void runLogTask(class_3218 level, class_1646 villager, class_2487 data) {
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		class_2680 state = level.method_8320(target);
		if (!state.method_26164(class_3481.field_39030) || !isNaturalGround(level.method_8320(target.method_10074()))) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 30L);
			return;
		}

		// The stored stand spot is reused while it is still safe and can see the target. Otherwise
		// a new one is searched, and if none exists the root is blocked for 600 ticks with a
		// 100-tick back-off.
		class_2338 access = data.method_10545(LOG_ACCESS_KEY)
				? class_2338.method_10092(data.method_68080(LOG_ACCESS_KEY, 0L)) : null;
		if (access == null || !isSafeStandPosition(level, access)
				|| !hasClearLineOfSight(level, villager, access, target)) {
			Optional<class_2338> accessResult = findReachableStandPosition(
					level, villager, target, 2, -1, 1, 3.2D);
			if (accessResult.isEmpty()) {
				data.method_10544(LOG_BLOCKED_TARGET_KEY, target.method_10063());
				data.method_10544(LOG_BLOCKED_UNTIL_KEY, level.method_75260() + 60L * PASS_INTERVAL_TICKS);
				clearTask(villager);
				data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 10L * PASS_INTERVAL_TICKS);
				return;
			}
			access = accessResult.get();
			data.method_10544(LOG_ACCESS_KEY, access.method_10063());
		}
		if (!isClose(villager, access, 1.4D)) {
			moveTo(villager, access, 0.72D);
			return;
		}

		Optional<NaturalTree> treeResult = findNaturalTree(level, target);
		if (treeResult.isEmpty()) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 30L);
			return;
		}

		// The whole tree has to fit next to the cargo. Example: a stack limit of 64 with 50 logs
		// carried leaves room for 14, so a 20-log tree sends the villager to storage first.
		NaturalTree tree = treeResult.get();
		class_1792 item = tree.log().method_8389();
		class_1799 cargo = VillagerCargo.get(villager);
		int cargoCount = cargo.method_7960() ? 0 : cargo.method_7947();
		int stackLimit = new class_1799(item).method_7914();
		if (!VillagerCargo.canAdd(villager, item) || tree.logs().size() > stackLimit - cargoCount) {
			if (!cargo.method_7960()) {
				runStorageTask(level, villager, data, cargo);
			} else {
				clearTask(villager);
				data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 100L);
			}
			return;
		}
		// Permission is checked for every log before any is broken, so a refusal leaves the tree
		// whole and blocks this root for 1200 ticks.
		for (class_2338 logPos : tree.logs()) {
			if (!PlatformHooks.canEntityDestroy(level, logPos, villager)) {
				data.method_10544(LOG_BLOCKED_TARGET_KEY, target.method_10063());
				data.method_10544(LOG_BLOCKED_UNTIL_KEY, level.method_75260() + 1200L);
				clearTask(villager);
				data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 100L);
				return;
			}
		}

		// A log is counted only if it is still the same block and the change actually happened.
		// removed can therefore be smaller than the tree size when the world changed in between.
		int removed = 0;
		for (class_2338 logPos : tree.logs()) {
			class_2680 logState = level.method_8320(logPos);
			if (logState.method_26164(class_3481.field_39030)
					&& logState.method_26204() == tree.log()
					&& level.method_8652(logPos, class_2246.field_10124.method_9564(), 3)) {
				removed++;
			}
		}
		VillagerCargo.add(villager, item, removed);
		celebrateWork(level, villager, target, state);
		clearTask(villager);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
	}

	/**
	 * Everything that can fail is checked before walking: yield, exposure, cargo room and
	 * permission. The villager then walks to within 3.2 blocks and replaces the block with the
	 * default state of class_2246.field_10124. The yield comes from the state read before the
	 * change.
	 */
	private void runMiningTask(class_3218 level, class_1646 villager, class_2487 data) {
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		class_2680 state = level.method_8320(target);
		MiningYield yield = miningYield(state, level);
		if (yield == null || !isExposedResource(level, target)
				|| !VillagerCargo.canAdd(villager, yield.item(), yield.count())
				|| !PlatformHooks.canEntityDestroy(level, target, villager)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 30L);
			return;
		}
		if (!isClose(villager, target, 3.2D)) {
			moveTo(villager, target, 0.7D);
			return;
		}
		if (!level.method_8652(target, class_2246.field_10124.method_9564(), 3)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
			return;
		}
		VillagerCargo.add(villager, yield.item(), yield.count());
		celebrateWork(level, villager, target, state);
		clearTask(villager);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 28L);
	}

	/**
	 * Gives a miner the next shaft step near the nearest bell. A bell whose settings have priority
	 * 1 gets no shaft. The first visit picks and stores an entrance for the bell, and the step
	 * found is saved in SHAFT_ACTION_KEY for runMineShaftTask.
	 */
	private boolean planMineShaftWork(class_3218 level, class_1646 miner, class_2487 data) {
		Optional<class_2338> bellResult = findNearestBell(level, miner.method_24515());
		if (bellResult.isEmpty()) return false;
		class_2338 bell = bellResult.get();
		VillageConstructionData construction = VillageConstructionData.get(level);
		if (construction.settings(bell).priority() == 1) return false;
		class_2338 entrance = construction.mineEntrance(bell).orElse(null);
		if (entrance == null) {
			entrance = chooseMineEntrance(level, bell);
			construction.setMineEntrance(bell, entrance);
		}
		Optional<ShaftAction> action = findMineShaftAction(
				level, entrance, construction.villageStage(bell));
		if (action.isEmpty()) return false;
		setTask(miner, TASK_MINE_SHAFT, action.get().pos());
		data.method_10569(SHAFT_ACTION_KEY, action.get().type());
		moveTo(miner, action.get().pos(), 0.76D);
		return true;
	}

	// Walks down the shaft and returns the first step that still needs work.
	private Optional<ShaftAction> findMineShaftAction(class_3218 level, class_2338 entrance, int villageStage) {
		// Shaft depth grows with the village stage, clamped to 0..3. Stage 0 allows depth 12,
		// stage 2 allows 20, and stage 3 or higher allows 24.
		int maximumDepth = 12 + Math.max(0, Math.min(3, villageStage)) * 4;
		// Works from the top down and returns the first step still missing. Support on one side
		// comes before digging, digging before the ladder, and the torch niche only once the
		// ladder is in.
		for (int depth = 0; depth <= maximumDepth; depth++) {
			class_2338 shaft = entrance.method_10087(depth);
			// The shaft stops 4 blocks above method_31607. Reaching that height ends the search
			// with no action.
			if (shaft.method_10264() <= level.method_31607() + 4) return Optional.empty();
			if (needsSupport(level, shaft.method_10072())) {
				return Optional.of(new ShaftAction(shaft.method_10072(), SHAFT_SUPPORT));
			}
			class_2680 state = level.method_8320(shaft);
			// A block that is neither empty nor a ladder is dug out. A negative method_26214 value
			// or a block entity there stops the whole shaft instead.
			if (!state.method_26215() && !state.method_27852(class_2246.field_9983)) {
				if (state.method_26214(level, shaft) < 0.0F || level.method_8321(shaft) != null) {
					return Optional.empty();
				}
				return Optional.of(new ShaftAction(shaft, SHAFT_DIG));
			}
			if (state.method_26215()) return Optional.of(new ShaftAction(shaft, SHAFT_LADDER));
			// Every fourth depth gets a niche on the side given by method_10078. Its block is dug
			// out first, and the torch block is placed only once the niche is empty and the block
			// can survive there.
			if (depth > 0 && depth % 4 == 0) {
				class_2338 torchPos = shaft.method_10078();
				class_2680 torchState = level.method_8320(torchPos);
				if (!torchState.method_26215() && !torchState.method_27852(class_2246.field_10336)) {
					if (torchState.method_26214(level, torchPos) < 0.0F
							|| level.method_8321(torchPos) != null) return Optional.empty();
					return Optional.of(new ShaftAction(torchPos, SHAFT_DIG));
				}
				if (torchState.method_26215() && class_2246.field_10336.method_9564().method_26184(level, torchPos)) {
					return Optional.of(new ShaftAction(torchPos, SHAFT_TORCH));
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Tries eight offsets around the bell, the 7-block diagonals first and then 9 blocks along
	 * each axis. The candidate is one block below the surface from method_8624. It is accepted
	 * when it and the block above hold no fluid and it has no block entity. With none suitable,
	 * the block under the bell is used.
	 */
	private class_2338 chooseMineEntrance(class_3218 level, class_2338 bell) {
		int[][] offsets = {{7, 7}, {-7, 7}, {7, -7}, {-7, -7}, {0, 9}, {9, 0}, {0, -9}, {-9, 0}};
		for (int[] offset : offsets) {
			int x = bell.method_10263() + offset[0];
			int z = bell.method_10260() + offset[1];
			int surface = level.method_8624(class_2902.class_2903.field_13203, x, z);
			class_2338 entrance = new class_2338(x, surface - 1, z);
			if (!level.method_8316(entrance).method_15769()
					|| !level.method_8316(entrance.method_10084()).method_15769()
					|| level.method_8321(entrance) != null) continue;
			return entrance;
		}
		return bell.method_10074();
	}

	// A support spot is filled only while it is empty or replaceable and holds no block entity.
	private static boolean needsSupport(class_3218 level, class_2338 pos) {
		class_2680 state = level.method_8320(pos);
		return (state.method_26215() || state.method_45474()) && level.method_8321(pos) == null;
	}

	/**
	 * Walks to within 3.2 blocks and performs the stored step. Every step ends the task with an
	 * 18-tick back-off, even when nothing changed, so the next search recomputes the shaft from
	 * the world.
	 */
	private void runMineShaftTask(class_3218 level, class_1646 miner, class_2487 data) {
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		int action = data.method_68083(SHAFT_ACTION_KEY, SHAFT_DIG);
		if (!isClose(miner, target, 3.2D)) {
			moveTo(miner, target, 0.76D);
			return;
		}
		class_2680 oldState = level.method_8320(target);
		if (action == SHAFT_DIG) {
			// Digging skips empty spots, ladders, torches, blocks with negative method_26214,
			// block entities and refused positions, so a step that already happened is not redone.
			if (oldState.method_26215() || oldState.method_27852(class_2246.field_9983)
					|| oldState.method_27852(class_2246.field_10336)
					|| oldState.method_26214(level, target) < 0.0F
					|| level.method_8321(target) != null
					|| !PlatformHooks.canEntityDestroy(level, target, miner)) {
				clearTask(miner);
				return;
			}
			// The block's item and mining yield are read before the block is replaced. The cargo
			// gets the yield if it fits, otherwise one of the block's own item, unless that item
			// is class_1802.field_8162.
			class_1792 item = oldState.method_26204().method_8389();
			MiningYield yield = miningYield(oldState, level);
			if (!level.method_8652(target, class_2246.field_10124.method_9564(), 3)) {
				clearTask(miner);
				data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
				return;
			}
			if (yield != null && VillagerCargo.canAdd(miner, yield.item(), yield.count())) {
				VillagerCargo.add(miner, yield.item(), yield.count());
			} else if (item != class_1802.field_8162 && VillagerCargo.canAdd(miner, item, 1)) {
				VillagerCargo.add(miner, item, 1);
			}
			celebrateWork(level, miner, target, oldState);
		} else if (action == SHAFT_SUPPORT) {
			// Support is placed only where needsSupport still holds and breaking is permitted,
			// using the default state of class_2246.field_10445.
			if (needsSupport(level, target) && PlatformHooks.canEntityDestroy(level, target, miner)) {
				level.method_8652(target, class_2246.field_10445.method_9564(), 3);
				level.method_65096(class_2398.field_11211, target.method_10263() + 0.5,
						target.method_10264() + 0.5, target.method_10260() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
			}
		} else if (action == SHAFT_LADDER) {
			// The ladder is placed with its class_2399.field_11253 property set to
			// class_2350.field_11043, and only into an empty spot where it can survive.
			class_2680 ladder = class_2246.field_9983.method_9564()
					.method_11657(class_2399.field_11253, class_2350.field_11043);
			if (oldState.method_26215() && ladder.method_26184(level, target)) {
				level.method_8652(target, ladder, 3);
			}
		} else if (action == SHAFT_TORCH) {
			class_2680 torch = class_2246.field_10336.method_9564();
			if (oldState.method_26215() && torch.method_26184(level, target)) {
				level.method_8652(target, torch, 3);
			}
		}
		clearTask(miner);
		data.method_10551(SHAFT_ACTION_KEY);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 18L);
	}

	/**
	 * Takes one plant from the container at the target, and only while the villager carries
	 * nothing. A container without plants ends the task with a 60-tick wait.
	 */
	private void runGardenPickupTask(class_3218 level, class_1646 villager, class_2487 data) {
		if (!VillagerCargo.get(villager).method_7960()) {
			clearTask(villager);
			return;
		}
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		if (!(level.method_8321(target) instanceof class_1263 storage)
				|| !hasGardenPlant(storage)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 60L);
			return;
		}
		if (!isClose(villager, target, 3.0D)) {
			moveTo(villager, target, 0.76D);
			return;
		}
		// extractOneGardenPlant takes a single item from the first matching slot, so a gardener
		// holds at most one plant.
		class_1799 plant = extractOneGardenPlant(storage);
		if (!plant.method_7960()) {
			VillagerCargo.set(villager, plant);
			level.method_65096(class_2398.field_11211, villager.method_23317(),
					villager.method_23318() + 1.4D, villager.method_23321(), 3, 0.2, 0.25, 0.2, 0.01);
		}
		clearTask(villager);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 20L);
	}

	/**
	 * Plants one carried item at the target once within 2.8 blocks. Spacing is checked again with
	 * isValidGardenSpot because the area may have changed since the spot was chosen. Then one item
	 * is taken from the cargo, and the next search waits 100 ticks.
	 */
	private void runGardenPlantTask(class_3218 level, class_1646 villager, class_2487 data) {
		class_1799 cargo = VillagerCargo.get(villager);
		class_2338 target = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		class_2248 plantBlock = gardenPlantBlock(cargo);
		if (plantBlock == class_2246.field_10124 || !isValidGardenSpot(level, target, plantBlock)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
			return;
		}
		if (!isClose(villager, target, 2.8D)) {
			moveTo(villager, target, 0.76D);
			return;
		}
		class_2680 plantedState = plantBlock.method_9564();
		if (!level.method_8652(target, plantedState, 3)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
			return;
		}
		level.method_8396(null, target, plantedState.method_26231().method_10598(),
				class_3419.field_15245, 0.55F, 1.05F);
		level.method_65096(class_2398.field_11211, target.method_10263() + 0.5,
				target.method_10264() + 0.7, target.method_10260() + 0.5, 5, 0.25, 0.3, 0.25, 0.02);
		cargo.method_7934(1);
		VillagerCargo.set(villager, cargo);
		clearTask(villager);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 100L);
	}

	/**
	 * Picks the nearest plan with work left, or creates one near a bell, and chooses its next
	 * placement. A villager carrying fitting material is sent to place it. A villager carrying
	 * material that fits nothing is sent to storage. An empty-handed villager goes to a container
	 * with the material, or for stone may mine it instead. A true result means the villager was
	 * given work or a back-off.
	 */
	private boolean planBuilderWork(
			class_3218 level, class_1646 villager, class_2487 workerData, class_1799 cargo) {
		VillageConstructionData construction = VillageConstructionData.get(level);
		Optional<VillageConstructionData.Plan> selected = findNearestPlanNeedingWork(
				level, construction, villager.method_24515());
		if (selected.isEmpty()) {
			selected = createConstructionPlan(level, construction, villager.method_24515());
		}
		if (selected.isEmpty()) {
			workerData.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 100L);
			return false;
		}

		VillageConstructionData.Plan plan = selected.get();
		Optional<BuildingTemplate.Placement> required =
				findNextBuildingPlacement(level, plan, class_1799.field_8037);
		if (required.isEmpty()) {
			updatePlanProgress(level, construction, plan);
			return false;
		}
		// missing.get() below cannot fail: with empty cargo missing is required, which is present,
		// and non-empty cargo with no fitting placement has already returned.
		Optional<BuildingTemplate.Placement> missing = cargo.method_7960()
				? required
				: findNextBuildingPlacement(level, plan, cargo);
		if (!cargo.method_7960() && missing.isEmpty()) {
			runStorageTask(level, villager, workerData, cargo);
			return true;
		}

		BuildingTemplate.Placement placement = missing.get();
		if (!BuildingTemplate.isBaseComplete(level, plan)) construction.setCompleted(plan, false);
		if (!cargo.method_7960()) {
			setConstructionTask(villager, TASK_BUILD_PLACE, placement.pos(), plan.origin(), placement.pos());
			moveBuilderTo(level, villager, plan, placement.pos(), 0.74D);
			return true;
		}

		Optional<class_2338> storage = findConstructionStorage(level, plan.bell(), plan, placement.material());
		if (storage.isEmpty()) {
			if (placement.material() == BuildingTemplate.Material.STONE
					&& SmartVillagersConfig.BUILDERS_MINE.get()) {
				Optional<class_2338> stone = findNearestMineableResource(
						level, villager.method_24515(), new class_1799(class_1802.field_20412));
				if (stone.isPresent()) {
					setTask(villager, TASK_MINE, stone.get());
					moveTo(villager, stone.get(), 0.7D);
					return true;
				}
			}
			workerData.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 100L);
			return true;
		}
		setConstructionTask(villager, TASK_BUILD_PICKUP, storage.get(), plan.origin(), placement.pos());
		moveTo(villager, storage.get(), 0.78D);
		return true;
	}

	/**
	 * Takes material for the next placement of the stored plan and turns the task into
	 * TASK_BUILD_PLACE. It cancels with a 10-tick back-off when the plan's next placement is no
	 * longer the stored build position or is no longer missing, since another villager or a player
	 * has moved the build on.
	 */
	private void runBuildPickupTask(class_3218 level, class_1646 villager, class_2487 workerData) {
		if (!VillagerCargo.get(villager).method_7960()) {
			clearTask(villager);
			return;
		}
		Optional<VillageConstructionData.Plan> planResult = currentConstructionPlan(level, workerData);
		class_2338 storagePos = class_2338.method_10092(workerData.method_68080(TARGET_KEY, 0L));
		class_2338 buildPos = class_2338.method_10092(workerData.method_68080(BUILD_TARGET_KEY, 0L));
		if (planResult.isEmpty() || !(level.method_8321(storagePos) instanceof class_1263 storage)) {
			clearTask(villager);
			workerData.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 50L);
			return;
		}
		VillageConstructionData.Plan plan = planResult.get();
		Optional<BuildingTemplate.Placement> placementResult =
				findNextBuildingPlacement(level, plan, class_1799.field_8037);
		if (placementResult.isEmpty() || !placementResult.get().pos().equals(buildPos)
				|| !BuildingTemplate.isMissing(level, placementResult.get())) {
			clearTask(villager);
			workerData.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 10L);
			return;
		}
		if (!isClose(villager, storagePos, 3.0D)) {
			moveBuilderTo(level, villager, plan, storagePos, 0.78D);
			return;
		}
		// Material can be converted while taken, e.g. logs into planks or ladders, by
		// extractConstructionMaterial. Nothing matching gives an 80-tick wait.
		class_1799 material = extractConstructionMaterial(storage, plan, placementResult.get().material());
		if (material.method_7960()) {
			clearTask(villager);
			workerData.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 80L);
			return;
		}
		VillagerCargo.set(villager, material);
		level.method_65096(class_2398.field_11211, villager.method_23317(),
				villager.method_23318() + 1.4D, villager.method_23321(), 4, 0.2, 0.25, 0.2, 0.01);
		setConstructionTask(villager, TASK_BUILD_PLACE, buildPos, plan.origin(), buildPos);
		moveBuilderTo(level, villager, plan, buildPos, 0.74D);
	}

	/**
	 * Places one carried block at the plan's current next placement. That placement is looked up
	 * on every pass, and the task target is moved to it. Cargo that no longer fits any placement
	 * is taken to storage after the plan's progress is updated.
	 */
	private void runBuildPlaceTask(class_3218 level, class_1646 villager, class_2487 workerData) {
		class_1799 cargo = VillagerCargo.get(villager);
		Optional<VillageConstructionData.Plan> planResult = currentConstructionPlan(level, workerData);
		if (cargo.method_7960() || planResult.isEmpty()) {
			clearTask(villager);
			return;
		}
		VillageConstructionData.Plan plan = planResult.get();
		Optional<BuildingTemplate.Placement> placementResult =
				findNextBuildingPlacement(level, plan, class_1799.field_8037);
		if (placementResult.isEmpty() || !placementResult.get().accepts(cargo)) {
			VillageConstructionData construction = VillageConstructionData.get(level);
			updatePlanProgress(level, construction, plan);
			runStorageTask(level, villager, workerData, cargo);
			return;
		}
		class_2338 target = placementResult.get().pos();
		setConstructionTask(villager, TASK_BUILD_PLACE, target, plan.origin(), target);
		if (!isBuilderAtWorkPosition(level, villager, plan, target)) {
			moveBuilderTo(level, villager, plan, target, 0.74D);
			return;
		}
		BuildingTemplate.Placement placement = placementResult.get();
		// A solid block is not placed while the villager or any other living entity overlaps its
		// space, grown by 0.05. The builder is moved instead. Ladders and blocks with an empty
		// shape skip this check.
		class_238 blockSpace = new class_238(target).method_1011(0.05D);
		boolean solidPlacement = placement.material() != BuildingTemplate.Material.LADDER
				&& !placement.state().method_26220(level, target).method_1110();
		if (solidPlacement && (blockSpace.method_994(villager.method_5829())
				|| !level.method_8333((class_1297) null, blockSpace,
						entity -> entity.method_5805() && entity != villager).isEmpty())) {
			moveBuilderTo(level, villager, plan, target, 0.70D);
			return;
		}
		// Checks run in order and stop at the first failure. The block must still be missing, able
		// to survive, set successfully and read back as the intended block. Any failure stops
		// navigation and waits 40 ticks.
		if (!BuildingTemplate.isMissing(level, placement)
				|| !placement.state().method_26184(level, target)
				|| !level.method_8652(target, placement.state(), 3)
				|| !level.method_8320(target).method_27852(placement.state().method_26204())) {
			villager.method_5942().method_6340();
			clearTask(villager);
			workerData.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
			return;
		}
		// Logs placed by builders are protected so that findNaturalTree never counts them as part
		// of a tree.
		if (placement.material() == BuildingTemplate.Material.LOG) {
			VillageConstructionData.get(level).protectLog(target);
		}
		level.method_8396(null, target, placement.state().method_26231().method_10598(),
				class_3419.field_15245, 0.65F, 0.95F + level.field_9229.method_43057() * 0.1F);
		level.method_65096(class_2398.field_11211, target.method_10263() + 0.5,
				target.method_10264() + 0.6, target.method_10260() + 0.5, 4, 0.25, 0.3, 0.25, 0.02);
		cargo.method_7934(1);
		VillagerCargo.set(villager, cargo);
		VillageConstructionData construction = VillageConstructionData.get(level);
		updatePlanProgress(level, construction, plan);
		clearTask(villager);
		// After a placement the next search waits 20 ticks if the cargo ran out and 10 ticks if
		// more is left.
		workerData.method_10544(NEXT_SEARCH_KEY, level.method_75260() + (cargo.method_7960() ? 20L : 10L));
	}

	/**
	 * Missing base blocks come first. Upgrade blocks are offered only once the base is complete,
	 * upgrades are enabled, the plan tier is at least 1 and below 2, and the upgrade time has
	 * passed. Non-empty cargo limits the answer to a placement that accepts it, so one that
	 * doesn't gives empty even though work remains.
	 */
	private Optional<BuildingTemplate.Placement> findNextBuildingPlacement(
			class_3218 level, VillageConstructionData.Plan plan, class_1799 cargo) {
		Optional<BuildingTemplate.Placement> requiredBase =
				BuildingTemplate.findNextMissing(level, plan, class_1799.field_8037);
		if (requiredBase.isPresent()) {
			return cargo.method_7960() || requiredBase.get().accepts(cargo)
					? requiredBase : Optional.empty();
		}
		if (!BuildingTemplate.isBaseComplete(level, plan)) return Optional.empty();
		if (SmartVillagersConfig.BUILDINGS_UPGRADE.get()
				&& (plan.tier() >= 1 && plan.tier() < 2)
				&& level.method_75260() >= plan.upgradeReadyAt()) {
			Optional<BuildingTemplate.Placement> requiredUpgrade =
					BuildingTemplate.findNextUpgradeMissing(level, plan, class_1799.field_8037);
			return requiredUpgrade.isPresent()
					&& (cargo.method_7960() || requiredUpgrade.get().accepts(cargo))
					? requiredUpgrade : Optional.empty();
		}
		return Optional.empty();
	}

	/**
	 * Like findNextBuildingPlacement but ignores cargo and uses the unsatisfied lookups. A plan
	 * can have a requirement here while no placement is offered, which findNearestPlanNeedingWork
	 * calls not actionable.
	 */
	private Optional<BuildingTemplate.Placement> findBuildingRequirement(
			class_3218 level, VillageConstructionData.Plan plan) {
		Optional<BuildingTemplate.Placement> base =
				BuildingTemplate.findFirstUnsatisfied(level, plan);
		if (base.isPresent()) return base;
		if (SmartVillagersConfig.BUILDINGS_UPGRADE.get()
				&& (plan.tier() >= 1 && plan.tier() < 2)
				&& level.method_75260() >= plan.upgradeReadyAt()) {
			return BuildingTemplate.findFirstUpgradeUnsatisfied(level, plan);
		}
		return Optional.empty();
	}


	/**
	 * Keeps the plan's completion state in line with the world. An incomplete base clears the
	 * completed flag. A complete base is marked with an upgrade time of now plus
	 * UPGRADE_DELAY_DAYS × 24000, e.g. 2 days gives 48000 ticks. Prosperity grows by 25 when the
	 * tier was below 1 before marking, and by 15 when an enabled, due upgrade is found complete.
	 */
	private void updatePlanProgress(
			class_3218 level, VillageConstructionData construction, VillageConstructionData.Plan plan) {
		if (!BuildingTemplate.isBaseComplete(level, plan)) {
			construction.setCompleted(plan, false);
			return;
		}
		long delay = SmartVillagersConfig.UPGRADE_DELAY_DAYS.get() * 24000L;
		boolean firstCompletion = plan.tier() < 1;
		construction.markBaseCompleted(plan, level.method_75260() + delay);
		if (firstCompletion) {
			VillageProgressManager.addProsperity(level, plan.bell(), 25);
		}
		if (SmartVillagersConfig.BUILDINGS_UPGRADE.get()
				&& plan.tier() == 1
				&& level.method_75260() >= plan.upgradeReadyAt()
				&& BuildingTemplate.isUpgradeComplete(level, plan)) {
			construction.markUpgraded(plan);
			VillageProgressManager.addProsperity(level, plan.bell(), 15);
		}
	}

	/**
	 * Finds the plan whose origin the worker stored. Empty when no origin is stored or no plan has
	 * that origin.
	 */
	private Optional<VillageConstructionData.Plan> currentConstructionPlan(
			class_3218 level, class_2487 workerData) {
		if (!workerData.method_10545(BUILD_PLAN_ORIGIN_KEY)) return Optional.empty();
		return VillageConstructionData.get(level).findByOrigin(
				class_2338.method_10092(workerData.method_68080(BUILD_PLAN_ORIGIN_KEY, 0L)));
	}

	/**
	 * Plans are considered only within twice CONSTRUCTION_RADIUS, compared as squared distance
	 * (radius 32 gives 64² = 4096), with construction enabled and all four corners loaded. Their
	 * progress is updated as a side effect. A plan with a placement available now beats any
	 * blocked plan, and the nearer of two equal kinds wins.
	 */
	private Optional<VillageConstructionData.Plan> findNearestPlanNeedingWork(
			class_3218 level, VillageConstructionData construction, class_2338 center) {
		double maxDistance = Math.pow(SmartVillagersConfig.CONSTRUCTION_RADIUS.get() * 2.0, 2.0);
		VillageConstructionData.Plan best = null;
		boolean bestActionable = false;
		double bestDistance = Double.MAX_VALUE;
		for (VillageConstructionData.Plan plan : construction.plans()) {
			if (!construction.settings(plan.bell()).constructionEnabled()) continue;
			double distance = center.method_10262(plan.origin());
			if (distance > maxDistance || !isPlanLoaded(level, plan)) continue;
			updatePlanProgress(level, construction, plan);
			Optional<BuildingTemplate.Placement> requirement =
					findBuildingRequirement(level, plan);
			if (requirement.isEmpty()) continue;
			boolean actionable = findNextBuildingPlacement(
					level, plan, class_1799.field_8037).isPresent();
			// Plans that can be worked on right now win over nearer blocked ones.
			if (best != null && bestActionable && !actionable) continue;
			// Replaces the best on the first candidate, on an actionable plan taking over from a
			// blocked best (the reverse was skipped above), or on a closer plan of the same kind.
			if (best == null || bestActionable != actionable || distance < bestDistance) {
				best = plan;
				bestActionable = actionable;
				bestDistance = distance;
			}
		}
		// A plan marked completed whose base has since been damaged is reopened so that builders
		// return to it.
		if (best != null && !BuildingTemplate.isBaseComplete(level, best) && best.completed()) {
			construction.setCompleted(best, false);
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Creates a new plan at the nearest bell. This needs a positive building limit, construction
	 * enabled, a priority other than 2, fewer plans than the bell's limit, a container holding a
	 * known log, and a free site. The plan faces the bell, takes its wood from that log's family
	 * and gets its floors from the village settings. Its sign marker is put up at once.
	 */
	private Optional<VillageConstructionData.Plan> createConstructionPlan(
			class_3218 level, VillageConstructionData construction, class_2338 workerPos) {
		int baseMaximum = SmartVillagersConfig.MAX_BUILDINGS_PER_VILLAGE.get();
		if (baseMaximum <= 0) return Optional.empty();
		Optional<class_2338> bellResult = findNearestBell(level, workerPos);
		if (bellResult.isEmpty()) return Optional.empty();
		class_2338 bell = bellResult.get();
		VillageConstructionData.VillageSettings settings = construction.settings(bell);
		if (!settings.constructionEnabled()
				|| settings.priority() == 2) {
			return Optional.empty();
		}
		int maximum = construction.buildingLimit(bell, baseMaximum);
		if (construction.countForBell(bell) >= maximum) return Optional.empty();
		Optional<WoodFamily> woodResult = findStoredWoodFamily(level, bell);
		if (woodResult.isEmpty()) return Optional.empty();
		Optional<class_2338> site = findConstructionSite(level, construction, bell);
		if (site.isEmpty()) return Optional.empty();

		WoodFamily wood = woodResult.get();
		int rotation = rotationFacing(site.get().method_10069(2, 0, 2), bell);
		// Variants run from 1 to variantCount - 1, so 0 is never chosen. Example: position hash
		// 10, 2 plans at the bell and 4 variants give 1 + floorMod(12, 3) = 1.
		int variant = 1 + Math.floorMod(
				Long.hashCode(site.get().method_10063()) + construction.countForBell(bell),
				BuildingTemplate.variantCount() - 1);
		VillageConstructionData.Plan plan = new VillageConstructionData.Plan(
				bell,
				site.get(),
				rotation,
				class_7923.field_41175.method_10221(wood.log()),
				class_7923.field_41175.method_10221(wood.plank()),
				variant,
				settings.floors());
		construction.add(plan);
		ensureConstructionMarker(level, plan, false);
		return Optional.of(plan);
	}

	/**
	 * Runs every 20 ticks for every stored plan. Plans with markers turned off lose their sign
	 * when loaded. Otherwise only loaded plans within 72 blocks of a player are handled: a
	 * finished, completed plan gets its sign set to complete; others get a sign plus particles at
	 * the next required block and at the four footprint corners.
	 */
	void showConstructionMarkers(class_3218 level) {
		VillageConstructionData construction = VillageConstructionData.get(level);
		for (VillageConstructionData.Plan plan : construction.plans()) {
			boolean loaded = isPlanLoaded(level, plan);
			if (!construction.settings(plan.bell()).markersEnabled()) {
				if (loaded) removeConstructionMarker(level, plan);
				continue;
			}
			boolean nearbyPlayer = level.method_18456().stream().anyMatch(
					player -> player.method_24515().method_10262(plan.origin()) <= 72.0 * 72.0);
			if (!nearbyPlayer || !loaded) continue;
			Optional<BuildingTemplate.Placement> next =
					findBuildingRequirement(level, plan);
			if (next.isEmpty()) {
				if (plan.completed()) ensureConstructionMarker(level, plan, true);
				continue;
			}
			ensureConstructionMarker(level, plan, false);
			class_2338 target = next.get().pos();
			level.method_65096(class_2398.field_11207, target.method_10263() + 0.5,
					target.method_10264() + 0.8, target.method_10260() + 0.5, 2, 0.12, 0.2, 0.12, 0.01);
			// The offsets 0 and 4 put the corner particles on the four corners of the 5 by 5
			// footprint that isPlanLoaded also checks.
			for (int x : new int[]{0, 4}) {
				for (int z : new int[]{0, 4}) {
					level.method_65096(class_2398.field_11211,
							plan.origin().method_10263() + x + 0.5,
							plan.origin().method_10264() + 1.0,
							plan.origin().method_10260() + z + 0.5,
							1, 0.05, 0.1, 0.05, 0.0);
				}
			}
		}
	}

	/**
	 * The footprint runs 0 to 4 blocks from the origin on x and z. Only the four corner columns at
	 * the origin's height are tested with method_22340.
	 */
	private boolean isPlanLoaded(class_3218 level, VillageConstructionData.Plan plan) {
		class_2338 origin = plan.origin();
		int edge = 4;
		return level.method_22340(origin)
				&& level.method_22340(origin.method_10069(edge, 0, 0))
				&& level.method_22340(origin.method_10069(0, 0, edge))
				&& level.method_22340(origin.method_10069(edge, 0, edge));
	}

	/**
	 * Removes the marker only if it is the sign block with a sign entity whose first front line
	 * contains "Smart Villagers". Other signs at that spot are left alone.
	 */
	private void removeConstructionMarker(class_3218 level, VillageConstructionData.Plan plan) {
		class_2338 marker = BuildingTemplate.markerPos(plan);
		if (!level.method_22340(marker)) return;
		class_2680 state = level.method_8320(marker);
		if (!state.method_27852(class_2246.field_10121)
				|| !(level.method_8321(marker) instanceof class_2625 sign)
				|| !sign.method_49853().method_49859(0, false).getString().contains("Smart Villagers")) return;
		level.method_8650(marker, false);
	}

	/**
	 * A construction marker is set into an empty or replaceable spot if the sign can survive
	 * there; a complete marker only reuses an existing sign. A sign whose first line is neither
	 * empty nor ours is never rewritten. The four lines hold the name, the state, the floor count
	 * and the variant, and method_8413 is then called with the unchanged state.
	 */
	private void ensureConstructionMarker(class_3218 level, VillageConstructionData.Plan plan, boolean complete) {
		class_2338 marker = BuildingTemplate.markerPos(plan);
		if (!level.method_22340(marker)) return;
		class_2680 markerState = level.method_8320(marker);
		if (!complete && (markerState.method_26215() || markerState.method_45474())) {
			class_2680 signState = class_2246.field_10121.method_9564();
			if (signState.method_26184(level, marker)) {
				level.method_8652(marker, signState, 3);
				markerState = signState;
			}
		}
		if (!markerState.method_27852(class_2246.field_10121)
				|| !(level.method_8321(marker) instanceof class_2625 sign)) return;
		String existing = sign.method_49853().method_49859(0, false).getString();
		if (!existing.isEmpty() && !existing.contains("Smart Villagers")) return;
		class_8242 text = new class_8242()
				.method_49857(0, class_2561.method_43470("Smart Villagers"))
				.method_49857(1, class_2561.method_43471(complete
						? "sign.smartvillagers.complete" : "sign.smartvillagers.construction"))
				.method_49857(2, class_2561.method_43469(
						"sign.smartvillagers.floors", plan.floors()))
				.method_49857(3, class_2561.method_43469(
						"sign.smartvillagers.variant", plan.variant()));
		sign.method_49840(text, true);
		sign.method_5431();
		level.method_8413(marker, markerState, markerState, 3);
	}

	/**
	 * Searches within CONSTRUCTION_RADIUS of center, with 8 passed as the last argument to
	 * VillageBells.findNearest.
	 */
	private Optional<class_2338> findNearestBell(class_3218 level, class_2338 center) {
		return VillageBells.findNearest(level, center,
				SmartVillagersConfig.CONSTRUCTION_RADIUS.get(), 8);
	}

	/**
	 * Walks outwards in square rings from 4 blocks up to CONSTRUCTION_RADIUS in steps of 2 and
	 * returns the first free site. Each ring tries the north and south edges across their full
	 * width, then the west and east edges without their corners. Example ring 4: dx -4, -2, 0, 2,
	 * 4 at dz ±4, then dz -2, 0, 2 at dx ±4.
	 */
	private Optional<class_2338> findConstructionSite(
			class_3218 level, VillageConstructionData construction, class_2338 bell) {
		int radius = SmartVillagersConfig.CONSTRUCTION_RADIUS.get();
		for (int distance = 4; distance <= radius; distance += 2) {
			for (int dx = -distance; dx <= distance; dx += 2) {
				Optional<class_2338> north = constructionOriginAt(level, construction, bell, dx, -distance);
				if (north.isPresent()) return north;
				Optional<class_2338> south = constructionOriginAt(level, construction, bell, dx, distance);
				if (south.isPresent()) return south;
			}
			for (int dz = -distance + 2; dz <= distance - 2; dz += 2) {
				Optional<class_2338> west = constructionOriginAt(level, construction, bell, -distance, dz);
				if (west.isPresent()) return west;
				Optional<class_2338> east = constructionOriginAt(level, construction, bell, distance, dz);
				if (east.isPresent()) return east;
			}
		}
		return Optional.empty();
	}

	/**
	 * The offset marks the centre of the 5 by 5 footprint, so the origin sits 2 blocks lower on x
	 * and z at the surface height. A site is refused when it overlaps a plan with margin 4, when
	 * the bell's mine entrance lies within 2 blocks of the footprint or just past its far edge, or
	 * when isSafeConstructionSite fails.
	 */
	private Optional<class_2338> constructionOriginAt(
			class_3218 level, VillageConstructionData construction, class_2338 bell, int offsetX, int offsetZ) {
		int centerX = bell.method_10263() + offsetX;
		int centerZ = bell.method_10260() + offsetZ;
		int groundY = level.method_8624(class_2902.class_2903.field_13203, centerX, centerZ);
		class_2338 origin = new class_2338(centerX - 2, groundY, centerZ - 2);
		boolean overlaps = construction.plans().stream()
				.anyMatch(plan -> BuildingTemplate.overlaps(plan, origin, 4));
		boolean blocksMine = construction.mineEntrance(bell).map(mine ->
				mine.method_10263() >= origin.method_10263() - 2
						&& mine.method_10263() <= origin.method_10263() + 5 + 1
						&& mine.method_10260() >= origin.method_10260() - 2
						&& mine.method_10260() <= origin.method_10260() + 5 + 1).orElse(false);
		return overlaps || blocksMine || !isSafeConstructionSite(level, origin)
				? Optional.empty() : Optional.of(origin);
	}

	/**
	 * Requires the origin to be more than one block above method_31607 and the top, 16 blocks
	 * higher, to stay below method_31600. Every one of the 25 columns must have its surface
	 * exactly at the origin's height, a block below with a solid upward face, and 17 empty or
	 * replaceable cells without fluid.
	 */
	private boolean isSafeConstructionSite(class_3218 level, class_2338 origin) {
		int expectedY = origin.method_10264();
		if (expectedY <= level.method_31607() + 1
				|| expectedY + 16 >= level.method_31600()) return false;


		for (int x = 0; x < 5; x++) {
			for (int z = 0; z < 5; z++) {
				int worldX = origin.method_10263() + x;
				int worldZ = origin.method_10260() + z;
				int surface = level.method_8624(class_2902.class_2903.field_13203, worldX, worldZ);
				if (surface != expectedY) return false;
				class_2338 floor = new class_2338(worldX, expectedY, worldZ);
				if (!level.method_8320(floor.method_10074())
						.method_26206(level, floor.method_10074(), class_2350.field_11036)) return false;
				for (int y = 0; y <= 16; y++) {
					class_2680 state = level.method_8320(floor.method_10086(y));
					if (!state.method_26227().method_15769() || !state.method_26215() && !state.method_45474()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns 1 when the bell lies mostly towards +x, 3 towards -x, 2 towards +z and 0 towards -z.
	 * Ties go to the z axis. Example: dx 5, dz -3 gives 1.
	 */
	private int rotationFacing(class_2338 houseCenter, class_2338 bell) {
		int dx = bell.method_10263() - houseCenter.method_10263();
		int dz = bell.method_10260() - houseCenter.method_10260();
		if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? 1 : 3;
		return dz > 0 ? 2 : 0;
	}

	/**
	 * Stores the plan origin and build position beside the ordinary task. Because setTask keeps
	 * the timers when task and target are unchanged, repeated calls from runBuildPlaceTask do not
	 * restart stall tracking.
	 */
	private void setConstructionTask(
			class_1646 villager, String task, class_2338 taskTarget, class_2338 planOrigin, class_2338 buildTarget) {
		setTask(villager, task, taskTarget);
		class_2487 data = EntityData.get(villager);
		data.method_10544(BUILD_PLAN_ORIGIN_KEY, planOrigin.method_10063());
		data.method_10544(BUILD_TARGET_KEY, buildTarget.method_10063());
	}

	/**
	 * Turns the best transfer into a pickup task. The destination, the item id and a one-item
	 * prototype are stored, and courierStack reads the prototype first, then falls back to the id.
	 */
	private boolean planCourierWork(class_3218 level, class_1646 courier, class_2487 data) {
		Optional<CourierTransfer> transfer = findCourierTransfer(level, courier.method_24515());
		if (transfer.isEmpty()) {
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 100L);
			return false;
		}

		CourierTransfer job = transfer.get();
		setTask(courier, TASK_COURIER_PICKUP, job.source());
		data.method_10544(COURIER_DESTINATION_KEY, job.destination().method_10063());
		data.method_10582(COURIER_ITEM_KEY, class_7923.field_41178.method_10221(job.stack().method_7909()).toString());
		VillagerCargo.storeStack(courier, data, COURIER_STACK_KEY, job.stack().method_46651(1));
		moveTo(courier, job.source(), 0.86D);
		return true;
	}

	/**
	 * The courier walks to within 3 blocks of the source and takes the surplus above the reserve.
	 * It then switches to delivery with the destination as the new target, and the prototype is
	 * updated to the stack actually taken. A missing source, destination or prototype, or no
	 * surplus, ends the task with an 80-tick wait.
	 */
	private void runCourierPickupTask(class_3218 level, class_1646 courier, class_2487 data) {
		class_2338 sourcePos = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		class_2338 destinationPos = class_2338.method_10092(data.method_68080(COURIER_DESTINATION_KEY, 0L));
		class_1799 prototype = courierStack(courier, data);
		if (prototype.method_7960()
				|| !(level.method_8321(sourcePos) instanceof class_1263 source)
				|| !(level.method_8321(destinationPos) instanceof class_1263)) {
			clearTask(courier);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 80L);
			return;
		}
		if (!isClose(courier, sourcePos, 3.0D)) {
			moveTo(courier, sourcePos, 0.86D);
			return;
		}
		class_1799 cargo = extractCourierSurplus(source, prototype);
		if (cargo.method_7960()) {
			clearTask(courier);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 80L);
			return;
		}
		VillagerCargo.set(courier, cargo);
		level.method_65096(class_2398.field_11211, courier.method_23317(),
				courier.method_23318() + 1.3D, courier.method_23321(), 4, 0.25, 0.3, 0.25, 0.02);
		setTask(courier, TASK_COURIER_DELIVER, destinationPos);
		data.method_10544(COURIER_DESTINATION_KEY, destinationPos.method_10063());
		data.method_10582(COURIER_ITEM_KEY, class_7923.field_41178.method_10221(cargo.method_7909()).toString());
		VillagerCargo.storeStack(courier, data, COURIER_STACK_KEY, cargo.method_46651(1));
		moveTo(courier, destinationPos, 0.9D);
	}

	/**
	 * Puts a copy of the cargo into the destination and keeps whatever did not fit as cargo. The
	 * next search waits 80 ticks if everything was delivered and 30 if some is left. A remainder
	 * is no longer tied to a task, so it goes to storage through updateWorker later.
	 */
	private void runCourierDeliverTask(class_3218 level, class_1646 courier, class_2487 data) {
		class_1799 cargo = VillagerCargo.get(courier);
		class_2338 destinationPos = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
		if (cargo.method_7960()
				|| !(level.method_8321(destinationPos) instanceof class_1263 destination)) {
			clearTask(courier);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 80L);
			return;
		}
		if (!isClose(courier, destinationPos, 3.0D)) {
			moveTo(courier, destinationPos, 0.9D);
			return;
		}
		class_1799 remainder = cargo.method_7972();
		insertInto(destination, remainder);
		VillagerCargo.set(courier, remainder);
		if (remainder.method_7947() != cargo.method_7947()) {
			level.method_65096(class_2398.field_11211, courier.method_23317(),
					courier.method_23318() + 1.3D, courier.method_23321(), 6, 0.3, 0.35, 0.3, 0.02);
		}
		clearTask(courier);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + (remainder.method_7960() ? 80L : 30L));
	}

	/**
	 * Gathers containers of three block types within STORAGE_RADIUS and 5 blocks of height. It
	 * then tests every slot of every store against every other store. A transfer needs more than
	 * COURIER_RESERVE items at the source, a destination at least 4 blocks away that holds fewer
	 * than max(1, reserve / 2) and has room, and wins on the smallest sum of squared distances
	 * from the courier. Example: reserve 16 means the source needs over 16 and the destination
	 * fewer than 8.
	 */
	private Optional<CourierTransfer> findCourierTransfer(class_3218 level, class_2338 center) {
		int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
		List<class_2338> stores = new ArrayList<>();
		for (class_2338 pos : class_2338.method_10097(
				center.method_10069(-radius, -5, -radius), center.method_10069(radius, 5, radius))) {
			if (!(level.method_8321(pos) instanceof class_1263)) continue;
			class_2680 state = level.method_8320(pos);
			if (state.method_27852(class_2246.field_10034) || state.method_27852(class_2246.field_10380)
					|| state.method_27852(class_2246.field_16328)) {
				stores.add(pos.method_10062());
			}
		}

		int reserve = SmartVillagersConfig.COURIER_RESERVE.get();
		CourierTransfer best = null;
		double bestScore = Double.MAX_VALUE;
		for (class_2338 sourcePos : stores) {
			class_1263 source = (class_1263) level.method_8321(sourcePos);
			for (int slot = 0; slot < source.method_5439(); slot++) {
				class_1799 candidate = source.method_5438(slot);
				if (!isCourierResource(candidate) || countMatching(source, candidate) <= reserve) continue;
				for (class_2338 destinationPos : stores) {
					if (sourcePos.equals(destinationPos)
							|| sourcePos.method_10262(destinationPos) < 16.0) continue;
					class_1263 destination = (class_1263) level.method_8321(destinationPos);
					if (countMatching(destination, candidate) >= Math.max(1, reserve / 2)
							|| !canReceive(destination, candidate)) continue;
					double score = center.method_10262(sourcePos) + center.method_10262(destinationPos);
					if (score < bestScore) {
						best = new CourierTransfer(sourcePos, destinationPos, candidate.method_46651(1));
						bestScore = score;
					}
				}
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Takes at most MAX_CARGO, the item's stack limit and the amount above the reserve, from the
	 * first matching slots on. Example: 40 stored, reserve 16, MAX_CARGO 32, limit 64 gives 24.
	 * Matching uses method_31577 against the prototype, and the result is a copy of the prototype
	 * with the taken count.
	 */
	private class_1799 extractCourierSurplus(class_1263 source, class_1799 prototype) {
		int available = countMatching(source, prototype) - SmartVillagersConfig.COURIER_RESERVE.get();
		int remaining = Math.min(Math.min(SmartVillagersConfig.MAX_CARGO.get(), prototype.method_7914()),
				Math.max(0, available));
		int requested = remaining;
		for (int slot = 0; slot < source.method_5439() && remaining > 0; slot++) {
			class_1799 existing = source.method_5438(slot);
			if (!class_1799.method_31577(existing, prototype)) continue;
			int taken = Math.min(remaining, existing.method_7947());
			existing.method_7934(taken);
			remaining -= taken;
			if (existing.method_7960()) source.method_5447(slot, class_1799.field_8037);
		}
		int count = requested - remaining;
		if (count <= 0) return class_1799.field_8037;
		source.method_5431();
		return prototype.method_46651(count);
	}

	/**
	 * Prefers the stored prototype stack. Otherwise it builds a one-item stack from the stored id.
	 * An id that does not parse, or that resolves to class_1802.field_8162, gives the empty stack,
	 * which ends the pickup.
	 */
	private class_1799 courierStack(class_1646 courier, class_2487 data) {
		class_1799 stored = VillagerCargo.readStack(courier, data, COURIER_STACK_KEY);
		if (!stored.method_7960()) return stored;
		class_2960 itemId = class_2960.method_12829(data.method_68564(COURIER_ITEM_KEY, ""));
		if (itemId == null) return class_1799.field_8037;
		class_1792 item = class_7923.field_41178.method_63535(itemId);
		return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
	}

	/**
	 * Adds up the counts of all slots matching the prototype under method_31577. This is the
	 * comparison courier reserves and transfers are based on.
	 */
	private int countMatching(class_1263 storage, class_1799 prototype) {
		int count = 0;
		for (int slot = 0; slot < storage.method_5439(); slot++) {
			class_1799 stack = storage.method_5438(slot);
			if (class_1799.method_31577(stack, prototype)) count += stack.method_7947();
		}
		return count;
	}

	/**
	 * True as soon as a slot can take part of the stack. That is an empty slot that accepts it, or
	 * a matching slot below the smaller of the container limit and the existing stack's limit.
	 */
	private boolean canReceive(class_1263 storage, class_1799 stack) {
		int containerLimit = storage.method_5444();
		for (int slot = 0; slot < storage.method_5439(); slot++) {
			class_1799 existing = storage.method_5438(slot);
			if (existing.method_7960() && storage.method_5437(slot, stack)) return true;
			int limit = Math.min(containerLimit, existing.method_7914());
			if (class_1799.method_31577(existing, stack)
					&& existing.method_7947() < limit && storage.method_5437(slot, stack)) return true;
		}
		return false;
	}

	/**
	 * Only stackable stacks qualify. The list is two item tags, a fixed set of items, and block
	 * items whose block is a class_2473 or class_2356.
	 */
	private boolean isCourierResource(class_1799 stack) {
		if (stack.method_7960() || !stack.method_7946()) return false;
		class_1792 item = stack.method_7909();
		return stack.method_31573(class_3489.field_15539) || stack.method_31573(class_3489.field_15537)
				|| item == class_1802.field_20412 || item == class_1802.field_29025
				|| item == class_1802.field_8713 || item == class_1802.field_33400
				|| item == class_1802.field_33401 || item == class_1802.field_8861
				|| item == class_1802.field_8179 || item == class_1802.field_8567
				|| item == class_1802.field_8186
				|| class_2248.method_9503(item) instanceof class_2473
				|| class_2248.method_9503(item) instanceof class_2356;
	}

	/**
	 * Keeps the current storage target while it can still take the cargo, otherwise picks the
	 * nearest container that can. Builders walk there through moveBuilderTo when a plan origin is
	 * still stored. Once within 3 blocks, a copy of the cargo is inserted and the rest stays
	 * carried. The next search waits 30 ticks if the cargo is empty, 100 if not, or 100 when no
	 * container was found.
	 */
	private void runStorageTask(class_3218 level, class_1646 villager, class_2487 data, class_1799 cargo) {
		if (cargo.method_7960()) {
			clearTask(villager);
			return;
		}
		class_2338 target = null;
		if (TASK_STORAGE.equals(data.method_68564(TASK_KEY, ""))) {
			class_2338 current = class_2338.method_10092(data.method_68080(TARGET_KEY, 0L));
			class_1263 currentStorage = storageAt(level, current);
			if (currentStorage != null && canReceive(currentStorage, cargo)) target = current;
		}
		if (target == null) {
			target = findNearestStorage(level, villager.method_24515(), cargo).orElse(null);
		}
		if (target == null) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 100L);
			return;
		}
		setTask(villager, TASK_STORAGE, target);
		if (!isClose(villager, target, 3.0D)) {
			var plan = currentConstructionPlan(level, data);
			if (plan.isPresent()) moveBuilderTo(level, villager, plan.get(), target, 0.78D);
			else moveTo(villager, target, 0.78D);
			return;
		}

		class_1263 storage = storageAt(level, target);
		if (storage == null || !canReceive(storage, cargo)) {
			clearTask(villager);
			data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + 40L);
			return;
		}
		class_1799 remainder = cargo.method_7972();
		insertInto(storage, remainder);
		VillagerCargo.set(villager, remainder);
		if (remainder.method_7947() != cargo.method_7947()) {
			level.method_65096(class_2398.field_11211, villager.method_23317(), villager.method_23318() + 1.4D,
					villager.method_23321(), 4, 0.25, 0.3, 0.25, 0.02);
		}
		clearTask(villager);
		data.method_10544(NEXT_SEARCH_KEY, level.method_75260() + (remainder.method_7960() ? 30L : 100L));
	}

	/**
	 * Scans a box of WORK_RADIUS on x and z and 3 blocks up and down for class_2302 blocks passing
	 * method_9825, and returns the one with the smallest squared distance.
	 */
	private Optional<class_2338> findNearestMatureCrop(class_3218 level, class_2338 center) {
		int radius = SmartVillagersConfig.WORK_RADIUS.get();
		class_2338 min = center.method_10069(-radius, -3, -radius);
		class_2338 max = center.method_10069(radius, 3, radius);
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2338 pos : class_2338.method_10097(min, max)) {
			class_2680 state = level.method_8320(pos);
			if (!(state.method_26204() instanceof class_2302 crop) || !crop.method_9825(state)) continue;
			double distance = center.method_10262(pos);
			if (distance < bestDistance) {
				best = pos.method_10062();
				bestDistance = distance;
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Collects log-tag blocks on natural ground within WORK_RADIUS, 3 below and 2 above, skipping
	 * the blocked root until its time runs out. They are sorted by distance. The first root whose
	 * whole tree fits the cargo and has a reachable stand spot is returned. Each check runs
	 * findNaturalTree and possibly path searches, so a large radius with many logs is costly.
	 */
	private Optional<class_2338> findNearestNaturalLog(class_3218 level, class_1646 villager) {
		class_2338 center = villager.method_24515();
		class_2487 data = EntityData.get(villager);
		long blockedUntil = data.method_68080(LOG_BLOCKED_UNTIL_KEY, 0L);
		long blockedTarget = data.method_68080(LOG_BLOCKED_TARGET_KEY, 0L);
		class_1799 cargo = VillagerCargo.get(villager);
		int cargoCount = cargo.method_7960() ? 0 : cargo.method_7947();
		int radius = SmartVillagersConfig.WORK_RADIUS.get();
		class_2338 min = center.method_10069(-radius, -3, -radius);
		class_2338 max = center.method_10069(radius, 2, radius);
		List<class_2338> roots = new ArrayList<>();
		for (class_2338 pos : class_2338.method_10097(min, max)) {
			if (blockedUntil > level.method_75260() && pos.method_10063() == blockedTarget) continue;
			class_2680 state = level.method_8320(pos);
			if (!state.method_26164(class_3481.field_39030) || !isNaturalGround(level.method_8320(pos.method_10074()))) continue;
			roots.add(pos.method_10062());
		}
		roots.sort(Comparator.comparingDouble(center::method_10262));
		for (class_2338 pos : roots) {
			Optional<NaturalTree> tree = findNaturalTree(level, pos);
			if (tree.isEmpty()) continue;
			class_1792 item = tree.get().log().method_8389();
			int stackLimit = new class_1799(item).method_7914();
			// The cargo must be empty or already the tree's log item, and all of its logs must fit
			// in what is left of one stack.
			if ((cargo.method_7960() || cargo.method_31574(item))
					&& tree.get().logs().size() <= stackLimit - cargoCount
					&& findReachableStandPosition(level, villager, pos, 2, -1, 1, 3.2D).isPresent()) {
				return Optional.of(pos);
			}
		}
		return Optional.empty();
	}

	/**
	 * Accepts a root only for a tree that looks natural. It must stand on natural ground, lie
	 * outside construction areas, not be a protected log, and have a trunk of at least 3 logs
	 * going straight up. Its connected logs must stay within the size limits and touch no
	 * structural blocks, and it must carry enough fitting leaves, some of them in the upper half.
	 * The logs are returned highest first, the order runLogTask removes them in.
	 */
	private Optional<NaturalTree> findNaturalTree(class_3218 level, class_2338 root) {
		class_2680 rootState = level.method_8320(root);
		if (!rootState.method_26164(class_3481.field_39030) || !isNaturalGround(level.method_8320(root.method_10074()))) return Optional.empty();
		VillageConstructionData construction = VillageConstructionData.get(level);
		List<VillageConstructionData.Plan> plans = construction.plans();
		if (isProtectedConstructionArea(plans, root) || construction.isProtectedLog(root)) return Optional.empty();

		class_2248 log = rootState.method_26204();
		if (!hasVerticalTrunk(level, root, log)) return Optional.empty();
		// Flood-fill connected logs of the same kind; anything too large or protected is not a natural tree.
		Set<class_2338> logs = new HashSet<>();
		ArrayDeque<class_2338> pending = new ArrayDeque<>();
		// The search covers all 26 neighbours of each log. Any connected log outside the limits,
		// or protected, rejects the whole group instead of being left out, so a log attached to a
		// building or an oversized group is never cut in part.
		logs.add(root.method_10062());
		pending.add(root.method_10062());
		while (!pending.isEmpty()) {
			class_2338 current = pending.removeFirst();
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					for (int dz = -1; dz <= 1; dz++) {
						if (!connectsTreeLog(dx, dy, dz)) continue;
						class_2338 next = current.method_10069(dx, dy, dz);
						if (logs.contains(next)) continue;
						class_2680 nextState = level.method_8320(next);
						if (!nextState.method_26164(class_3481.field_39030) || nextState.method_26204() != log) continue;
						if (next.method_10264() < root.method_10264()
								|| next.method_10264() > root.method_10264() + TREE_VERTICAL_LIMIT
								|| Math.abs(next.method_10263() - root.method_10263()) > TREE_HORIZONTAL_LIMIT
								|| Math.abs(next.method_10260() - root.method_10260()) > TREE_HORIZONTAL_LIMIT
								|| isProtectedConstructionArea(plans, next)
								|| construction.isProtectedLog(next)
								|| logs.size() >= TREE_LOG_LIMIT) return Optional.empty();
						class_2338 saved = next.method_10062();
						logs.add(saved);
						pending.addLast(saved);
					}
				}
			}
		}

		// Leaves are counted in a box from 2 blocks around, 1 below and 2 above each log. The set
		// keeps each leaf once even when several logs see it.
		Set<class_2338> naturalLeaves = new HashSet<>();
		for (class_2338 logPos : logs) {
			if (touchesStructuralBlock(level, logPos, log)) return Optional.empty();
			for (class_2338 leafPos : class_2338.method_10097(
					logPos.method_10069(-2, -1, -2), logPos.method_10069(2, 2, 2))) {
				if (isNaturalLeaf(level.method_8320(leafPos), log)) naturalLeaves.add(leafPos.method_10062());
			}
		}
		// Example: 20 logs need max(6, min(24, 10)) = 10 leaves. With the root at y 64 and the top
		// log at 72 the crown starts at 64 + max(2, 4) = 68, and at least 2 leaves must be at 68
		// or higher.
		int requiredLeaves = Math.max(MIN_NATURAL_LEAVES, Math.min(24, logs.size() / 2));
		int topY = logs.stream().mapToInt(class_2382::method_10264).max().orElse(root.method_10264());
		int crownStartY = root.method_10264() + Math.max(2, (topY - root.method_10264()) / 2);
		long crownLeaves = naturalLeaves.stream().filter(pos -> pos.method_10264() >= crownStartY).count();
		if (naturalLeaves.size() < requiredLeaves || crownLeaves < 2) return Optional.empty();
		List<class_2338> orderedLogs = new ArrayList<>(logs);
		orderedLogs.sort(Comparator.<class_2338>comparingInt(class_2338::method_10264).reversed());
		return Optional.of(new NaturalTree(log, List.copyOf(orderedLogs)));
	}

	/**
	 * Counts identical logs straight up from the root, at most 32, and wants at least 3.
	 */
	private boolean hasVerticalTrunk(class_3218 level, class_2338 root, class_2248 log) {
		int height = 0;
		for (int offset = 0; offset < TREE_VERTICAL_LIMIT; offset++) {
			class_2680 state = level.method_8320(root.method_10086(offset));
			if (!state.method_26164(class_3481.field_39030) || state.method_26204() != log) break;
			height++;
		}
		return height >= 3;
	}

	/**
	 * Excludes only the zero offset, so the flood fill in findNaturalTree follows faces, edges and
	 * corners.
	 */
	private boolean connectsTreeLog(int dx, int dy, int dz) {
		return dx != 0 || dy != 0 || dz != 0;
	}

	/**
	 * Checks the six face neighbours of a log. A neighbour is structural unless it is the same
	 * log, in tag class_3481.field_15503, natural ground, one of two specific blocks, replaceable,
	 * or holding fluid.
	 */
	private boolean touchesStructuralBlock(class_3218 level, class_2338 logPos, class_2248 log) {
		for (class_2350 direction : class_2350.values()) {
			class_2680 neighbor = level.method_8320(logPos.method_10093(direction));
			if ((!neighbor.method_26164(class_3481.field_39030) || neighbor.method_26204() != log)
					&& !neighbor.method_26164(class_3481.field_15503) && !isNaturalGround(neighbor)
					&& !neighbor.method_27852(class_2246.field_10597) && !neighbor.method_27852(class_2246.field_10302)
					&& !neighbor.method_45474() && neighbor.method_26227().method_15769()) return true;
		}
		return false;
	}

	/**
	 * A leaf fits when its block is the leaf of the log's family, or one of two extra blocks
	 * allowed for the first family's log. Its field_11200 property must also be present and false,
	 * and its field_11199 property present and at most 3.
	 */
	private boolean isNaturalLeaf(class_2680 state, class_2248 log) {
		boolean matchingFamily = WOOD_FAMILIES.stream()
				.anyMatch(family -> family.log() == log && family.leaf() == state.method_26204());
		if (log == class_2246.field_10431) {
			matchingFamily = matchingFamily || state.method_27852(class_2246.field_28673)
					|| state.method_27852(class_2246.field_28674);
		}
		return matchingFamily
				&& state.method_28498(class_2397.field_11200)
				&& !state.method_11654(class_2397.field_11200)
				&& state.method_28498(class_2397.field_11199)
				&& state.method_11654(class_2397.field_11199) <= 3;
	}

	/**
	 * Natural ground is tag class_3481.field_29822 or one of four listed blocks. runLogTask and
	 * findNaturalTree both need it under the root.
	 */
	private boolean isNaturalGround(class_2680 state) {
		return state.method_26164(class_3481.field_29822) || state.method_27852(class_2246.field_37576)
				|| state.method_27852(class_2246.field_10460) || state.method_27852(class_2246.field_37546)
				|| state.method_27852(class_2246.field_37547);
	}

	/**
	 * A plan's protected box covers 1 block outside the 5 by 5 footprint on x and z, and from 1
	 * below the origin to 18 above it.
	 */
	private boolean isProtectedConstructionArea(List<VillageConstructionData.Plan> plans, class_2338 pos) {
		for (VillageConstructionData.Plan plan : plans) {
			class_2338 origin = plan.origin();
			if (pos.method_10263() >= origin.method_10263() - 1 && pos.method_10263() <= origin.method_10263() + 5
					&& pos.method_10260() >= origin.method_10260() - 1 && pos.method_10260() <= origin.method_10260() + 5
					&& pos.method_10264() >= origin.method_10264() - 1
					&& pos.method_10264() <= origin.method_10264() + 16 + 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used outside this class and checks only the miner switch and the grief permission, not the
	 * profession.
	 */
	static boolean toolsmithMiningAllowed(class_3218 level, class_1646 villager) {
		return SmartVillagersConfig.MINERS_WORK.get()
				&& PlatformHooks.canEntityGrief(level, villager);
	}

	/**
	 * Runs the resource search in read-only mode, so unloaded positions are skipped and the first
	 * hit is enough.
	 */
	static boolean toolsmithHasNearbyWork(class_3218 level, class_1646 villager) {
		return findMineableResource(level, villager.method_24515(), VillagerCargo.get(villager), true).isPresent();
	}

	private Optional<class_2338> findNearestMineableResource(class_3218 level, class_2338 center, class_1799 cargo) {
		return findMineableResource(level, center, cargo, false);
	}

	/**
	 * Searches WORK_RADIUS on x and z, 6 below and 2 above, for blocks with a mining yield that
	 * match the cargo, leave room in the stack and are exposed. Yields use a null level here, so
	 * random amounts count at their minimum. In read-only mode unloaded positions are skipped and
	 * the first match is returned. Otherwise the nearest one wins.
	 */
	private static Optional<class_2338> findMineableResource(
			class_3218 level, class_2338 center, class_1799 cargo, boolean readOnlyProbe) {
		int radius = SmartVillagersConfig.WORK_RADIUS.get();
		class_2338 min = center.method_10069(-radius, -6, -radius);
		class_2338 max = center.method_10069(radius, 2, radius);
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2338 pos : class_2338.method_10097(min, max)) {
			if (readOnlyProbe && !level.method_22340(pos)) continue;
			class_2680 state = level.method_8320(pos);
			MiningYield yield = miningYield(state, null);
			if (yield == null || !cargo.method_7960() && !cargo.method_31574(yield.item())) continue;
			if (cargo.method_7947() >= new class_1799(yield.item()).method_7914()) continue;
			if (!isExposedResource(level, pos, readOnlyProbe)) continue;
			if (readOnlyProbe) return Optional.of(pos.method_10062());
			double distance = center.method_10262(pos);
			if (distance < bestDistance) {
				best = pos.method_10062();
				bestDistance = distance;
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Looks within GARDEN_RADIUS and 4 blocks of height for a container of the three storage block
	 * types holding a garden plant, and returns the nearest.
	 */
	private Optional<class_2338> findNearestGardenStorage(class_3218 level, class_2338 center) {
		int radius = SmartVillagersConfig.GARDEN_RADIUS.get();
		class_2338 min = center.method_10069(-radius, -4, -radius);
		class_2338 max = center.method_10069(radius, 4, radius);
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2338 pos : class_2338.method_10097(min, max)) {
			class_2680 state = level.method_8320(pos);
			if (!state.method_27852(class_2246.field_10034) && !state.method_27852(class_2246.field_10380)
					&& !state.method_27852(class_2246.field_16328)
					|| !(level.method_8321(pos) instanceof class_1263 storage)
					|| !hasGardenPlant(storage)) continue;
			double distance = center.method_10262(pos);
			if (distance < bestDistance) {
				best = pos.method_10062();
				bestDistance = distance;
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Looks within GARDEN_RADIUS and 2 blocks of height for the nearest valid spot. Cargo that is
	 * not a garden plant maps to field_10124 and gives no spot.
	 */
	private Optional<class_2338> findGardenPlantingSpot(
			class_3218 level, class_2338 center, class_1799 plant) {
		class_2248 plantBlock = gardenPlantBlock(plant);
		if (plantBlock == class_2246.field_10124) return Optional.empty();
		int radius = SmartVillagersConfig.GARDEN_RADIUS.get();
		class_2338 min = center.method_10069(-radius, -2, -radius);
		class_2338 max = center.method_10069(radius, 2, radius);
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2338 pos : class_2338.method_10097(min, max)) {
			if (!isValidGardenSpot(level, pos, plantBlock)) continue;
			double distance = center.method_10262(pos);
			if (distance < bestDistance) {
				best = pos.method_10062();
				bestDistance = distance;
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * The spot must be empty, pass method_8311, and let the plant survive. For a class_2473 plant
	 * the box reaches 3 blocks sideways and 6 up, and any nearby class_2473 block or block in the
	 * two tags refuses the spot. For other plants the box is 1 sideways and 2 up, and any nearby
	 * class_2356 block refuses it. The box also includes the row below.
	 */
	private boolean isValidGardenSpot(
			class_3218 level, class_2338 pos, class_2248 plantBlock) {
		class_2680 plantState = plantBlock.method_9564();
		if (!level.method_8320(pos).method_26215() || !level.method_8311(pos)
				|| !plantState.method_26184(level, pos)) return false;
		// Larger plants need more room around them than small ones.
		int spacing = plantBlock instanceof class_2473 ? 3 : 1;
		int top = plantBlock instanceof class_2473 ? 6 : 2;
		for (class_2338 nearby : class_2338.method_10097(
				pos.method_10069(-spacing, -1, -spacing), pos.method_10069(spacing, top, spacing))) {
			if (nearby.equals(pos)) continue;
			class_2680 nearbyState = level.method_8320(nearby);
			if (plantBlock instanceof class_2473) {
				if (nearbyState.method_26204() instanceof class_2473
						|| nearbyState.method_26164(class_3481.field_15475)
						|| nearbyState.method_26164(class_3481.field_15503)) return false;
			} else if (nearbyState.method_26204() instanceof class_2356) return false;
		}
		return true;
	}

	/**
	 * True if any slot holds a stack that isGardenPlant accepts.
	 */
	private boolean hasGardenPlant(class_1263 storage) {
		for (int slot = 0; slot < storage.method_5439(); slot++) {
			if (isGardenPlant(storage.method_5438(slot))) return true;
		}
		return false;
	}

	/**
	 * Removes one item from the first slot with a garden plant, empties the slot when it reaches
	 * zero and marks the container changed. The result is a one-item copy.
	 */
	private class_1799 extractOneGardenPlant(class_1263 storage) {
		for (int slot = 0; slot < storage.method_5439(); slot++) {
			class_1799 existing = storage.method_5438(slot);
			if (!isGardenPlant(existing)) continue;
			class_1799 result = existing.method_46651(1);
			existing.method_7934(1);
			if (existing.method_7960()) storage.method_5447(slot, class_1799.field_8037);
			storage.method_5431();
			return result;
		}
		return class_1799.field_8037;
	}

	/**
	 * A garden plant is a class_1747 item whose block is a class_2473, or a class_2356 other than
	 * class_2246.field_10606.
	 */
	private boolean isGardenPlant(class_1799 stack) {
		if (stack.method_7960() || !(stack.method_7909() instanceof class_1747)) return false;
		class_2248 block = class_2248.method_9503(stack.method_7909());
		return block instanceof class_2473
				|| block instanceof class_2356 && block != class_2246.field_10606;
	}

	/**
	 * Maps a garden plant to its block. Anything else gives class_2246.field_10124, which callers
	 * treat as "no plant".
	 */
	private class_2248 gardenPlantBlock(class_1799 stack) {
		return isGardenPlant(stack) ? class_2248.method_9503(stack.method_7909()) : class_2246.field_10124;
	}

	/**
	 * Checks every container within STORAGE_RADIUS and 6 blocks of height. For each one the first
	 * family in WOOD_FAMILIES whose log item it holds is taken, and the family of the nearest such
	 * container wins.
	 */
	private Optional<WoodFamily> findStoredWoodFamily(class_3218 level, class_2338 center) {
		int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
		WoodFamily bestFamily = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2338 pos : class_2338.method_10097(
				center.method_10069(-radius, -6, -radius), center.method_10069(radius, 6, radius))) {
			class_1263 storage = storageAt(level, pos);
			if (storage == null) continue;
			for (WoodFamily family : WOOD_FAMILIES) {
				if (containerHas(storage, family.log().method_8389())) {
					double distance = center.method_10262(pos);
					if (distance < bestDistance) {
						bestFamily = family;
						bestDistance = distance;
					}
					break;
				}
			}
		}
		return Optional.ofNullable(bestFamily);
	}

	/**
	 * Returns the nearest container within STORAGE_RADIUS and 6 blocks of height that holds
	 * material usable for this placement, including logs or planks that can be converted.
	 */
	private Optional<class_2338> findConstructionStorage(
			class_3218 level, class_2338 center, VillageConstructionData.Plan plan,
			BuildingTemplate.Material material) {
		int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2338 pos : class_2338.method_10097(
				center.method_10069(-radius, -6, -radius), center.method_10069(radius, 6, radius))) {
			class_1263 storage = storageAt(level, pos);
			if (storage == null || !hasConstructionMaterial(storage, plan, material)) continue;
			double distance = center.method_10262(pos);
			if (distance < bestDistance) {
				best = pos.method_10062();
				bestDistance = distance;
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Plank placements also accept stored logs, and ladder placements accept ladders, planks or
	 * logs. The log and plank items come from the plan's stored block ids.
	 */
	private boolean hasConstructionMaterial(
			class_1263 storage, VillageConstructionData.Plan plan, BuildingTemplate.Material material) {
		class_1792 log = class_7923.field_41175.method_63535(plan.logBlock()).method_8389();
		class_1792 plank = class_7923.field_41175.method_63535(plan.plankBlock()).method_8389();
		return switch (material) {
			case STONE -> containerHas(storage, class_1802.field_20412);
			case LOG -> containerHas(storage, log);
			case PLANK -> containerHas(storage, plank) || containerHas(storage, log);
			case LADDER -> containerHas(storage, class_1802.field_8121)
					|| containerHas(storage, plank) || containerHas(storage, log);
		};
	}

	/**
	 * Takes up to MAX_CARGO of a material, converting when needed. Example with MAX_CARGO 16:
	 * ladders take up to 8 planks, giving twice as many and capped at 16, or else up to 2 logs,
	 * giving 8 each and capped. Planks take stored planks first, else up to 4 logs, giving 4 each.
	 * Empty means nothing usable.
	 */
	private class_1799 extractConstructionMaterial(
			class_1263 storage, VillageConstructionData.Plan plan, BuildingTemplate.Material material) {
		int maximum = SmartVillagersConfig.MAX_CARGO.get();
		class_1792 log = class_7923.field_41175.method_63535(plan.logBlock()).method_8389();
		class_1792 plank = class_7923.field_41175.method_63535(plan.plankBlock()).method_8389();
		if (material == BuildingTemplate.Material.STONE) {
			return extractExactItem(storage, class_1802.field_20412, maximum);
		}
		if (material == BuildingTemplate.Material.LOG) return extractExactItem(storage, log, maximum);
		if (material == BuildingTemplate.Material.LADDER) {
			class_1799 existingLadders = extractExactItem(storage, class_1802.field_8121, maximum);
			if (!existingLadders.method_7960()) return existingLadders;
			// Planks and logs are turned into ladders on the spot.
			class_1799 planksForLadders = extractExactItem(storage, plank,
					Math.max(1, (maximum + 1) / 2));
			if (!planksForLadders.method_7960()) {
				return new class_1799(class_1802.field_8121,
						Math.min(maximum, planksForLadders.method_7947() * 2));
			}
			class_1799 logsForLadders = extractExactItem(storage, log,
					Math.max(1, (maximum + 7) / 8));
			return logsForLadders.method_7960() ? class_1799.field_8037
					: new class_1799(class_1802.field_8121,
							Math.min(maximum, logsForLadders.method_7947() * 8));
		}

		class_1799 existingPlanks = extractExactItem(storage, plank, maximum);
		if (!existingPlanks.method_7960()) return existingPlanks;
		int logsToCraft = Math.max(1, maximum / 4);
		class_1799 logs = extractExactItem(storage, log, logsToCraft);
		return logs.method_7960() ? class_1799.field_8037
				: new class_1799(plank, logs.method_7947() * 4);
	}

	/**
	 * Matches by item alone with method_31574, so components are ignored, and takes from the first
	 * slots until maximum is reached. Slots that run out are cleared. The result is a new stack of
	 * the item with the taken count; the container is marked changed only if something was taken.
	 */
	private class_1799 extractExactItem(class_1263 storage, class_1792 item, int maximum) {
		int remaining = maximum;
		for (int slot = 0; slot < storage.method_5439() && remaining > 0; slot++) {
			class_1799 existing = storage.method_5438(slot);
			if (!existing.method_31574(item)) continue;
			int taken = Math.min(remaining, existing.method_7947());
			existing.method_7934(taken);
			remaining -= taken;
			if (existing.method_7960()) storage.method_5447(slot, class_1799.field_8037);
		}
		int count = maximum - remaining;
		if (count <= 0) return class_1799.field_8037;
		storage.method_5431();
		return new class_1799(item, count);
	}

	private boolean containerHas(class_1263 storage, class_1792 item) {
		for (int slot = 0; slot < storage.method_5439(); slot++) {
			if (storage.method_5438(slot).method_31574(item)) return true;
		}
		return false;
	}


	/**
	 * Scans STORAGE_RADIUS on x and z and 4 blocks of height for containers that can take part of
	 * the cargo, and returns the nearest.
	 */
	private Optional<class_2338> findNearestStorage(class_3218 level, class_2338 center, class_1799 cargo) {
		int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
		class_2338 min = center.method_10069(-radius, -4, -radius);
		class_2338 max = center.method_10069(radius, 4, radius);
		class_2338 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_2338 pos : class_2338.method_10097(min, max)) {
			class_1263 storage = storageAt(level, pos);
			if (storage == null || !canReceive(storage, cargo)) continue;
			double distance = center.method_10262(pos);
			if (distance < bestDistance) {
				best = pos.method_10062();
				bestDistance = distance;
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Returns a container only when the block is one of the three storage block types and its
	 * block entity is a class_1263; otherwise null.
	 */
	private class_1263 storageAt(class_3218 level, class_2338 pos) {
		class_2680 state = level.method_8320(pos);
		if (!state.method_27852(class_2246.field_10034) && !state.method_27852(class_2246.field_10380)
				&& !state.method_27852(class_2246.field_16328)) return null;
		return level.method_8321(pos) instanceof class_1263 container ? container : null;
	}

	private boolean isExposedResource(class_3218 level, class_2338 pos) {
		return isExposedResource(level, pos, false);
	}

	/**
	 * A block above that passes method_8311 makes the resource unexposed. Otherwise one face
	 * neighbour that is empty or holds fluid is enough. In read-only mode unloaded neighbours are
	 * skipped instead of read.
	 */
	private static boolean isExposedResource(class_3218 level, class_2338 pos, boolean readOnlyProbe) {
		if (level.method_8311(pos.method_10084())) return false;
		for (class_2350 direction : class_2350.values()) {
			class_2338 neighbor = pos.method_10093(direction);
			if (readOnlyProbe && !level.method_22340(neighbor)) continue;
			class_2680 neighborState = level.method_8320(neighbor);
			if (neighborState.method_26215() || !neighborState.method_26227().method_15769()) return true;
		}
		return false;
	}

	/**
	 * Passes a null level so the random bonus is left out and only the minimum yield is tested
	 * against cargo space.
	 */
	private boolean cargoAcceptsCrop(class_2680 state, class_1646 villager) {
		CropYield yield = cropYield(state, null);
		return yield != null && VillagerCargo.canAdd(villager, yield.item(), yield.count());
	}

	/**
	 * Four crop blocks have yields with base counts 1, 2, 2 and 1. With a level, the bonus comes
	 * from method_43048(2) on field_9229 and is added. Other blocks return null.
	 */
	private CropYield cropYield(class_2680 state, class_3218 level) {
		class_2248 block = state.method_26204();
		int bonus = level == null ? 0 : level.field_9229.method_43048(2);
		if (block == class_2246.field_10293) return new CropYield(class_1802.field_8861, 1 + bonus);
		if (block == class_2246.field_10609) return new CropYield(class_1802.field_8179, 2 + bonus);
		if (block == class_2246.field_10247) return new CropYield(class_1802.field_8567, 2 + bonus);
		if (block == class_2246.field_10341) return new CropYield(class_1802.field_8186, 1 + bonus);
		return null;
	}

	/**
	 * Most blocks give one fixed item. Three pairs of blocks give random amounts when a level is
	 * given and their minimum of 1 or 2 with a null level. Blocks not listed return null, so they
	 * are never mined as resources.
	 */
	private static MiningYield miningYield(class_2680 state, class_3218 level) {
		class_2248 block = state.method_26204();
		if (block == class_2246.field_10340) return new MiningYield(class_1802.field_20412, 1);
		if (block == class_2246.field_28888) return new MiningYield(class_1802.field_29025, 1);
		if (block == class_2246.field_10474 || block == class_2246.field_10508
				|| block == class_2246.field_10115 || block == class_2246.field_27165) {
			return new MiningYield(block.method_8389(), 1);
		}
		if (block == class_2246.field_10460) return new MiningYield(class_1802.field_8696, 4);
		if (block == class_2246.field_10418 || block == class_2246.field_29219) {
			int amount = level == null ? 1 : 1 + level.field_9229.method_43048(2);
			return new MiningYield(class_1802.field_8713, amount);
		}
		if (block == class_2246.field_10212 || block == class_2246.field_29027) {
			return new MiningYield(class_1802.field_33400, 1);
		}
		if (block == class_2246.field_27120 || block == class_2246.field_29221) {
			int amount = level == null ? 2 : 2 + level.field_9229.method_43048(3);
			return new MiningYield(class_1802.field_33401, amount);
		}
		return null;
	}

	/**
	 * Changes the passed stack in place. Callers pass a copy and keep what is left in it as cargo.
	 * Matching stacks are topped up first, then empty slots filled, each limited by the container
	 * limit and the item's stack limit. The container is marked changed even when nothing moved.
	 */
	void insertInto(class_1263 storage, class_1799 stack) {
		int containerLimit = storage.method_5444();
		// Top up matching stacks first, then fill empty slots.
		for (int slot = 0; slot < storage.method_5439() && !stack.method_7960(); slot++) {
			class_1799 existing = storage.method_5438(slot);
			if (existing.method_7960() || !class_1799.method_31577(existing, stack)) continue;
			if (!storage.method_5437(slot, stack)) continue;
			int limit = Math.min(containerLimit, existing.method_7914());
			int moved = Math.min(stack.method_7947(), limit - existing.method_7947());
			if (moved <= 0) continue;
			existing.method_7933(moved);
			stack.method_7934(moved);
		}
		for (int slot = 0; slot < storage.method_5439() && !stack.method_7960(); slot++) {
			if (!storage.method_5438(slot).method_7960() || !storage.method_5437(slot, stack)) continue;
			int moved = Math.min(stack.method_7947(), Math.min(containerLimit, stack.method_7914()));
			storage.method_5447(slot, stack.method_46651(moved));
			stack.method_7934(moved);
		}
		storage.method_5431();
	}

	/**
	 * Plays the sound from the old state's sound group at the target and shows particles above the
	 * villager.
	 */
	private void celebrateWork(class_3218 level, class_1646 villager, class_2338 target, class_2680 oldState) {
		level.method_8396(null, target, oldState.method_26231().method_10595(), class_3419.field_15245, 0.55F, 1.0F);
		level.method_65096(class_2398.field_11211, villager.method_23317(), villager.method_23318() + 1.3D,
				villager.method_23321(), 3, 0.2, 0.25, 0.2, 0.01);
	}

	/**
	 * Does nothing while FireEscape is active. When the waypoint changes, the progress stamp, best
	 * distance and repath count are reset for it, but the start time only when none exists, so the
	 * task's total age keeps counting. The brain's walk target is set with a range of 2 and
	 * navigation is also started directly.
	 */
	void moveTo(class_1646 villager, class_2338 target, double speed) {
		if (FireEscape.active(villager)) return;
		speed = workSpeed(speed);
		class_2487 data = EntityData.get(villager);
		if (!data.method_10545(NAV_TARGET_KEY)
				|| data.method_68080(NAV_TARGET_KEY, 0L) != target.method_10063()) {
			long now = villager.method_73183().method_75260();
			data.method_10544(NAV_TARGET_KEY, target.method_10063());
			data.method_10544(TASK_PROGRESS_TIME_KEY, now);
			if (!data.method_10545(TASK_STARTED_KEY)) data.method_10544(TASK_STARTED_KEY, now);
			data.method_10549(TASK_BEST_DISTANCE_KEY,
					villager.method_5707(class_243.method_24953(target)));
			data.method_10569(TASK_REPATHS_KEY, 0);
		}
		villager.method_18868().method_18878(
				class_4140.field_18445,
				new class_4142(target, (float) speed, 2));
		class_243 center = class_243.method_24955(target);
		villager.method_5942().method_6337(center.field_1352, center.field_1351, center.field_1350, speed);
	}

	/**
	 * Caps any requested speed at WORK_WALK_SPEED. Example: 0.9 requested with a cap of 0.7 gives
	 * 0.7.
	 */
	public static double workSpeed(double requested) {
		return Math.min(requested, SmartVillagersConfig.WORK_WALK_SPEED.get());
	}

	public static float workSpeed(float requested) {
		return (float) workSpeed((double) requested);
	}

	/**
	 * Walks to a reachable stand spot within 2 blocks sideways, 2 below to 1 above, and 2.95
	 * reach. Failing that, when the target is at another height, it walks to the nearest plan
	 * ladder. Otherwise it stops and forgets the walk target instead of wandering.
	 */
	private void moveBuilderTo(
			class_3218 level, class_1646 villager, VillageConstructionData.Plan plan,
			class_2338 target, double speed) {
		class_2338 feet = villager.method_24515();
		Optional<class_2338> access = findReachableStandPosition(
				level, villager, target, 2, -2, 1, 2.95D);
		if (access.isPresent()) {
			moveTo(villager, access.get(), speed);
			return;
		}
		if (target.method_10264() != feet.method_10264()) {
			Optional<class_2338> ladder = findNearestPlanLadder(level, plan, feet);
			if (ladder.isPresent()) {
				moveTo(villager, ladder.get(), speed);
				return;
			}
		}
		villager.method_5942().method_6340();
		villager.method_18868().method_18875(class_4140.field_18445);
	}

	/**
	 * The villager must be within BUILDER_REACH of the target and see it from its feet. It must
	 * also either touch a plan ladder or stand on a safe spot whose point is within the same
	 * reach.
	 */
	private boolean isBuilderAtWorkPosition(
			class_3218 level, class_1646 villager, VillageConstructionData.Plan plan, class_2338 target) {
		if (!isClose(villager, target, BUILDER_REACH)) return false;
		class_2338 feet = villager.method_24515();
		boolean onPlanLadder = touchingPlanLadder(level, plan, feet) != null;
		boolean standingSafely = isSafeStandPosition(level, feet)
				&& class_243.method_24953(target).method_1025(class_243.method_24955(feet)) <= BUILDER_REACH * BUILDER_REACH;
		return (onPlanLadder || standingSafely) && hasClearLineOfSight(level, villager, feet, target);
	}

	/**
	 * Candidates lie in a box around the target, within reach of the target's centre, safe to
	 * stand on and with a clear line of sight. They are tried nearest to the villager first. One
	 * within a squared distance of 2 of the villager is accepted without a path. Others need a
	 * path from method_6348 with range 0 for which method_21655 holds. Example: radius 2 and
	 * heights -1 to 1 give up to 74 candidates.
	 */
	Optional<class_2338> findReachableStandPosition(
			class_3218 level, class_1646 villager, class_2338 target,
			int horizontalRadius, int minimumY, int maximumY, double reach) {
		List<class_2338> candidates = new ArrayList<>();
		class_243 targetCenter = class_243.method_24953(target);
		for (int dy = minimumY; dy <= maximumY; dy++) {
			for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
				for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
					class_2338 candidate = target.method_10069(dx, dy, dz);
					if (candidate.equals(target)) continue;
					if (targetCenter.method_1025(class_243.method_24955(candidate)) > reach * reach) continue;
					if (!isSafeStandPosition(level, candidate)) continue;
					if (hasClearLineOfSight(level, villager, candidate, target)) {
						candidates.add(candidate.method_10062());
					}
				}
			}
		}
		candidates.sort(Comparator.comparingDouble(
				villager.method_24515()::method_10262));
		for (class_2338 candidate : candidates) {
			if (villager.method_24515().method_10262(candidate) <= 2.0) return Optional.of(candidate);
			class_11 path = villager.method_5942().method_6348(candidate, 0);
			if (path != null && path.method_21655()) return Optional.of(candidate);
		}
		return Optional.empty();
	}

	/**
	 * Loaded, with feet and head blocks replaceable and free of fluid, and a block below with a
	 * solid upward face.
	 */
	private boolean isSafeStandPosition(class_3218 level, class_2338 pos) {
		if (!level.method_22340(pos)) return false;
		class_2680 feet = level.method_8320(pos);
		class_2680 head = level.method_8320(pos.method_10084());
		return feet.method_45474() && feet.method_26227().method_15769()
				&& head.method_45474() && head.method_26227().method_15769()
				&& level.method_8320(pos.method_10074()).method_26206(
						level, pos.method_10074(), class_2350.field_11036);
	}

	/**
	 * Casts a ray from 1.5 blocks above from to the target's centre. Clear means the ray hits
	 * nothing or hits the target itself. An unloaded stretch counts as blocked without casting.
	 */
	boolean hasClearLineOfSight(class_3218 level, class_1646 villager, class_2338 from, class_2338 target) {
		class_243 start = class_243.method_24955(from).method_1031(0.0D, 1.5D, 0.0D);
		class_243 end = class_243.method_24953(target);
		if (!isRayLoaded(level, start, end)) return false;
		class_3965 hit = level.method_17742(new class_3959(
				start,
				end,
				class_3959.class_3960.field_17558,
				class_3959.class_242.field_1348,
				villager));
		return hit.method_17783() == class_239.class_240.field_1333
				|| hit.method_17777().equals(target);
	}

	/**
	 * Widens the x and z range by 1e-7 per block of span plus one before flooring. An exact
	 * integer edge then also covers the column beside it. Example: from.x 16.0 floors to 15 on the
	 * low side.
	 */
	static boolean isRayLoaded(class_3218 level, class_243 from, class_243 to) {
		double paddingX = (Math.abs(to.field_1352 - from.field_1352) + 1.0D) * 1.0E-7D;
		double paddingZ = (Math.abs(to.field_1350 - from.field_1350) + 1.0D) * 1.0E-7D;
		return level.method_33597(
				(int) Math.floor(Math.min(from.field_1352, to.field_1352) - paddingX),
				(int) Math.floor(Math.min(from.field_1350, to.field_1350) - paddingZ),
				(int) Math.floor(Math.max(from.field_1352, to.field_1352) + paddingX),
				(int) Math.floor(Math.max(from.field_1350, to.field_1350) + paddingZ));
	}

	/**
	 * Squared distance from the villager to the target's centre, compared with distance squared.
	 */
	boolean isClose(class_1646 villager, class_2338 target, double distance) {
		return villager.method_5707(class_243.method_24953(target)) <= distance * distance;
	}

	/**
	 * Resets the start, progress, best distance, repath count and waypoint only when the task name
	 * or target changes. Calling it again with the same values keeps stall tracking running.
	 */
	void setTask(class_1646 villager, String task, class_2338 target) {
		class_2487 data = EntityData.get(villager);
		if (!task.equals(data.method_68564(TASK_KEY, ""))
				|| !data.method_10545(TARGET_KEY)
				|| data.method_68080(TARGET_KEY, 0L) != target.method_10063()) {
			long now = villager.method_73183().method_75260();
			data.method_10544(TASK_STARTED_KEY, now);
			data.method_10544(TASK_PROGRESS_TIME_KEY, now);
			data.method_10549(TASK_BEST_DISTANCE_KEY,
					villager.method_5707(class_243.method_24953(target)));
			data.method_10569(TASK_REPATHS_KEY, 0);
			data.method_10544(NAV_TARGET_KEY, target.method_10063());
		}
		data.method_10582(TASK_KEY, task);
		data.method_10544(TARGET_KEY, target.method_10063());
	}

	/**
	 * Progress means the squared distance to the waypoint shrinking by more than 0.25 below the
	 * best so far. A task that has made no progress for 80 ticks, or is older than 1200 ticks,
	 * first gets up to 3 retries. Each retry stops navigation and forgets the walk target, and
	 * these happen only while the task is within 1200 ticks. Only then does it count as stalled.
	 * Missing stamps are started at now, and an active fire escape never stalls.
	 */
	boolean taskHasStalled(class_3218 level, class_1646 villager, class_2487 data) {
		if (FireEscape.active(villager)) return false;
		if (!data.method_10545(TARGET_KEY)) return false;
		long now = level.method_75260();
		if (!data.method_10545(TASK_PROGRESS_TIME_KEY)) {
			data.method_10544(TASK_PROGRESS_TIME_KEY, now);
			data.method_10549(TASK_BEST_DISTANCE_KEY, Double.MAX_VALUE);
		}
		if (!data.method_10545(TASK_STARTED_KEY)) data.method_10544(TASK_STARTED_KEY, now);
		long waypoint = data.method_10545(NAV_TARGET_KEY)
				? data.method_68080(NAV_TARGET_KEY, 0L) : data.method_68080(TARGET_KEY, 0L);
		double distance = villager.method_5707(class_243.method_24953(class_2338.method_10092(waypoint)));
		// Example: best 100.0 and now 99.8 is not below 99.75, so it is no progress; 99.5 is, and
		// it resets the timers.
		if (distance + 0.25D < data.method_68563(TASK_BEST_DISTANCE_KEY, Double.MAX_VALUE)) {
			data.method_10549(TASK_BEST_DISTANCE_KEY, distance);
			data.method_10544(TASK_PROGRESS_TIME_KEY, now);
			data.method_10569(TASK_REPATHS_KEY, 0);
			return false;
		}
		if (now - data.method_68080(TASK_STARTED_KEY, 0L) <= TASK_MAX_TICKS
				&& now - data.method_68080(TASK_PROGRESS_TIME_KEY, 0L) <= TASK_STALL_TICKS) {
			return false;
		}
		// Retry the path a few times before giving up on the task.
		int repaths = data.method_68083(TASK_REPATHS_KEY, 0);
		if (repaths < TASK_REPATH_LIMIT
				&& now - data.method_68080(TASK_STARTED_KEY, 0L) <= TASK_MAX_TICKS) {
			data.method_10569(TASK_REPATHS_KEY, repaths + 1);
			data.method_10544(TASK_PROGRESS_TIME_KEY, now);
			data.method_10549(TASK_BEST_DISTANCE_KEY, distance);
			villager.method_5942().method_6340();
			villager.method_18868().method_18875(class_4140.field_18445);
			return false;
		}
		return true;
	}

	/**
	 * Removes every task key this class writes, including construction, courier and shaft data.
	 * The brain's walk target is forgotten only when a task was actually set.
	 */
	void clearTask(class_1646 villager) {
		if (EntityData.get(villager).method_10545(TASK_KEY)) {
			villager.method_18868().method_18875(class_4140.field_18445);
		}
		EntityData.get(villager).method_10551(TASK_KEY);
		EntityData.get(villager).method_10551(TARGET_KEY);
		EntityData.get(villager).method_10551(TASK_STARTED_KEY);
		EntityData.get(villager).method_10551(TASK_PROGRESS_TIME_KEY);
		EntityData.get(villager).method_10551(TASK_BEST_DISTANCE_KEY);
		EntityData.get(villager).method_10551(TASK_REPATHS_KEY);
		EntityData.get(villager).method_10551(NAV_TARGET_KEY);
		EntityData.get(villager).method_10551(LOG_ACCESS_KEY);
		EntityData.get(villager).method_10551(BUILD_PLAN_ORIGIN_KEY);
		EntityData.get(villager).method_10551(BUILD_TARGET_KEY);
		EntityData.get(villager).method_10551(COURIER_DESTINATION_KEY);
		EntityData.get(villager).method_10551(COURIER_ITEM_KEY);
		EntityData.get(villager).method_10551(COURIER_STACK_KEY);
		EntityData.get(villager).method_10551("SmartVillagersCourierLastWorkTick");
		EntityData.get(villager).method_10551(SHAFT_ACTION_KEY);
	}

	/**
	 * Drops what the villager was holding as item entities at its position. It collects from the
	 * lumberjack, fishing, courier and miner modules. The beekeeper tool, science and cook
	 * ingredients and the VillagerCargo stack are dropped and then cleared here.
	 */
	void onVillagerDrops(LivingDropsEvent event) {
		if (!(event.getEntity() instanceof class_1646 villager)) return;
		for (class_1799 stack : LumberjackWork.collectDrops(villager)) {
			event.getDrops().add(new class_1542(villager.method_73183(), villager.method_23317(), villager.method_23318(),
					villager.method_23321(), stack));
		}
		for (class_1799 stack : FishingWork.collectDrops(villager)) {
			event.getDrops().add(new class_1542(villager.method_73183(), villager.method_23317(), villager.method_23318(),
					villager.method_23321(), stack));
		}
		for (class_1799 stack : CourierWork.collectDrops(villager)) {
			event.getDrops().add(new class_1542(villager.method_73183(), villager.method_23317(), villager.method_23318(),
					villager.method_23321(), stack));
		}
		for (class_1799 stack : MinerWork.collectDrops(villager)) {
			event.getDrops().add(new class_1542(villager.method_73183(), villager.method_23317(), villager.method_23318(),
					villager.method_23321(), stack));
		}
		class_1799 apiaryTool = BeekeeperWork.tool(villager);
		if (!apiaryTool.method_7960()) {
			event.getDrops().add(new class_1542(
					villager.method_73183(), villager.method_23317(), villager.method_23318(), villager.method_23321(), apiaryTool));
			BeekeeperWork.storeTool(villager, class_1799.field_8037);
		}
		class_1799 scienceIngredient = ScienceWork.ingredient(villager);
		if (!scienceIngredient.method_7960()) {
			event.getDrops().add(new class_1542(villager.method_73183(), villager.method_23317(),
					villager.method_23318(), villager.method_23321(), scienceIngredient));
			ScienceWork.storeIngredient(villager, class_1799.field_8037);
		}
		class_1799 cookIngredient = CookWork.ingredient(villager);
		if (!cookIngredient.method_7960()) {
			event.getDrops().add(new class_1542(villager.method_73183(), villager.method_23317(),
					villager.method_23318(), villager.method_23321(), cookIngredient));
			CookWork.storeIngredient(villager, class_1799.field_8037);
		}
		class_1799 cargo = VillagerCargo.get(villager);
		if (!cargo.method_7960()) {
			event.getDrops().add(new class_1542(villager.method_73183(), villager.method_23317(),
					villager.method_23318(), villager.method_23321(), cargo));
			VillagerCargo.clear(villager);
		}
	}

	/**
	 * Only logs placed by players are protected, so villagers never fell them as natural trees.
	 * Builder-placed logs are protected in runBuildPlaceTask.
	 */
	private void onBlockPlaced(
			BlockEvent.EntityPlaceEvent event) {
		if (event.getEntity() instanceof class_1657
				&& event.getLevel() instanceof class_3218 level
				&& event.getPlacedBlock().method_26164(class_3481.field_39030)) {
			VillageConstructionData.get(level).protectLog(event.getPos());
		}
	}

	/**
	 * Any break removes protection from that position, whoever breaks it.
	 */
	private void onBlockBroken(BlockEvent.BreakEvent event) {
		if (event.getLevel() instanceof class_3218 level) {
			VillageConstructionData.get(level).unprotectLog(event.getPos());
		}
	}

	/**
	 * Registers /smartvillagers status. For the calling player it sends CivicStatus and the rebel
	 * count, then one summary counting villagers within 64 blocks. The summary covers those
	 * working, carrying and in each role, plus stored plans within 128 blocks.
	 */
	private void onRegisterCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(class_2170.method_9247("smartvillagers")
				.then(class_2170.method_9247("status").executes(context -> {
					// method_9207 throws when the source is not a player. The command then replies
					// with a translated message and returns 0.
					class_3222 player;
					try {
						player = context.getSource().method_9207();
					} catch (Exception ignored) {
						context.getSource().method_9213(
								class_2561.method_43471("message.smartvillagers.no_player"));
						return 0;
					}
					List<class_1646> nearby = player.method_51469().method_8390(class_1646.class,
							player.method_5829().method_1014(64.0), class_1309::method_5805);
					CivicStatus.send(player, nearby);
					// A villager counts as working when any task name is stored, and as carrying
					// when it holds VillagerCargo, miner cargo or a courier parcel.
					long working = nearby.stream().filter(v -> !EntityData.get(v)
							.method_68564(TASK_KEY, "").isEmpty()).count();
					long carrying = nearby.stream().filter(v -> !VillagerCargo.get(v).method_7960()
							|| !MinerWork.cargo(v).isEmpty()
							|| !CourierWork.parcel(v).method_7960()).count();
					long builders = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17061)).count();
					long gardeners = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17063)).count();
					long lumberjacks = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17058)
							|| LumberjackProfession.isLumberjack(v)).count();
					long miners = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17064)
							|| MinerProfession.isMiner(v)).count();
					player.method_64398(class_2561.method_43469(
							"message.smartvillagers.rebel.count",
							nearby.stream().filter(RebelProfession::isRebel).count()));
					long guards = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17052)
							|| v.method_7231().comp_3521()
									.method_40225(class_3852.field_17065)
							|| GuardProfession.isGuard(v)).count();
					long healers = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17055)).count();
					long rescuers = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17059)).count();
					long explorers = nearby.stream().filter(v -> v.method_7231().comp_3521()
							.method_40225(class_3852.field_17054)).count();
					// Courier-profession villagers handled by FishingWork are counted elsewhere;
					// CourierProfession villagers count whatever their profession.
					long couriers = nearby.stream().filter(v -> (v.method_7231().comp_3521()
									.method_40225(class_3852.field_17057)
							&& !FishingWork.handles(v))
							|| CourierProfession.isCourier(v)).count();
					long beekeepers = nearby.stream().filter(BeekeeperProfession::isBeekeeper).count();
					long cooks = nearby.stream().filter(CookProfession::isCook).count();
					long buildings = VillageConstructionData.get(player.method_51469()).plans().stream()
							.filter(plan -> player.method_24515().method_10262(plan.origin()) <= 128.0 * 128.0)
							.count();
					context.getSource().method_9226(() -> class_2561.method_43469(
							"command.smartvillagers.status", nearby.size(), working, carrying,
							builders, gardeners, lumberjacks, miners,
							guards, healers, rescuers, explorers, couriers, beekeepers, cooks,
							buildings),
							false);
					return 1;
				})));
	}

	/**
	 * Item and count a harvest adds to cargo, from cropYield.
	 */
	private record CropYield(class_1792 item, int count) {
	}

	/**
	 * Item and count a mined block adds to cargo, from miningYield.
	 */
	private record MiningYield(class_1792 item, int count) {
	}

	/**
	 * A tree accepted by findNaturalTree: its log block and the log positions, highest first.
	 */
	private record NaturalTree(class_2248 log, List<class_2338> logs) {
	}

	/**
	 * Log, plank and leaf blocks of one wood kind, as listed in WOOD_FAMILIES.
	 */
	private record WoodFamily(class_2248 log, class_2248 plank, class_2248 leaf) {
	}

	/**
	 * A surplus move between two containers; stack is a one-item prototype of what to carry.
	 */
	private record CourierTransfer(class_2338 source, class_2338 destination, class_1799 stack) {
	}

	/**
	 * One shaft step: the block position and the SHAFT_* code saved under SHAFT_ACTION_KEY.
	 */
	private record ShaftAction(class_2338 pos, int type) {
	}
}
