/*
 * Runs villager building jobs: every 20 ticks, tick hands each job in the ConstructionJobs store
 * to tickJob. tickJob drops builders who left, re-checks finished cells against the world,
 * recruits ready builders near the bell and calls step for each assigned villager. step picks a
 * target unit by a resumable round-robin scan and fetches the item from containers near the bell
 * into the villager's cargo. It then walks to a spot with reach and line of sight and places the
 * whole unit, rolling back on failure. Jobs share their targets, searchStarts, finished and
 * assigned state, and each change is followed by the store's method_80 call so it is saved.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2482;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2758;
import net.minecraft.class_2771;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3852;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4140;
import net.minecraft.class_4142;

import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.BlockSnapshot;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LevelTickEvent;
import ru.pelrivio.smartvillagers.platform.PlatformHooks;

/**
 * Holds no state of its own; all job progress lives in the ConstructionJobs store of each level.
 */
public final class ConstructionPlanner {
	/**
	 * Each call creates a planner and adds one more post-tick listener; tick then ignores levels
	 * that are not class_3218.
	 */
	public static void register() { ConstructionPlanner planner = new ConstructionPlanner(); Events.EVENT_BUS.addListener((LevelTickEvent.Post event) -> planner.tick(event)); }

	public void tick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof class_3218 level)) return;
		// Runs only when the level counter from method_75260 is a multiple of 20, so a job
		// advances at most one step per 20 of those counts.
		if (level.method_75260() % 20L != 0L) return;
		ConstructionPreview.tick(level);
		var store = ConstructionJobs.get(level);
		for (var job : store.jobs) tickJob(level, job);
	}
	static boolean builder(class_1646 villager) { return villager.method_5805() && !villager.method_6109() && villager.method_7231().comp_3521().method_40225(class_3852.field_17061); }

	/**
	 * Beyond being a builder, the villager must be free of every other work system: not handled by
	 * mining, with no pending science or business work, and with empty cook-ingredient and
	 * beekeeper-tool stacks.
	 */
	static boolean readyBuilder(class_1646 villager) { return builder(villager) && !MinerWork.handles(villager) && !ScienceWork.hasPending(villager) && !BusinessWork.hasPending(villager) && CookWork.ingredient(villager).method_7960() && BeekeeperWork.tool(villager).method_7960(); }

	/**
	 * Navigation and the walk-target memory are left alone while a fire escape is active, so the
	 * escape movement keeps running; the three task tags are removed in either case.
	 */
	static void stop(class_1646 villager) { if (!FireEscape.active(villager)) { villager.method_5942().method_6340(); villager.method_18868().method_18875(class_4140.field_18445); } EntityData.get(villager).method_10551("SmartVillagersTask"); EntityData.get(villager).method_10551("SmartVillagersBuildPlanOrigin"); EntityData.get(villager).method_10551("SmartVillagersTarget"); }

	static boolean controls(class_3218 level, class_1646 villager) {
		if (!readyBuilder(villager)) return false;
		// 2304 is 48 squared, so an unassigned builder counts as controlled within 48 blocks of a
		// live job's bell; for example, a squared distance of 2000 (about 44.7 blocks) qualifies.
		for (var job : ConstructionJobs.get(level).jobs) if (!job.cancelled && !job.complete && (job.assigned.contains(villager.method_5667()) || villager.method_24515().method_10262(job.bell) < 2304.0)) return true;
		return false;
	}

	/**
	 * Clearing targets releases every cell reservation, so after a pause or resume each villager
	 * rescans from its stored search start.
	 */
	static void pause(class_3218 level, ConstructionJobs.Job job, boolean paused) { job.paused = paused; job.targets.clear(); ConstructionJobs.get(level).method_80(); for (UUID id : job.assigned) if (level.method_66347(id) instanceof class_1646 villager && readyBuilder(villager)) stop(villager); }

	/**
	 * Checks run in a fixed order: a live job at the bell is rejected, a finished or cancelled one
	 * may only be replaced by its owner, and the limit of 64 jobs applies only when no old job is
	 * being replaced.
	 */
	static ConstructionJobs.Job start(class_3218 level, class_3222 player, class_2338 bell, class_2338 origin, Blueprint blueprint, int rotations, int workers) {
		var store = ConstructionJobs.get(level);
		var old = store.at(bell);
		if (old != null && !old.complete && !old.cancelled) throw new IllegalArgumentException("active_job");
		if (old != null && !old.owner.equals(player.method_5667())) throw new IllegalArgumentException("not_owner");
		if (store.jobs.size() >= 64 && old == null) throw new IllegalArgumentException("job_limit");
		var job = new ConstructionJobs.Job(player.method_5667(), bell, origin, blueprint, rotations, workers);
		// Cells of other active jobs are reserved; every cell is validated before an existing job is replaced.
		var occupied = new HashSet<class_2338>();
		for (var existing : store.jobs) if (existing != old && !existing.cancelled && !existing.complete) for (var cell : existing.blocks) occupied.add(existing.origin.method_10081(cell.pos()));
		// Any failing cell throws before the store changes, so the old job stays in place; 96 * 96
		// = 9216 is the squared radius, and cells outside the level's bounds or border, or in
		// unloaded chunks, count as "outside".
		for (int i = 0; i < job.blocks.size(); i++) { var world = job.world(i); if (world.method_10262(bell) > 96.0 * 96.0 || level.method_31606(world) || !level.method_8621().method_11952(world) || !level.method_22340(world)) throw new IllegalArgumentException("outside"); if (!level.method_8505(player, world)) throw new IllegalArgumentException("protected"); if (occupied.contains(world)) throw new IllegalArgumentException("overlap"); }
		if (old != null) store.jobs.remove(old);
		// The new job starts unpaused; construction is then switched off at the bell in
		// VillageConstructionData.
		store.jobs.add(job); job.paused = false; store.method_80(); VillageConstructionData.get(level).setConstructionEnabled(bell, false);
		// Stop ready builders near the bell so they can be assigned to the new job.
		level.method_8390(class_1646.class, new class_238(bell).method_1014(48.0), ConstructionPlanner::readyBuilder).forEach(ConstructionPlanner::stop);
		return job;
	}

	static void tickJob(class_3218 level, ConstructionJobs.Job job) {
		if (job.cancelled || job.complete) return;
		var store = ConstructionJobs.get(level);
		// Removes assignments whose id no longer resolves to a ready builder villager; the store
		// is saved only when something was actually removed.
		if (job.assigned.removeIf(id -> !(level.method_66347(id) instanceof class_1646 villager) || !readyBuilder(villager))) store.method_80();
		// Targets and search starts are kept only for villagers still assigned, so cells reserved
		// by departed workers become free again.
		job.targets.keySet().retainAll(job.assigned); job.searchStarts.keySet().retainAll(job.assigned);
		for (int i = job.finished.nextSetBit(0); i >= 0; i = job.finished.nextSetBit(i + 1)) {
			// Chunk unloads make absence unknowable; only loaded contradictions may discard completion state.
			if (level.method_22340(job.world(i)) && !satisfied(level.method_8320(job.world(i)), job.blocks.get(i).state())) { job.finished.clear(i); store.method_80(); int primary = primaryIndex(job, i); if (primary >= 0) job.finished.clear(primary); }
			else if (itemCost(job.blocks.get(i).state()) > 0) {
				// A finished multi-block unit whose partner half is missing is no longer finished.
				var unit = unit(job, i);
				// Only a unit whose cells are all loaded can be judged; unitSatisfied then fails
				// if either half is missing.
				if (!unit.isEmpty() && unit.stream().allMatch(index -> level.method_22340(job.world(index))) && !unitSatisfied(level, job, i)) { job.finished.clear(i); store.method_80(); }
			}
		}
		// While halted, villagers stay assigned but are stopped each tick; the status is "paused"
		// only for a paused job, and every other reason, including the config switch, reports
		// "bell".
		if (job.paused || !level.method_22340(job.bell) || !level.method_8320(job.bell).method_27852(class_2246.field_16332) || !SmartVillagersConfig.BUILDERS_CONSTRUCT.get()) { job.status = job.paused ? "paused" : "bell"; for (UUID id : job.assigned) if (level.method_66347(id) instanceof class_1646 villager) stop(villager); return; }
		// Trims assignments when the worker count was lowered, removing the id that comes last in
		// the set's iteration order; with 2 workers and 3 assigned, one pass removes one villager.
		while (job.assigned.size() > job.workers) { UUID id = new ArrayList<>(job.assigned).get(job.assigned.size() - 1); if (level.method_66347(id) instanceof class_1646 villager) stop(villager); job.assigned.remove(id); job.targets.remove(id); store.method_80(); }
		// Candidates are ready builders inside a box grown 48 blocks around the bell, sorted by
		// squared distance to the bell so the nearest are recruited first.
		var candidates = level.method_8390(class_1646.class, new class_238(job.bell).method_1014(48.0), ConstructionPlanner::readyBuilder); candidates.sort(Comparator.comparingDouble(villager -> villager.method_24515().method_10262(job.bell)));
		for (var villager : candidates) {
			if (job.assigned.size() >= job.workers) break;
			if (FireEscape.active(villager) || villager.method_18009() || villager.method_6113()) continue;
			// A villager already assigned to another live job is not recruited; add returns false
			// for one already in this job, so stop is not called again.
			boolean competing = store.jobs.stream().anyMatch(other -> other != job && !other.cancelled && !other.complete && other.assigned.contains(villager.method_5667()));
			if (!competing && job.assigned.add(villager.method_5667())) { stop(villager); store.method_80(); }
		}
		if (job.assigned.isEmpty()) { job.status = "no_workers"; return; }
		job.status = "building";
		// Iterates over a copy of the assigned set.
		for (UUID id : new ArrayList<>(job.assigned)) if (level.method_66347(id) instanceof class_1646 villager) step(level, job, villager);
		// The job completes only once every blueprint index has its finished bit set.
		if (job.finished.cardinality() == job.blocks.size()) { job.complete = true; job.status = "complete"; job.targets.clear(); for (UUID id : job.assigned) if (level.method_66347(id) instanceof class_1646 villager) stop(villager); store.method_80(); }
	}

	static boolean satisfied(class_2680 actual, class_2680 target) { return PreviewScene.satisfied(actual, target); }

	/**
	 * A cell can take the target block if it already matches, if method_26215 holds, or if
	 * method_45474 holds and the fluid state is empty.
	 */
	static boolean replaceable(class_3218 level, class_2338 position, class_2680 target) { var actual = level.method_8320(position); return satisfied(actual, target) || actual.method_26215() || actual.method_45474() && actual.method_26227().method_15769(); }

	/**
	 * Secondary halves cost 0 because they are placed with their primary; otherwise the first
	 * count property present gives the cost (a value of 4 costs 4 items), a class_2482.field_11501
	 * value of field_12682 costs 2, and anything else costs 1.
	 */
	static int itemCost(class_2680 state) { if (state.method_28498(class_2741.field_12533) && state.method_11654(class_2741.field_12533) == class_2756.field_12609) return 0; if (state.method_28498(class_2244.field_9967) && state.method_11654(class_2244.field_9967) == class_2742.field_12560) return 0; for (class_2758 count : List.of(class_2741.field_27220, class_2741.field_12543, class_2741.field_12509, class_2741.field_12536)) if (state.method_28498(count)) return state.method_11654(count); return state.method_28498(class_2482.field_11501) && state.method_11654(class_2482.field_11501) == class_2771.field_12682 ? 2 : 1; }

	/**
	 * Cells placed together as one unit: a lower half with its upper half, a bed's foot with its head.
	 * The secondary halves form no unit of their own.
	 */
	static List<Integer> unit(ConstructionJobs.Job job, int index) {
		var cell = job.blocks.get(index); var state = cell.state(); class_2338 partner = null;
		if (state.method_28498(class_2741.field_12533)) {
			if (state.method_11654(class_2741.field_12533) == class_2756.field_12609) return List.of();
			partner = cell.pos().method_10084();
		} else if (state.method_28498(class_2244.field_9967)) {
			if (state.method_11654(class_2244.field_9967) == class_2742.field_12560) return List.of();
			partner = cell.pos().method_10093(state.method_11654(class_2244.field_11177));
		}
		// A block with neither half property is a single-cell unit.
		if (partner == null) return List.of(index);
		int second = job.indexAt(partner);
		// The partner must be in the blueprint, be the same block and cost 0; otherwise the empty
		// list marks the unit as unbuildable, and step skips it.
		return second >= 0 && job.blocks.get(second).state().method_27852(state.method_26204()) && itemCost(job.blocks.get(second).state()) == 0 ? List.of(index, second) : List.of();
	}

	/**
	 * Maps a cell to the primary of its unit: one cell down for the secondary half, or one cell
	 * against the facing for the secondary bed part; any other cell maps to itself, and -1 means
	 * the blueprint has no cell there.
	 */
	static int primaryIndex(ConstructionJobs.Job job, int index) {
		var cell = job.blocks.get(index); var state = cell.state(); var pos = cell.pos();
		if (state.method_28498(class_2741.field_12533) && state.method_11654(class_2741.field_12533) == class_2756.field_12609) pos = pos.method_10074();
		else if (state.method_28498(class_2244.field_9967) && state.method_11654(class_2244.field_9967) == class_2742.field_12560) pos = pos.method_10093(state.method_11654(class_2244.field_11177).method_10153());
		return job.indexAt(pos);
	}

	/**
	 * An empty unit is never satisfied, and every cell of the unit must be loaded and match its
	 * target.
	 */
	static boolean unitSatisfied(class_3218 level, ConstructionJobs.Job job, int index) { var unit = unit(job, index); return !unit.isEmpty() && unit.stream().allMatch(value -> level.method_22340(job.world(value)) && satisfied(level.method_8320(job.world(value)), job.blocks.get(value).state())); }

	/**
	 * Marks the whole unit at once, so a secondary half finishes together with its primary.
	 */
	static void markUnitFinished(class_3218 level, ConstructionJobs.Job job, int index) { for (int value : unit(job, index)) job.finished.set(value); ConstructionJobs.get(level).method_80(); }

	private static int availableStock(class_3218 level, List<class_2338> stores, class_1792 item, int needed) {
		int total = 0;
		// Stops counting once the total reaches needed, so the result may be larger than needed
		// but is not the full stock; with needed 3 and stacks of 2 and 5, it returns 7.
		for (var pos : stores) { if (!(level.method_8321(pos) instanceof class_1263 container)) continue; for (int slot = 0; slot < container.method_5439(); slot++) if (container.method_5438(slot).method_31574(item)) { total += container.method_5438(slot).method_7947(); if (total >= needed) return total; } }
		return total;
	}

	/**
	 * Scans the 17 by 7 by 17 box around the bell (2023 positions), keeping loaded class_2281 or
	 * field_16328 blocks whose block entity is a container; each position is copied with
	 * method_10062 before it is stored.
	 */
	static List<class_2338> stores(class_3218 level, class_2338 bell) { var result = new ArrayList<class_2338>(); for (var pos : class_2338.method_10097(bell.method_10069(-8, -3, -8), bell.method_10069(8, 3, 8))) if (level.method_22340(pos) && (level.method_8320(pos).method_26204() instanceof class_2281 || level.method_8320(pos).method_27852(class_2246.field_16328)) && level.method_8321(pos) instanceof class_1263) result.add(pos.method_10062()); return result; }

	static void step(class_3218 level, ConstructionJobs.Job job, class_1646 villager) {
		// The owner is looked up by UUID in the server player list; when it is null, the placement
		// stage reports "owner".
		step(level, job, villager, level.method_8503().method_3760().method_14602(job.owner));
	}

	static void step(class_3218 level, ConstructionJobs.Job job, class_1646 villager, class_3222 owner) {
		if (FireEscape.active(villager)) return;
		if (job.paused || job.cancelled || job.complete || !readyBuilder(villager)) return;
		if (villager.method_18009() || villager.method_6113() || villager.method_5765() || villager.method_6109()) return;
		if (!PlatformHooks.canEntityGrief(level, villager)) { stop(villager); job.status = "griefing"; return; }
		// Work stops for the second half of each 24000 cycle; for example, 30000 mod 24000 = 6000
		// allows work, while 13000 gives "night".
		if (Math.floorMod(level.method_8532(), 24000L) >= 12000L) { stop(villager); job.status = "night"; return; }
		Integer targetIndex = job.targets.get(villager.method_5667());
		// A target finished by someone else is dropped so a new one is searched for.
		if (targetIndex != null && job.finished.get(targetIndex)) { job.targets.remove(villager.method_5667()); targetIndex = null; }
		// Stores are sorted by squared distance from the villager to each block centre, so the
		// nearest container is tried first.
		var cargo = VillagerCargo.get(villager); var stores = stores(level, job.bell); stores.sort(Comparator.comparingDouble(pos -> villager.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)));
		boolean materialStarved = false;
		if (targetIndex == null) {
			// Each villager resumes from its own search start, which spreads builders over the
			// blueprint instead of sending all of them to the first open cell.
			int start = job.searchStarts.getOrDefault(villager.method_5667(), 0);
			int accessibilityProbes = 0;
			for (int scan = 0; scan < job.blocks.size(); scan++) {
				int i = (start + scan) % job.blocks.size();
				// Skips finished cells, unloaded cells, zero-cost secondary halves (placed only
				// through their primary) and cells already reserved by another villager.
				if (job.finished.get(i) || !level.method_22340(job.world(i)) || itemCost(job.blocks.get(i).state()) == 0 || job.targets.containsValue(i)) continue;
				if (unitSatisfied(level, job, i)) { markUnitFinished(level, job, i); continue; }
				// While carrying an item, the villager only considers cells that use that item, so
				// its load is used before anything else is fetched.
				if (!cargo.method_7960() && !cargo.method_31574(job.blocks.get(i).state().method_26204().method_8389())) continue;
				var sourceUnit = unit(job, i); if (sourceUnit.isEmpty() || !replaceable(level, job.world(i), job.blocks.get(i).state()) || !job.blocks.get(i).state().method_26184(level, job.world(i))) continue;
				// Items already carried reduce the need; cost 2 with 1 carried leaves a need of 1
				// to find in the stores.
				int need = itemCost(job.blocks.get(i).state()) - cargo.method_7947();
				// Missing stock marks the scan as short of material, which decides between the
				// "materials" and "blocked" status when no target is found.
				if (need > 0 && availableStock(level, stores, job.blocks.get(i).state().method_26204().method_8389(), need) < need) { materialStarved = true; continue; }
				// Every cell of the unit must be loaded and replaceable, and must not hold another
				// living entity that would block a solid block.
				if (sourceUnit.stream().anyMatch(value -> !level.method_22340(job.world(value)) || !replaceable(level, job.world(value), job.blocks.get(value).state()) || occupiedByOthers(level, job, villager, value))) continue;
				// The next scan resumes after this cell; each scan makes at most 32 access probes.
				job.searchStarts.put(villager.method_5667(), (i + 1) % job.blocks.size());
				// Reserve the cell only if a reachable work position exists.
				var unitTargets = sourceUnit.stream().map(job::world).toList();
				// The search start has already moved past this cell, so an unreachable cell is not
				// probed first again on the next scan.
				if (accessPosition(level, villager, job.world(i), 5.0, unitTargets).isEmpty()) { if (++accessibilityProbes >= 32) break; continue; }
				targetIndex = i; job.targets.put(villager.method_5667(), i); break;
			}
		}
		// With no target, any carried item is taken back to a store.
		if (targetIndex == null) { if (!cargo.method_7960()) returnCargo(level, job, villager, cargo); job.status = materialStarved ? "materials" : "blocked"; return; }
		int index = targetIndex; var position = job.world(index); var target = job.blocks.get(index).state();
		// The unit may have been completed since it was reserved; it is then marked finished
		// without spending cargo.
		if (unitSatisfied(level, job, index)) { markUnitFinished(level, job, index); job.targets.remove(villager.method_5667()); return; }
		// The target is checked again each tick, because the world can change between the scan and
		// arrival.
		var targetUnit = unit(job, index); if (targetUnit.isEmpty() || targetUnit.stream().anyMatch(value -> !level.method_22340(job.world(value))) || !target.method_26184(level, position) || targetUnit.stream().anyMatch(value -> !replaceable(level, job.world(value), job.blocks.get(value).state()) || occupiedByOthers(level, job, villager, value))) { job.targets.remove(villager.method_5667()); job.status = "blocked"; stop(villager); return; }
		var access = accessPosition(level, villager, position, 5.0, targetUnit.stream().map(job::world).toList());
		if (access.isEmpty()) { job.targets.remove(villager.method_5667()); job.status = "access"; stop(villager); return; }
		int cost = itemCost(target);
		// Placement begins only when the villager carries the right item and enough of it to cover
		// the whole cost.
		if (!cargo.method_7960() && cargo.method_31574(target.method_26204().method_8389()) && cargo.method_7947() >= cost) {
			// Placing needs a squared distance of at most 25 to the block centre and a clear line
			// of sight.
			if (!canWorkFrom(level, villager, position, 5.0)) { move(villager, access.get()); job.status = "access"; return; }
			// If the villager's own box overlaps a cell that will get a solid collision shape, it
			// first walks to the access spot instead of placing into itself.
			for (int cell : targetUnit) { var segmentPosition = job.world(cell); var segmentState = job.blocks.get(cell).state(); if (!level.method_22340(segmentPosition) || !level.method_8621().method_11952(segmentPosition) || !replaceable(level, segmentPosition, segmentState)) { job.status = "blocked"; job.targets.remove(villager.method_5667()); return; } if (!satisfied(level.method_8320(segmentPosition), segmentState) && !segmentState.method_26220(level, segmentPosition).method_1110() && villager.method_5829().method_994(new class_238(segmentPosition).method_1011(0.05))) { move(villager, access.get()); job.status = "occupied"; return; } }
			// Placement acts with the owner's rights: the owner must be online, in this level and
			// allowed to modify every cell of the unit.
			if (owner == null || !owner.method_5667().equals(job.owner) || owner.method_51469() != level || targetUnit.stream().anyMatch(value -> !level.method_8505(owner, job.world(value)))) { job.status = "owner"; stop(villager); return; }
			var placed = new ArrayList<BlockSnapshot>(); boolean success = true;
			// Each cell is snapshotted before placement with flag 2; a placement hook returning
			// true, or a state that does not match afterwards, counts as failure.
			for (int cell : targetUnit) { var segmentPosition = job.world(cell); if (satisfied(level.method_8320(segmentPosition), job.blocks.get(cell).state())) continue; var before = BlockSnapshot.create(level.method_27983(), level, segmentPosition); placed.add(before); success &= level.method_8652(segmentPosition, job.blocks.get(cell).state(), 2) && !PlatformHooks.onBlockPlace(villager, before, class_2350.field_11036) && satisfied(level.method_8320(segmentPosition), job.blocks.get(cell).state()); if (!success) break; }
			// Snapshots are restored in reverse order, so a half-placed unit is undone completely.
			if (!success) { Collections.reverse(placed); for (var snapshot : placed) snapshot.restore(2); job.status = "protected"; stop(villager); return; }
			// The whole unit cost is taken from cargo; cells tagged class_3481.field_15475 are
			// registered with protectLog after placement.
			cargo.method_7934(cost); VillagerCargo.set(villager, cargo); job.targets.remove(villager.method_5667()); for (int cell : targetUnit) { job.finished.set(cell); var segmentPosition = job.world(cell); level.method_8408(segmentPosition, job.blocks.get(cell).state().method_26204()); if (job.blocks.get(cell).state().method_26164(class_3481.field_15475)) VillageConstructionData.get(level).protectLog(segmentPosition); }
			ConstructionJobs.get(level).method_80(); stop(villager); villager.method_6104(class_1268.field_5808); level.method_65096(class_2398.field_11211, position.method_10263() + 0.5, position.method_10264() + 1, position.method_10260() + 0.5, 2, 0.1, 0.1, 0.1, 0.01);
			return;
		}
		// Wrong cargo goes back to a store before any fetching, since the cargo holds only one
		// item stack.
		if (!cargo.method_7960() && !cargo.method_31574(target.method_26204().method_8389())) { returnCargo(level, job, villager, cargo); return; }
		int need = cost - cargo.method_7947();
		boolean accessStarved = false;
		// Takes from the first matching slot in the nearest store, at most need items per tick; a
		// slot of 2 with a need of 3 gives 2 now and 1 on a later tick. An unreachable store only
		// ends that store's slot loop, and the cast holds because stores kept only container
		// positions.
		for (var pos : stores) { var container = (class_1263) level.method_8321(pos); for (int slot = 0; slot < container.method_5439(); slot++) if (container.method_5438(slot).method_31574(target.method_26204().method_8389()) && !container.method_5438(slot).method_7960()) { var storeAccess = accessPosition(level, villager, pos, 3.0, List.of(pos)); if (storeAccess.isEmpty()) { accessStarved = true; break; } if (!canWorkFrom(level, villager, pos, 3.0)) { move(villager, storeAccess.get()); job.status = "fetching"; return; } var taken = container.method_5434(slot, Math.min(need, container.method_5438(slot).method_7947())); container.method_5431(); if (cargo.method_7960()) cargo = taken; else cargo.method_7933(taken.method_7947()); VillagerCargo.set(villager, cargo); job.status = "building"; return; } }
		// Reached only when no store gave items or a reason to move; access trouble reports
		// "access" rather than "materials".
		job.status = accessStarved ? "access" : "materials"; job.targets.remove(villager.method_5667()); stop(villager);
	}

	private static boolean occupiedByOthers(class_3218 level, ConstructionJobs.Job job, class_1646 worker, int index) {
		var position = job.world(index); var target = job.blocks.get(index).state();
		// Counts only when the cell is not yet built and the target has a collision shape; the
		// worker itself is excluded, and only entities passing method_5805 count.
		return !satisfied(level.method_8320(position), target) && !target.method_26220(level, position).method_1110() && !level.method_8333(worker, new class_238(position).method_1011(0.05), class_1297::method_5805).isEmpty();
	}

	/**
	 * Compares squared distances, so a reach of 5 allows up to 25 between the villager and the
	 * block centre.
	 */
	private static boolean canWorkFrom(class_3218 level, class_1646 villager, class_2338 target, double reach) { return villager.method_5707(class_243.method_24953(target)) <= reach * reach && clearSight(level, villager, villager.method_33571(), target); }

	private static boolean clearSight(class_3218 level, class_1646 villager, class_243 eyes, class_2338 target) {
		// An unloaded ray counts as blocked, so work never starts across chunks that are not
		// loaded.
		if (!VillageWorkManager.isRayLoaded(level, eyes, class_243.method_24953(target))) return false;
		class_3965 hit = level.method_17742(new class_3959(eyes, class_243.method_24953(target), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, villager));
		// Sight is clear if the ray hits nothing or its first hit is the target block itself.
		return hit.method_17783() == class_239.class_240.field_1333 || hit.method_17777().equals(target);
	}

	private static Optional<class_2338> accessPosition(class_3218 level, class_1646 villager, class_2338 target, double reach, List<class_2338> reserved) {
		// The current position works if the target is in reach and sight and the worker stands clear of the cells to be placed.
		if (canWorkFrom(level, villager, target, reach) && reserved.stream().noneMatch(pos -> villager.method_5829().method_994(new class_238(pos).method_1011(0.05)))) return Optional.of(villager.method_24515());
		// The search cube is ceil(reach) in each direction but only one block above the target;
		// reach 5 scans x and z in -5..5 and y in -5..1.
		var candidates = new ArrayList<class_2338>(); int search = (int) Math.ceil(reach);
		for (var pos : class_2338.method_10097(target.method_10069(-search, -search, -search), target.method_10069(search, 1, search))) {
			// Standing spots are measured from the bottom centre to the target centre, and may not
			// be a reserved cell or directly below one.
			if (!level.method_22340(pos) || class_243.method_24955(pos).method_1025(class_243.method_24953(target)) > reach * reach || reserved.contains(pos) || reserved.contains(pos.method_10084())) continue;
			// A spot needs two replaceable, fluid-free cells for the body and a block below whose
			// top face passes method_26206.
			if (!level.method_8320(pos).method_45474() || !level.method_8320(pos.method_10084()).method_45474() || !level.method_8316(pos).method_15769() || !level.method_8316(pos.method_10084()).method_15769() || !level.method_8320(pos.method_10074()).method_26206(level, pos.method_10074(), class_2350.field_11036)) continue;
			// Adds the villager's eye height above its feet to the candidate spot, so sight is
			// tested from where its eyes would be.
			var eye = class_243.method_24955(pos).method_1031(0.0, villager.method_23320() - villager.method_23318(), 0.0); if (!clearSight(level, villager, eye, target)) continue;
			candidates.add(pos.method_10062());
		}
		// Nearest candidates first; the first one with a path that reaches it is chosen.
		candidates.sort(Comparator.comparingDouble(pos -> villager.method_5707(class_243.method_24955(pos))));
		// A candidate is accepted only if the computed path exists and method_21655 holds for it;
		// otherwise the next nearest is tried.
		for (var pos : candidates) { class_11 route = villager.method_5942().method_6348(pos, 0); if (route != null && route.method_21655()) return Optional.of(pos); }
		return Optional.empty();
	}

	/**
	 * Sets both the walk-target memory and direct navigation at speed 0.72; when method_6101 holds
	 * and the spot is more than one block higher, it adds an upward velocity of 0.16 and keeps the
	 * horizontal velocity.
	 */
	private static void move(class_1646 villager, class_2338 position) { villager.method_18868().method_18878(class_4140.field_18445, new class_4142(position, 0.72F, 0)); villager.method_5942().method_6337(position.method_10263() + 0.5, position.method_10264(), position.method_10260() + 0.5, 0.72); if (villager.method_6101() && position.method_10264() > villager.method_23318() + 1.0) villager.method_18800(villager.method_18798().field_1352, 0.16, villager.method_18798().field_1350); }

	private static void returnCargo(class_3218 level, ConstructionJobs.Job job, class_1646 villager, class_1799 cargo) {
		var stores = stores(level, job.bell); stores.sort(Comparator.comparingDouble(pos -> villager.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)));
		// Tries stores nearest first, skipping full or unreachable ones; it returns as soon as it
		// has to move, and otherwise keeps inserting until the cargo is empty.
		for (var pos : stores) { var container = (class_1263) level.method_8321(pos); if (!canAccept(container, cargo)) continue; var access = accessPosition(level, villager, pos, 3.0, List.of(pos)); if (access.isEmpty()) continue; if (!canWorkFrom(level, villager, pos, 3.0)) { move(villager, access.get()); return; } new VillageWorkManager().insertInto(container, cargo); VillagerCargo.set(villager, cargo); if (cargo.method_7960()) return; }
	}

	/**
	 * A slot accepts when the container permits the stack there and the slot is empty, or holds a
	 * matching item and components below the smaller of the container limit and the stack maximum.
	 */
	private static boolean canAccept(class_1263 container, class_1799 cargo) { for (int slot = 0; slot < container.method_5439(); slot++) { class_1799 existing = container.method_5438(slot); if (container.method_5437(slot, cargo) && (existing.method_7960() || class_1799.method_31577(existing, cargo) && existing.method_7947() < Math.min(container.method_5444(), existing.method_7914()))) return true; } return false; }
}
