/*
 * Runs periodic village leadership. On every 400th tick each player's nearby villagers point to
 * their nearest bell, and each bell found once in that pass goes through manageVillage. That
 * method merges the bell into a village record from VillageLeadershipData and gathers residents
 * around all of that village's bells. It then demotes ineligible or surplus mayors, keeps or
 * elects one mayor, walks it toward the bell by day and, at most every 1,200 ticks, lets it pick a
 * construction priority from the wood and stone stored nearby. A mayor's own state lives in its
 * entity data under the keys below, while the village-to-mayor link lives in
 * VillageLeadershipData, and the join and leave handlers keep the two in step.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityJoinLevelEvent;
import ru.pelrivio.smartvillagers.platform.EntityLeaveLevelEvent;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LevelTickEvent;

public final class VillageMayorManager {
    /**
     * Entity-data keys for mayor state; demoteMayor removes all five, so any key added here has to
     * be removed there as well to leave no half-mayor behind.
     */
    private static final String MAYOR_KEY = "SmartVillagersMayor";
    private static final String MAYOR_BELL_KEY = "SmartVillagersMayorBell";
    private static final String MAYOR_DIMENSION_KEY = "SmartVillagersMayorDimension";
    private static final String LAST_DECISION_KEY = "SmartVillagersMayorLastDecision";
    private static final String PLAN_KEY = "SmartVillagersMayorPlan";
    /**
     * Work happens only when the tick counter from method_75260 is a multiple of 400, e.g. at 800
     * and 1,200 but not at 1,000.
     */
    private static final int MANAGEMENT_INTERVAL = 400;
    /**
     * Because checks only happen on 400-tick boundaries, a decision stored at tick T is followed
     * by checks at T+400 and T+800, which both fail, and by one at T+1,200, which passes.
     */
    private static final int DECISION_INTERVAL = 1_200;

    VillageMayorManager() {
    }

    /**
     * One shared instance serves all three listeners; it has no fields, so all state sits in
     * entity data and in the saved leadership and construction data.
     */
    public static void register() {
        VillageMayorManager mayors = new VillageMayorManager();
        Events.EVENT_BUS.addListener(mayors::onLevelTick);
        Events.EVENT_BUS.addListener(mayors::onJoin);
        Events.EVENT_BUS.addListener(mayors::onLeave);
    }

    private void onLevelTick(LevelTickEvent.Post event) {
        // Returns early when method_8608 is true, when the level is not a class_3218, or when the
        // tick is not on a MANAGEMENT_INTERVAL boundary.
        if (event.getLevel().method_8608() || !(event.getLevel() instanceof class_3218 level) || level.method_75260() % MANAGEMENT_INTERVAL != 0L) {
            return;
        }
        // Each village is managed at most once per pass, even if several players are near it
        Set<Long> managed = new HashSet<>();
        for (class_3222 player : level.method_18456()) {
            // The search box around each player is grown by 64 horizontally and 16 vertically, so
            // one villager can be found through several players; the managed set keeps that from
            // causing repeat work.
            for (class_1646 villager : level.method_8390(class_1646.class, player.method_5829().method_1009(64, 16, 64),
                    resident -> resident.method_5805() && !resident.method_6109())) {
                // Set.add returns false for a packed bell position already handled, so the filter
                // drops that bell before manageVillage runs; bells are searched within 32 blocks
                // of each villager.
                findNearestBell(level, villager.method_24515(), 32).filter(bell -> managed.add(bell.method_10063())).ifPresent(bell -> manageVillage(level, bell));
            }
        }
    }

    void manageVillage(class_3218 level, class_2338 bellPosition) {
        // Stops unless method_22340 passes and the position still holds field_16332, e.g. a stale
        // position whose block has changed does nothing.
        if (!level.method_22340(bellPosition) || !level.method_8320(bellPosition).method_27852(class_2246.field_16332)) {
            return;
        }
        VillageLeadershipData leadership = VillageLeadershipData.get(level);
        // Register the bells of all loaded mayors in this dimension so villages are resolved consistently
        for (class_1297 entity : level.method_27909()) {
            if (entity instanceof class_1646 other && !other.method_31481() && isMayor(other)) {
                class_2487 tag = EntityData.get(other);
                String dimension = SchematicIo.text(tag, MAYOR_DIMENSION_KEY);
                // An empty stored dimension counts as a match, so mayor data without a dimension
                // is accepted in whichever dimension is being managed.
                if (tag.method_10545(MAYOR_BELL_KEY)
                        && (dimension.isEmpty() || dimension.equals(level.method_27983().method_29177().toString()))) {
                    leadership.resolve(class_2338.method_10092(SchematicIo.number(tag, MAYOR_BELL_KEY)));
                }
            }
        }
        // Village.bells can hold several bell positions, so residents are gathered around each of
        // them rather than only around bellPosition.
        VillageLeadershipData.Village village = leadership.resolve(bellPosition);
        // The LinkedHashSet drops villagers found near two overlapping bells while keeping the
        // order in which they were found.
        Set<class_1646> residents = new LinkedHashSet<>();
        for (long tracked : village.bells) {
            class_2338 currentBell = class_2338.method_10092(tracked);
            residents.addAll(level.method_8390(class_1646.class, new class_238(currentBell).method_1009(32, 12, 32), entity -> entity.method_5805()
                    && !entity.method_6109()));
        }

        // A loaded mayor belongs to this village if its stored bell is one of village.bells or if
        // it is the recorded mayor; ineligible ones are demoted and their claim released here.
        List<class_1646> mayors = new ArrayList<>();
        for (class_1297 entity : level.method_27909()) {
            if (!(entity instanceof class_1646 mayor) || mayor.method_31481() || !isMayor(mayor)) {
                continue;
            }
            boolean managedByThisVillage = EntityData.get(mayor).method_10545(MAYOR_BELL_KEY)
                    && village.bells.contains(SchematicIo.number(EntityData.get(mayor), MAYOR_BELL_KEY));
            if (managedByThisVillage || mayor.method_5667().equals(village.mayor)) {
                if (!eligible(mayor)) {
                    demoteMayor(mayor);
                    leadership.release(mayor.method_5667());
                } else {
                    mayors.add(mayor);
                }
            }
        }
        // The loop variable covers every resident: ineligible ones lose any mayor state,
        // non-mayors lose a leftover generated name, and flagged mayors with no stored bell are
        // added as belonging to this village.
        for (class_1646 mayor : residents) {
            if (!eligible(mayor)) {
                demoteMayor(mayor);
                leadership.release(mayor.method_5667());
            } else if (!isMayor(mayor)) {
                clearGeneratedName(mayor);
            } else if (!EntityData.get(mayor).method_10545(MAYOR_BELL_KEY) && !mayors.contains(mayor)) {
                mayors.add(mayor);
            }
        }
        // A null lookup leaves the claim in place; the claim is cleared only for a found entity
        // that is not removed and either is not a class_1646 or fails eligible.
        class_1297 stored = village.mayor == null ? null : level.method_66347(village.mayor);
        if (stored != null && !stored.method_31481() && (!(stored instanceof class_1646 mayor) || !eligible(mayor))) {
            leadership.claim(village, null);
        }
        // Keep the most experienced of the existing mayors, demote the rest
        if (village.mayor == null && !mayors.isEmpty()) {
            // Ties on method_19269 are broken by UUID text, so the same villager wins on every
            // pass; e.g. two mayors both at 10 keep the one whose UUID string sorts last.
            class_1646 legacy = mayors.stream().max(Comparator.comparingInt(class_1646::method_19269)
                    .thenComparing(villager -> villager.method_5667().toString())).orElseThrow();
            leadership.claim(village, legacy.method_5667());
        }
        // Losers are demoted here without a release call, leaving the leadership claim with
        // village.mayor alone.
        for (class_1646 mayor : mayors) {
            if (!mayor.method_5667().equals(village.mayor)) {
                demoteMayor(mayor);
            }
        }
        if (village.mayor == null) {
            List<class_1646> candidates = residents.stream()
                    .filter(VillageMayorManager::eligible)
                    .filter(villager -> !isMayor(villager))
                    .toList();
            // An election needs at least three eligible residents that are not mayors; with two or
            // fewer the village stays without a mayor until a later pass.
            if (candidates.size() < 3) {
                return;
            }
            class_1646 elected = electMayor(level, bellPosition, candidates);
            if (elected != null) {
                leadership.claim(village, elected.method_5667());
            }
        }
        // Stops when there is still no mayor, or the claimed UUID does not resolve to a class_1646
        // that is not removed, e.g. a claim kept for an entity not found in this level.
        if (village.mayor == null || !(level.method_66347(village.mayor) instanceof class_1646 mayor) || mayor.method_31481()) {
            return;
        }
        // The generated name is applied only when method_16914 is false, so clearGeneratedName can
        // later recognise it by exact match.
        if (!mayor.method_16914()) {
            mayor.method_5665(class_2561.method_43471("entity.smartvillagers.mayor"));
            mayor.method_5880(true);
        }
        // Bell and dimension are rewritten on every pass, so a mayor first tied to another bell of
        // a merged village now points at the bell being managed.
        EntityData.get(mayor).method_10556(MAYOR_KEY, true);
        EntityData.get(mayor).method_10544(MAYOR_BELL_KEY, bellPosition.method_10063());
        EntityData.get(mayor).method_10582(MAYOR_DIMENSION_KEY, level.method_27983().method_29177().toString());
        // During the day the mayor stays near the bell
        if (!FireEscape.active(mayor) && Math.floorMod(level.method_8532(), 24_000L) < 12_000L
                && !mayor.method_18009() && mayor.method_24515().method_10262(bellPosition) > 16.0D) {
            // method_10262 gives a squared distance, so the threshold of 16 means more than 4
            // blocks; e.g. a mayor 5 blocks out is sent to the centre of the bell's block at the
            // speed returned by workSpeed(0.75D).
            mayor.method_5942().method_6337(bellPosition.method_10263() + 0.5D, bellPosition.method_10264(), bellPosition.method_10260() + 0.5D,
                    VillageWorkManager.workSpeed(0.75D));
        }
        // A mayor with no stored time reads 0, so its first decision comes on the first check once
        // the tick counter reaches 1,200.
        long lastDecision = EntityData.get(mayor).method_68080(LAST_DECISION_KEY, 0L);
        if (level.method_75260() - lastDecision < DECISION_INTERVAL) {
            return;
        }
        // The timestamp is written before makeDecision, so the next decision waits the full
        // interval even when this one leaves the priority unchanged.
        EntityData.get(mayor).method_10544(LAST_DECISION_KEY, level.method_75260());
        makeDecision(level, bellPosition, mayor);
    }

    /**
     * Among residents flagged as mayors, keeps the one with the highest method_19269, ties broken
     * by UUID text, and demotes the rest; returns null when none is flagged and never touches
     * VillageLeadershipData.
     */
    class_1646 reconcileMayors(List<class_1646> residents) {
        List<class_1646> mayors = residents.stream()
                .filter(villager -> EntityData.get(villager).method_68566(MAYOR_KEY, false))
                .toList();
        class_1646 mayor = mayors.stream()
                .max(Comparator.comparingInt(class_1646::method_19269)
                        .thenComparing(villager -> villager.method_5667().toString()))
                .orElse(null);
        if (mayor == null) {
            return null;
        }
        for (class_1646 other : mayors) {
            if (other != mayor) {
                demoteMayor(other);
            }
        }
        return mayor;
    }

    /**
     * Clears the decision time and plan along with the flag and bell, so a re-elected villager
     * starts fresh; the leadership claim is not released here, so callers that need that call
     * release themselves.
     */
    private void demoteMayor(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        data.method_10551(MAYOR_KEY);
        data.method_10551(MAYOR_BELL_KEY);
        data.method_10551(MAYOR_DIMENSION_KEY);
        data.method_10551(LAST_DECISION_KEY);
        data.method_10551(PLAN_KEY);
        clearGeneratedName(villager);
    }

    // Removes only the name given by this manager, never a player-chosen one
    private static void clearGeneratedName(class_1646 villager) {
        class_2561 generatedName = class_2561.method_43471("entity.smartvillagers.mayor");
        if (generatedName.equals(villager.method_5797())) {
            villager.method_5665(null);
            villager.method_5880(false);
        }
    }

    /**
     * Picks the highest method_19269 with no UUID tie-break, then sets the mayor keys and the
     * generated name, messages players within 64 blocks and emits 20 particles 1.8 blocks above
     * the winner.
     */
    private class_1646 electMayor(class_3218 level, class_2338 bell, List<class_1646> residents) {
        class_1646 mayor = residents.stream()
                .filter(villager -> !EntityData.get(villager).method_68566(MAYOR_KEY, false))
                .max(Comparator.comparingInt(class_1646::method_19269))
                .orElse(null);
        if (mayor == null) {
            return null;
        }
        EntityData.get(mayor).method_10556(MAYOR_KEY, true);
        EntityData.get(mayor).method_10544(MAYOR_BELL_KEY, bell.method_10063());
        EntityData.get(mayor).method_10582(MAYOR_DIMENSION_KEY, level.method_27983().method_29177().toString());
        if (!mayor.method_16914()) {
            mayor.method_5665(class_2561.method_43471("entity.smartvillagers.mayor"));
            mayor.method_5880(true);
        }
        notifyPlayers(level, bell, class_2561.method_43471("message.smartvillagers.mayor.elected")
                .method_27692(class_124.field_1065));
        level.method_65096(class_2398.field_11211, mayor.method_23317(), mayor.method_23318() + 1.8D, mayor.method_23321(),
                20, 0.5D, 0.7D, 0.5D, 0.05D);
        return mayor;
    }

    private void makeDecision(class_3218 level, class_2338 bell, class_1646 mayor) {
        Supplies supplies = countSupplies(level, bell);
        VillageConstructionData constructionData = VillageConstructionData.get(level);
        VillageConstructionData.VillageSettings settings = constructionData.settings(bell);
        ConstructionJobs.Job job = ConstructionJobs.get(level).at(bell);
        // Only an open job counts, so a missing, complete, cancelled or paused job makes plan 1
        // unreachable.
        boolean openProjectExists = job != null && !job.complete && !job.cancelled && !job.paused;
        // 1 = expand the open project, 0 = normal, 2 = gather resources
        int plan;
        // Example: 50 wood and 70 stone give plan 1 with an open job and plan 0 without one; 30
        // wood and 30 stone give plan 2 because stone is below 40.
        if (openProjectExists && supplies.wood >= 48 && supplies.stone >= 64) {
            plan = 1;
        } else if (supplies.wood >= 24 && supplies.stone >= 40) {
            plan = 0;
        } else {
            plan = 2;
        }
        // The plan is stored on the mayor on every decision, but the priority is changed and
        // players are notified only when it differs from the village's current setting.
        EntityData.get(mayor).method_10569(PLAN_KEY, plan);
        if (settings.priority() == plan) {
            return;
        }
        constructionData.setPriority(bell, plan);
        // The message key ends in the plan number, e.g. message.smartvillagers.mayor.plan.2, with
        // the wood and stone counts as arguments.
        notifyPlayers(level, bell, class_2561.method_43469("message.smartvillagers.mayor.plan." + plan,
                supplies.wood, supplies.stone).method_27692(class_124.field_1075));
        level.method_65096(class_2398.field_17741, bell.method_10263() + 0.5D, bell.method_10264() + 1.3D, bell.method_10260() + 0.5D,
                12, 0.7D, 0.5D, 0.7D, 0.03D);
    }

    /**
     * Scans a 41 by 13 by 41 box centred on the bell, 21,853 positions, summing stack counts from
     * containers at the three block types tested below.
     */
    private Supplies countSupplies(class_3218 level, class_2338 bell) {
        int wood = 0;
        int stone = 0;
        for (class_2338 position : class_2338.method_10097(bell.method_10069(-20, -6, -20), bell.method_10069(20, 6, 20))) {
            class_2680 state = level.method_8320(position);
            // A position is skipped unless its block is one of the three listed types and its
            // block entity is a class_1263.
            if (!state.method_27852(class_2246.field_10034) && !state.method_27852(class_2246.field_10380) && !state.method_27852(class_2246.field_16328)
                    || !(level.method_8321(position) instanceof class_1263 container)) {
                continue;
            }
            for (int slot = 0; slot < container.method_5439(); slot++) {
                class_1799 stack = container.method_5438(slot);
                if (stack.method_7960()) {
                    continue;
                }
                // A stack in either tag adds its full count to wood once; the stone check is
                // separate, so wood and stone are counted independently.
                if (stack.method_31573(class_3489.field_15539) || stack.method_31573(class_3489.field_15537)) {
                    wood += stack.method_7947();
                }
                if (stack.method_31574(class_1802.field_20412) || stack.method_31574(class_1802.field_20391)
                        || stack.method_31574(class_1802.field_20395) || stack.method_31574(class_1802.field_20407)
                        || stack.method_31574(class_1802.field_28866) || stack.method_31574(class_1802.field_29025)) {
                    stone += stack.method_7947();
                }
            }
        }
        return new Supplies(wood, stone);
    }

    private Optional<class_2338> findNearestBell(class_3218 level, class_2338 center, int radius) {
        // The last argument is the vertical range of the search, here 6.
        return VillageBells.findNearest(level, center, radius, 6);
    }

    private void notifyPlayers(class_3218 level, class_2338 bell, class_2561 message) {
        for (class_3222 player : level.method_18456()) {
            // The limit is the squared distance 4,096, i.e. players within 64 blocks of the bell.
            if (player.method_24515().method_10262(bell) <= 64 * 64) {
                player.method_64398(message);
            }
        }
    }

    private static boolean isMayor(class_1646 villager) {
        return EntityData.get(villager).method_68566(MAYOR_KEY, false);
    }

    /**
     * Rebels never count as eligible, so a mayor that becomes a rebel is demoted on the next
     * managed pass or when it loads.
     */
    private static boolean eligible(class_1646 villager) {
        return villager.method_5805() && !villager.method_6109() && !RebelProfession.isRebel(villager);
    }

    /**
     * Reconciliation is handed to method_8503().execute rather than run inside the event; the
     * handler returns false in every case.
     */
    public boolean onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof class_3218 level && event.getEntity() instanceof class_1646 villager && isMayor(villager)) {
            level.method_8503().execute(() -> reconcileLoadedMayor(level, villager));
        }
        return false;
    }

    public void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof class_3218 level && event.getEntity() instanceof class_1646 villager) {
            // Only a reason where method_31486 is true, or field_27002, releases the claim; a null
            // or other reason keeps it, and only field_27002 also strips the mayor data.
            class_1297.class_5529 reason = villager.method_35049();
            if (reason == null || !reason.method_31486() && reason != class_1297.class_5529.field_27002) {
                return;
            }
            VillageLeadershipData.get(level).release(villager.method_5667());
            if (reason == class_1297.class_5529.field_27002) {
                demoteMayor(villager);
            }
        }
    }

    /**
     * An ineligible mayor, or one stored for another dimension, is released and demoted; one whose
     * bell is known claims the village if it has no mayor and is demoted if another villager holds
     * it.
     */
    void reconcileLoadedMayor(class_3218 level, class_1646 villager) {
        if (villager.method_31481() || !isMayor(villager)) {
            return;
        }
        class_2487 data = EntityData.get(villager);
        String dimension = SchematicIo.text(data, MAYOR_DIMENSION_KEY);
        if (!eligible(villager) || !dimension.isEmpty() && !dimension.equals(level.method_27983().method_29177().toString())) {
            VillageLeadershipData.get(level).release(villager.method_5667());
            demoteMayor(villager);
            return;
        }
        if (!data.method_10545(MAYOR_BELL_KEY)) {
            return;
        }
        VillageLeadershipData leadership = VillageLeadershipData.get(level);
        class_2338 bell = class_2338.method_10092(SchematicIo.number(data, MAYOR_BELL_KEY));
        // With no stored bell, or a bell find does not know, the flag is left as it is; resolve is
        // only reached for a bell find already knows.
        if (leadership.find(bell) == null) {
            return;
        }
        VillageLeadershipData.Village village = leadership.resolve(bell);
        if (village.mayor == null) {
            leadership.claim(village, villager.method_5667());
        } else if (!village.mayor.equals(villager.method_5667())) {
            demoteMayor(villager);
        }
    }

    private record Supplies(int wood, int stone) {
    }
}
