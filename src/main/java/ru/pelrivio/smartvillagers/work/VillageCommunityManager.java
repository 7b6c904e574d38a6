/*
 * Gives adult villagers community roles on the server: guards fight nearby hostiles, healers and
 * rescuers restore health, and explorers leave on timed expeditions and bring back loot. Each
 * level tick, every tenth tick (offset by five) picks a fair, capped batch of villagers near
 * players, and the batch is then dispatched across ticks while any player is present. updateRole
 * sends each villager to one role handler by profession and config. Handlers keep their state in
 * the villager's entity data: a shared action cooldown, a guard pursuit flag, and a set of
 * expedition keys that drive an outbound, returning and idle cycle.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.GuardProfession;
import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LevelTickEvent;

public final class VillageCommunityManager {
	private static final int PASS_INTERVAL_TICKS = 10;
	/**
	 * Holds the villagers picked in the latest pass; it is filled by scheduleRoles and drained by
	 * dispatch.
	 */
	private final FairVillagerScheduler.TickBatch roles = new FairVillagerScheduler.TickBatch();

	private static final double ACTIVE_PLAYER_RADIUS = 64.0;
	private static final String ACTION_COOLDOWN_KEY = "SmartVillagersCommunityCooldown";
	private static final String GUARD_PURSUIT_KEY = "SmartVillagersGuardPursuing";
	private static final String EXPEDITION_STATE_KEY = "SmartVillagersExpeditionState";
	private static final String EXPEDITION_ORIGIN_KEY = "SmartVillagersExpeditionOrigin";
	private static final String EXPEDITION_TARGET_KEY = "SmartVillagersExpeditionTarget";
	private static final String EXPEDITION_STARTED_KEY = "SmartVillagersExpeditionStarted";
	private static final String EXPEDITION_COOLDOWN_KEY = "SmartVillagersExpeditionCooldown";
	private static final String EXPEDITION_LOOT_KEY = "SmartVillagersExpeditionLoot";
	private static final String EXPEDITION_COUNT_KEY = "SmartVillagersExpeditionCount";
	private static final String OUTBOUND = "outbound";
	private static final String RETURNING = "returning";

	VillageCommunityManager() {}

	public static void register() {
		var manager = new VillageCommunityManager();
		Events.EVENT_BUS.addListener(manager::onLevelTick);
	}

	private void onLevelTick(LevelTickEvent.Post event) {
		// Only server levels run roles; client-side levels return at once.
		if (event.getLevel().method_8608() || !(event.getLevel() instanceof class_3218 level)) return;
		if (!level.method_54719().method_54751()) return;
		// The five-tick offset shifts scheduling passes off other managers' boundaries: at game
		// time 125 the tick is 120, so pass 12 is scheduled.
		long tick = level.method_75260() - 5L;
		if (tick % PASS_INTERVAL_TICKS == 0L) scheduleRoles(level, Math.floorDiv(tick, PASS_INTERVAL_TICKS));
		// Dispatch still runs on ticks that don't schedule, with the tick and interval passed in,
		// so the batch can be worked off between passes; it is re-checked with canParticipate
		// because villagers change state after selection.
		if (!level.method_18456().isEmpty())
			roles.dispatch(level, tick, PASS_INTERVAL_TICKS, this::canParticipate, villager -> updateRole(level, villager));
	}

	private void scheduleRoles(class_3218 level, long pass) {
		// Player search areas overlap, so UUIDs keep a villager near two players from being listed
		// twice.
		var seen = new HashSet<UUID>();
		var candidates = new ArrayList<class_1646>();
		int limit = SmartVillagersConfig.MAX_WORKERS_PER_PASS.get().intValue();
		for (class_3222 player : level.method_18456()) {
			// Searches 64 blocks horizontally but only 24 vertically around each player.
			var area = player.method_5829().method_1009(ACTIVE_PLAYER_RADIUS, 24.0, ACTIVE_PLAYER_RADIUS);
			for (var villager : level.method_8390(class_1646.class, area, this::canParticipate))
				if (seen.add(villager.method_5667())) candidates.add(villager);
		}
		// Selection is capped by MAX_WORKERS_PER_PASS and takes the pass number, so a crowded area
		// can rotate which villagers act.
		roles.schedule(level, pass, FairVillagerScheduler.select(candidates, limit, pass));
	}

	private boolean canParticipate(class_1646 villager) {
		// Used both when collecting candidates and at dispatch time, so both filters stay
		// identical.
		return villager.method_5805() && !villager.method_6109() && !villager.method_18009() && !villager.method_5765();
	}

	void updateRole(class_3218 level, class_1646 villager) {
		// Fleeing fire overrides every role, and rebel work overrides professions; a rebel's guard
		// pursuit is cleared so it stops chasing.
		if (FireEscape.active(villager)) return;
		if (RebelWork.tick(level, villager)) {
			clearGuardPursuit(villager);
			return;
		}
		var profession = villager.method_7231().comp_3521();
		boolean defender = profession.method_40225(class_3852.field_17052) || profession.method_40225(class_3852.field_17065) || GuardProfession.isGuard(villager);
		if (defender) {
			if (SmartVillagersConfig.GUARDS_DEFEND.get().booleanValue()) updateGuard(level, villager);
			else clearGuardPursuit(villager);
			return;
		}
		// Non-defenders also clear pursuit, so a villager that lost its guard profession stops a
		// chase it began earlier.
		clearGuardPursuit(villager);
		// The three checks are exclusive: a villager gets at most one of these roles, and none if
		// its config switch is off.
		if (profession.method_40225(class_3852.field_17055) && SmartVillagersConfig.HEALERS_HEAL.get().booleanValue())
			updateHealer(level, villager);
		else if (profession.method_40225(class_3852.field_17059) && SmartVillagersConfig.RESCUERS_WORK.get().booleanValue())
			updateRescuer(level, villager);
		else if (profession.method_40225(class_3852.field_17054) && SmartVillagersConfig.EXPEDITIONS_ENABLED.get().booleanValue())
			updateExpedition(level, villager);
	}

	void updateGuard(class_3218 level, class_1646 guard) {
		if (FireEscape.active(guard)) return;
		int radius = SmartVillagersConfig.COMMUNITY_RADIUS.get().intValue();
		var anchor = guardAnchor(level, guard);

		// The box is square with 10 blocks of height; the squared-distance test then trims it to a
		// circle, so with radius 16 a mob at (16, 16) from the anchor (512 > 256) is dropped.
		List<class_1309> hostiles = level.method_8390(class_1309.class, new class_238(anchor).method_1009(radius, 10.0, radius),
				hostile -> hostile != guard && hostile.method_5805() && !hostile.method_5722(guard)
						&& (hostile instanceof class_1588 || hostile instanceof class_1646 villager && RebelWork.isHostile(villager))
						&& anchor.method_10262(hostile.method_24515()) <= (double) radius * radius);
		class_1309 target = nearest(guard, hostiles);
		if (target == null) {
			clearGuardPursuit(guard);
			return;
		}
		// The flag lets clearGuardPursuit stop navigation only for guards that were really
		// chasing.
		EntityData.get(guard).method_10556(GUARD_PURSUIT_KEY, true);

		guard.method_5988().method_6226(target, 30.0f, 30.0f);
		// Attack only within 2.8 blocks and with a clear line of sight, otherwise chase
		if (guard.method_5858(target) > 2.8 * 2.8 || !guard.method_6057(target)) {
			guard.method_5942().method_6335(target, 1.05);
			return;
		}

		var data = EntityData.get(guard);
		// The cooldown is only checked once in range, so a guard keeps chasing while it waits to
		// strike again.
		if (level.method_75260() < data.method_68080(ACTION_COOLDOWN_KEY, 0L)) return;
		target.method_64397(level, level.method_48963().method_48812(guard), SmartVillagersConfig.GUARD_DAMAGE.get().floatValue());
		guard.method_6104(class_1268.field_5808);
		level.method_8396(null, guard.method_24515(), class_3417.field_14706, class_3419.field_15254,
				0.7f, 0.9f + level.field_9229.method_43057() * 0.2f);
		// Guards can hit once per 20 ticks.
		data.method_10544(ACTION_COOLDOWN_KEY, level.method_75260() + 20L);
	}

	// Guards defend the area around their job site when it is in this dimension, otherwise around themselves
	private class_2338 guardAnchor(class_3218 level, class_1646 guard) {
		return guard.method_18868().method_18904(class_4140.field_18439)
				.filter(site -> site.comp_2207().equals(level.method_27983()))
				.map(site -> site.comp_2208().method_10062()).orElse(guard.method_24515());
	}

	private void clearGuardPursuit(class_1646 guard) {
		var data = EntityData.get(guard);
		// Returning early when no pursuit is flagged keeps this from cancelling the movement of
		// every non-guard villager it is called for.
		if (!data.method_68566(GUARD_PURSUIT_KEY, false)) return;
		data.method_10551(GUARD_PURSUIT_KEY);
		// A guard escaping fire keeps its current path.
		if (!FireEscape.active(guard)) {
			guard.method_5942().method_6340();
			guard.method_18868().method_18875(class_4140.field_18445);
		}
	}

	private void updateHealer(class_3218 level, class_1646 healer) {
		var data = EntityData.get(healer);
		if (level.method_75260() < data.method_68080(ACTION_COOLDOWN_KEY, 0L)) return;
		int radius = SmartVillagersConfig.COMMUNITY_RADIUS.get().intValue();
		var area = healer.method_5829().method_1009(radius, 8.0, radius);
		List<class_1309> injured = level.method_8390(class_1309.class, area,
				entity -> entity.method_5805() && entity != healer && entity.method_6032() < entity.method_6063() - 0.5f
						&& (entity instanceof class_1646 villager && !RebelProfession.isRebel(villager)
						|| entity instanceof class_3222 player && !player.method_68878() && !player.method_7325()));
		var target = nearest(healer, injured);
		if (target == null) {
			// With nobody to heal the healer waits 40 ticks before searching again.
			data.method_10544(ACTION_COOLDOWN_KEY, level.method_75260() + 40L);
			return;
		}
		// A squared distance of 9 means the healer must be within 3 blocks before healing; until
		// then it walks over and keeps no cooldown.
		if (healer.method_5858(target) > 9.0) {
			healer.method_5942().method_6335(target, 0.9);
			return;
		}
		target.method_6025(4.0f);
		level.method_65096(class_2398.field_11201, target.method_23317(), target.method_23318() + 1.2, target.method_23321(),
				4, 0.3, 0.35, 0.3, 0.02);
		level.method_8396(null, target.method_24515(), class_3417.field_14978, class_3419.field_15254, 0.55f, 1.25f);
		// Each heal gives 4 health, and the next comes 100 ticks later.
		data.method_10544(ACTION_COOLDOWN_KEY, level.method_75260() + 100L);
	}

	private void updateRescuer(class_3218 level, class_1646 rescuer) {
		var data = EntityData.get(rescuer);
		if (level.method_75260() < data.method_68080(ACTION_COOLDOWN_KEY, 0L)) return;
		int radius = SmartVillagersConfig.COMMUNITY_RADIUS.get().intValue();
		List<class_1646> critical = level.method_8390(class_1646.class, rescuer.method_5829().method_1009(radius, 8.0, radius),
				candidate -> candidate.method_5805() && candidate != rescuer && !RebelProfession.isRebel(candidate)
						&& candidate.method_6032() <= candidate.method_6063() * 0.35f);
		var target = nearest(rescuer, critical);
		if (target == null) {
			data.method_10544(ACTION_COOLDOWN_KEY, level.method_75260() + 40L);
			return;
		}
		if (rescuer.method_5858(target) > 9.0) {
			rescuer.method_5942().method_6335(target, 1.0);
			return;
		}

		// Rescue heals 3 health, and the rescued villager's path to a bell is set only if it isn't
		// already fleeing fire.
		target.method_6025(3.0f);
		// Send the rescued villager towards the nearest bell
		if (!FireEscape.active(target))
			findNearestBell(level, target.method_24515(), radius).ifPresent(bell ->
					target.method_5942().method_6337(bell.method_10263() + 0.5, bell.method_10264(), bell.method_10260() + 0.5, 1.05));
		level.method_65096(class_2398.field_11211, target.method_23317(), target.method_23318() + 1.2, target.method_23321(),
				6, 0.35, 0.4, 0.35, 0.02);
		level.method_8396(null, target.method_24515(), class_3417.field_19152, class_3419.field_15254, 0.65f, 1.1f);
		// Rescuers wait 80 ticks between rescues.
		data.method_10544(ACTION_COOLDOWN_KEY, level.method_75260() + 80L);
	}

	private void updateExpedition(class_3218 level, class_1646 explorer) {
		var data = EntityData.get(explorer);
		String state = data.method_68564(EXPEDITION_STATE_KEY, "");
		// OUTBOUND turns around within 4 blocks of the target (squared 16) or after 900 ticks, so
		// an unreachable target can't hold the explorer forever.
		if (OUTBOUND.equals(state)) {
			var target = class_2338.method_10092(data.method_68080(EXPEDITION_TARGET_KEY, 0L));
			if (explorer.method_5707(class_243.method_24953(target)) <= 16.0 ||
					level.method_75260() - data.method_68080(EXPEDITION_STARTED_KEY, 0L) > 900L) {
				// Loot is fixed at the turnaround and stored in the data, so it survives until
				// delivery.
				chooseExpeditionLoot(level, data);
				data.method_10582(EXPEDITION_STATE_KEY, RETURNING);
				moveTo(explorer, class_2338.method_10092(data.method_68080(EXPEDITION_ORIGIN_KEY, 0L)), 0.92);
				level.method_8396(null, explorer.method_24515(), class_3417.field_14815, class_3419.field_15254,
						0.7f, 1.0f);
			} else {
				moveTo(explorer, target, 0.92);
			}
			return;
		}

		if (RETURNING.equals(state)) {
			var origin = class_2338.method_10092(data.method_68080(EXPEDITION_ORIGIN_KEY, 0L));
			// The explorer must come within 5 blocks (squared 25) of the origin before delivering.
			if (explorer.method_5707(class_243.method_24953(origin)) > 25.0) {
				moveTo(explorer, origin, 0.95);
				return;
			}
			// If delivery fails the state stays RETURNING and delivery is retried on a later pass.
			if (!deliverExpeditionLoot(explorer, data)) return;
			level.method_65096(class_2398.field_11211, explorer.method_23317(), explorer.method_23318() + 1.3,
					explorer.method_23321(), 8, 0.4, 0.45, 0.4, 0.03);
			level.method_8396(null, explorer.method_24515(), class_3417.field_19152, class_3419.field_15254,
					0.8f, 1.05f);
			// Every expedition key except the cooldown is removed, which makes the state empty and
			// the explorer idle again.
			data.method_10551(EXPEDITION_STATE_KEY);
			data.method_10551(EXPEDITION_TARGET_KEY);
			data.method_10551(EXPEDITION_ORIGIN_KEY);
			data.method_10551(EXPEDITION_STARTED_KEY);
			data.method_10551(EXPEDITION_LOOT_KEY);
			data.method_10551(EXPEDITION_COUNT_KEY);
			// The next expedition is at least 48000 ticks away, plus up to 23999 more.
			data.method_10544(EXPEDITION_COOLDOWN_KEY,
					level.method_75260() + 48_000L + level.field_9229.method_43048(24_000));
			return;
		}

		// New expeditions only start in the morning, after the cooldown, and by chance
		long dayTime = Math.floorMod(level.method_8532(), 24_000L);
		// With a 1-in-40 roll, a qualifying explorer starts on average after forty passes.
		if (dayTime >= 10_000L || level.method_75260() < data.method_68080(EXPEDITION_COOLDOWN_KEY, 0L)
				|| level.field_9229.method_43048(40) != 0) return;

		int radius = SmartVillagersConfig.COMMUNITY_RADIUS.get().intValue();
		// Expeditions start from the nearest bell when one is found, so the return goes to the
		// village rather than wherever the explorer stood.
		var origin = findNearestBell(level, explorer.method_24515(), radius).orElse(explorer.method_24515());
		double angle = level.field_9229.method_43058() * Math.PI * 2.0;
		// Targets are 28 to 48 blocks from the origin: angle 0 and distance 30 put the target 30
		// blocks along x, with z unchanged.
		int distance = 28 + level.field_9229.method_43048(21);
		int x = origin.method_10263() + (int) Math.round(Math.cos(angle) * distance);
		int z = origin.method_10260() + (int) Math.round(Math.sin(angle) * distance);
		// Height comes from the level's heightmap at the chosen column, placing the target on the
		// surface.
		int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
		var target = new class_2338(x, y, z);
		data.method_10582(EXPEDITION_STATE_KEY, OUTBOUND);
		// Positions are packed into longs and unpacked the same way when read back.
		data.method_10544(EXPEDITION_ORIGIN_KEY, origin.method_10063());
		data.method_10544(EXPEDITION_TARGET_KEY, target.method_10063());
		data.method_10544(EXPEDITION_STARTED_KEY, level.method_75260());
		moveTo(explorer, target, 0.92);
		level.method_8396(null, explorer.method_24515(), class_3417.field_20671, class_3419.field_15254,
				0.75f, 1.0f);
	}

	private void chooseExpeditionLoot(class_3218 level, class_2487 data) {
		class_1792[] loot = {class_1802.field_8713, class_1802.field_33400, class_1802.field_33401, class_1802.field_8687, class_1802.field_8725, class_1802.field_8759};
		class_1792 selected = loot[level.field_9229.method_43048(loot.length)];
		// One item in the table gets a count of 1 or 2; every other gets 4 to 12.
		int count = selected == class_1802.field_8687 ? 1 + level.field_9229.method_43048(2) : 4 + level.field_9229.method_43048(9);
		// The item is saved by its registry id string so it can be looked up again in
		// deliverExpeditionLoot.
		data.method_10582(EXPEDITION_LOOT_KEY,
				class_7923.field_41178.method_10221(selected).toString());
		data.method_10569(EXPEDITION_COUNT_KEY, count);
	}

	boolean deliverExpeditionLoot(class_1646 explorer, class_2487 data) {
		var id = class_2960.method_12829(data.method_68564(EXPEDITION_LOOT_KEY, ""));
		// An unparsable or unknown id counts as delivered, so a bad stored value ends the
		// expedition instead of blocking it.
		if (id == null) return true;
		class_1792 item = class_7923.field_41178.method_63535(id);
		if (item == class_1802.field_8162) return true;
		// The count is raised to at least 1, and the result of VillagerCargo.add decides whether
		// the expedition may finish.
		return VillagerCargo.add(explorer, item, Math.max(1, data.method_68083(EXPEDITION_COUNT_KEY, 1)));
	}

	private Optional<class_2338> findNearestBell(class_3218 level, class_2338 center, int radius) {
		// The last argument is passed through to VillageBells.findNearest unchanged.
		return VillageBells.findNearest(level, center, radius, 6);
	}

	private void moveTo(class_1646 villager, class_2338 target, double speed) {
		// Walks to the block's center, scaling speed through VillageWorkManager.workSpeed.
		villager.method_5942().method_6337(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5,
				VillageWorkManager.workSpeed(speed));
	}

	/**
	 * Returns null for an empty list; on equal distances the first entity found is kept, since
	 * only a strictly smaller distance replaces it.
	 */
	private <T extends class_1309> T nearest(class_1309 source, List<T> entities) {
		T best = null;
		double bestDistance = Double.MAX_VALUE;
		for (var entity : entities) {
			double distance = source.method_5858(entity);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = entity;
			}
		}
		return best;
	}
}
