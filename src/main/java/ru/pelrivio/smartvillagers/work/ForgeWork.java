/*
 * Drives a smith villager's forge repair work each time tick is called. It checks the profession,
 * interruptions and the level's method_8530 state, then finds the villager's forge in the same
 * level and asks RepairOrders for the next repair. It walks the villager to a stand spot near that
 * repair's store and adds up progress ticks until REPAIR_TICKS, then asks RepairOrders to repair a
 * part. State is kept in string and number tags in the villager's EntityData and in a static weak
 * map of Lease objects that hold the goal and path pushed onto the villager. register must run
 * once so that onLivingTick keeps leased villagers moving between tick calls.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4112;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4168;
import net.minecraft.class_4208;
import net.minecraft.class_7893;
import net.minecraft.class_9;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.SmithProfession;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.Events;

/**
 * A smith's daytime repair work at a forge: walk to the workshop chest and repair one tool per
 * repair cycle, using materials from the chest.
 */
public final class ForgeWork {
    /**
     * Tag keys in the villager's EntityData compound. TASK is matched by its "forge_" prefix, so
     * only values this class wrote are cleared.
     */
    private static final String TASK = "SmartVillagersTask";
    private static final String NEED = "SmartVillagersForgeNeed";
    private static final String JOB = "SmartVillagersForgeJob";
    private static final String PROGRESS = "SmartVillagersForgeProgress";
    private static final String LAST = "SmartVillagersForgeLastTick";
    /**
     * Progress needed per repair part. Each call adds at most 20, so a part takes at least ten
     * working calls, for example ten calls spaced 20 ticks apart.
     */
    private static final int REPAIR_TICKS = 200;

    private ForgeWork() {}

    /**
     * Subscribes one handler to entity post-tick events so that leases are maintained on every
     * entity tick.
     */
    public static void register() {
        ForgeWork handler = new ForgeWork();
        Events.EVENT_BUS.addListener((EntityTickEvent.Post entityEvent) -> handler.onLivingTick(entityEvent));
    }

    /**
     * True for a smith, and also for any villager still carrying a forge_ task tag. A villager
     * that lost the profession therefore still reaches tick and has its forge tags cleared.
     */
    static boolean handles(class_1646 villager) {
        return SmithProfession.isSmith(villager)
                || EntityData.get(villager).method_68564(TASK, "").startsWith("forge_");
    }

    /**
     * Returns true only when all of these hold: same level as the player, a loaded matching forge,
     * the villager within 16 blocks of the forge centre (squared 256), enabled orders with a
     * loaded courier station within courier radius, and the player within 56 blocks horizontally
     * and 24 vertically of that station. Example: a horizontal offset of 40,40 gives 3200, which
     * is over 3136, so the result is false.
     */
    public static boolean activeNear(class_1646 villager, class_3222 player) {
        if (!(villager.method_73183() instanceof class_3218 level)
                || !level.method_27983().equals(player.method_51469().method_27983()) || !SmithProfession.isSmith(villager)) return false;
        // The stored position is discarded when it was recorded for another level.
        class_2338 forge = villager.method_18868().method_18904(class_4140.field_18439)
                .filter(pos -> pos.comp_2207().equals(level.method_27983())).map(class_4208::comp_2208).orElse(null);
        if (forge == null || !level.method_22340(forge)
                || !level.method_8320(forge).method_27852(SmithProfession.STATION.get())
                || villager.method_5707(class_243.method_24953(forge)) > 256.0) return false;
        RepairOrders orders = RepairOrders.get(level);
        class_2338 station = orders.station(forge);
        if (!orders.enabled(forge) || station == null || !level.method_22340(station)
                || !level.method_8320(station).method_27852(CourierProfession.STATION.get())
                || !CourierRoutes.withinRadius(station, forge)) return false;
        double x = player.method_23317() - station.method_10263(), z = player.method_23321() - station.method_10260();
        return x * x + z * z <= 56.0 * 56.0 && Math.abs(player.method_23318() - station.method_10264()) <= 24;
    }

    /**
     * Clearing LAST makes the next working call read the current time as the last tick, so its
     * delta is zero.
     */
    static void pauseForEmergency(class_1646 villager) {
        release(villager);
        EntityData.get(villager).method_10551(LAST); // the break itself does not count as repair labour
    }

    /**
     * Checks run in order, and the first one that fails records its need code and stops:
     * profession, interruption or level state, forge, enabled orders, pending repair, material,
     * then position. PROGRESS survives these pauses and is reset only by a new repair id or a
     * finished attempt.
     */
    static void tick(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_2487 data = EntityData.get(villager);
        // TASK is removed only when it holds a forge_ value, so another work type's task is left
        // intact.
        if (!SmithProfession.isSmith(villager)) {
            pauseForEmergency(villager);
            data.method_10551(JOB);
            data.method_10551(PROGRESS);
            if (data.method_68564(TASK, "").startsWith("forge_")) data.method_10551(TASK);
            return;
        }
        if (interrupted(villager) || !level.method_8530()) {
            pause(villager, "rest");
            return;
        }
        class_2338 forge = villager.method_18868().method_18904(class_4140.field_18439)
                .filter(pos -> pos.comp_2207().equals(level.method_27983())).map(class_4208::comp_2208).orElse(null);
        if (forge == null || !level.method_22340(forge)
                || !level.method_8320(forge).method_27852(SmithProfession.STATION.get())) {
            pause(villager, "station");
            return;
        }
        RepairOrders orders = RepairOrders.get(level);
        if (!orders.enabled(forge)) { pause(villager, "setup"); return; }
        RepairOrders.Repair repair = orders.nextRepair(forge);
        if (repair == null) { pause(villager, "tools"); return; }
        String job = repair.id().toString();
        // A new repair id resets progress and timing, so partial work on one tool never carries
        // over to another.
        if (!job.equals(data.method_68564(JOB, ""))) {
            data.method_10582(JOB, job); data.method_10551(PROGRESS); data.method_10551(LAST);
        }
        // This check comes after the job switch, so the job id stays current even while waiting
        // for material.
        if (!orders.hasMaterial(repair)) { pause(villager, "material"); return; }
        // Work requires being within 3 blocks of the store, on the ground and with a clear line of
        // sight. Otherwise LAST is cleared so walking time earns no progress.
        if (!work.isClose(villager, repair.store(), 3) || !villager.method_24828()
                || !work.hasClearLineOfSight(level, villager, villager.method_24515(), repair.store())) {
            data.method_10551(LAST);
            data.method_10582(TASK, "forge_walk");
            data.method_10582(NEED, "path");
            Optional<class_2338> stand = work.findReachableStandPosition(
                    level, villager, repair.store(), 2, -2, 1, 2.9);
            // With no reachable stand spot the lease is released, and NEED stays "path".
            if (stand.isPresent()) walk(level, villager, stand.get());
            else release(villager);
            return;
        }
        hold(level, villager);
        data.method_10582(TASK, "forge_repair");
        data.method_10582(NEED, "working");
        // Delta is the ticks since the last call, capped at 20, and zero when the clock is behind
        // LAST. For example, last 1000 and now 1035 gives 20, while last 1040 and now 1035 gives
        // 0.
        long now = level.method_75260(), last = data.method_68080(LAST, now);
        int delta = last <= now ? (int) Math.min(20, now - last) : 0;
        data.method_10544(LAST, now);
        int progress = data.method_68083(PROGRESS, 0) + delta;
        data.method_10569(PROGRESS, progress);
        villager.method_5988().method_20248(repair.store().method_10263() + 0.5, repair.store().method_10264() + 0.5, repair.store().method_10260() + 0.5);
        if (progress < REPAIR_TICKS) return;
        // Apprentice credit and the sound happen only when repairPart returns true.
        if (orders.repairPart(repair.id(), Apprenticeship.trainedSmith(villager))) {
            Apprenticeship.repaired(level, villager);
            level.method_8396(null, forge, class_3417.field_14559, class_3419.field_15245, 0.35F, 1.0F);
        }
        // Both tags are cleared whether or not repairPart succeeded, so a failed part restarts the
        // full 200-tick count.
        data.method_10551(PROGRESS); data.method_10551(LAST);
    }

    /**
     * An absent or unknown NEED falls to the default configuration hint, the same text that
     * "setup" gets.
     */
    public static String status(class_1646 villager, boolean russian) {
        return switch (EntityData.get(villager).method_68564(NEED, "setup")) {
            case "station" -> russian ? "Нужна назначенная кузница." : "I need an assigned forge workstation.";
            case "rest" -> russian ? "Отдыхаю или ищу безопасное место." : "Resting or finding safety.";
            case "tools" -> russian ? "Жду инструмент от курьера." : "Waiting for the courier to bring a tool.";
            case "material" -> russian ? "Положи материал ремонта в сундук кузницы." : "Put repair materials in the workshop chest.";
            case "path" -> russian ? "Иду к сундуку кузницы. Проверь проход." : "Approaching the workshop chest. Keep the path clear.";
            case "working" -> russian ? "Чиню инструмент за материалы из сундука." : "Repairing a tool with materials from the chest.";
            default -> russian ? "Настрой кузницу через Shift + ПКМ по рабочему блоку."
                    : "Configure the forge by sneaking and right-clicking its workstation.";
        };
    }

    /**
     * True when FireEscape is active or any of the villager state checks or any of the four
     * activity checks holds. tick then pauses with "rest", and onLivingTick drops the lease.
     */
    private static boolean interrupted(class_1646 villager) {
        return FireEscape.active(villager) || !villager.method_5805() || villager.method_6109() || villager.method_18009()
                || villager.method_5765() || villager.method_6113()
                || villager.method_18868().method_18906(class_4168.field_18599)
                || villager.method_18868().method_18906(class_4168.field_19043)
                || villager.method_18868().method_18906(class_4168.field_19041)
                || villager.method_18868().method_18906(class_4168.field_19042);
    }

    /**
     * Records the objects this class pushed into the villager's navigation and memories, so that
     * release can remove only those, compared by identity. A stationary lease has a null path and
     * a zero walk speed.
     */
    private static final class Lease {
        final class_2338 goal; final class_11 path; final class_4142 walk; final boolean stationary; final class_11 marker;
        Lease(class_2338 goal, class_11 path, boolean stationary) { this.goal = goal; this.path = path; this.stationary = stationary;
            // single-node path pointing at the goal
            marker = new class_11(List.of(new class_9(goal.method_10263(), goal.method_10264(), goal.method_10260())), goal, true);
            walk = new class_4142(goal, stationary ? 0F : VillageWorkManager.workSpeed(0.65F), 0); }
    }

    /**
     * An existing moving lease to the same goal is kept while its path passes the method_46 check
     * or the villager is within 1.5 blocks (squared 2.25). Otherwise navigation stops and a fresh
     * path replaces the lease.
     */
    private static void walk(class_3218 level, class_1646 villager, class_2338 goal) {
        Lease lease = LEASES.get(villager);
        if (lease != null && !lease.stationary && lease.goal.equals(goal)
                && (!lease.path.method_46() || villager.method_5707(class_243.method_24955(goal)) < 2.25)) {
            maintain(level, villager, lease); return;
        }
        villager.method_5942().method_6340();
        class_11 path = villager.method_5942().method_6348(goal, 0);
        // Without a usable path the old lease is released and no new one is stored.
        if (path == null || !path.method_21655()) { release(villager); return; }
        release(villager); lease = new Lease(goal, path, false); LEASES.put(villager, lease);
        villager.method_5942().method_6334(path, VillageWorkManager.workSpeed(0.65D));
        maintain(level, villager, lease);
    }

    /**
     * A stationary lease keeps its first goal even after the villager moves; a moving lease is
     * released before a stationary one replaces it.
     */
    private static void hold(class_3218 level, class_1646 villager) {
        Lease lease = LEASES.get(villager);
        if (lease == null || !lease.stationary) { release(villager); lease = new Lease(villager.method_24515(), null, true); LEASES.put(villager, lease); }
        maintain(level, villager, lease);
    }

    /**
     * Re-applies the lease on each call. Every class_4112 control runs method_18925 first, then
     * lease.walk is written under field_18445. A stationary lease stops navigation and movement.
     * Within 1.5 blocks horizontally and 1.05 vertically of the goal, the villager is steered
     * straight to it. Otherwise the stored path is restarted if navigation has switched away from
     * it.
     */
    private static void maintain(class_3218 level, class_1646 villager, Lease lease) {
        for (class_7893<? super class_1646> control : villager.method_18868().method_27074())
            if (control instanceof class_4112 sink) sink.method_18925(level, villager, level.method_75260());
        villager.method_18868().method_18878(class_4140.field_18445, lease.walk);
        class_243 goal = class_243.method_24955(lease.goal);
        if (lease.stationary) {
            villager.method_5942().method_6340();
            villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(), villager.method_23321(), 0.0D);
            villager.method_18868().method_18878(class_4140.field_18449, lease.marker);
        } else if (villager.method_5707(goal) < 2.25 && Math.abs(villager.method_23318() - goal.field_1351) <= 1.05) {
            // Navigation is stopped only while it still runs this lease's path.
            if (villager.method_5942().method_6345() == lease.path) villager.method_5942().method_6340();
            villager.method_5962().method_6239(goal.field_1352, goal.field_1351, goal.field_1350,
                    VillageWorkManager.workSpeed(0.65D));
            villager.method_18868().method_18878(class_4140.field_18449, lease.marker);
        } else {
            if (villager.method_5942().method_6345() != lease.path && !lease.path.method_46())
                villager.method_5942().method_6334(lease.path, VillageWorkManager.workSpeed(0.65D));
            villager.method_18868().method_18878(class_4140.field_18449, lease.path);
        }
    }

    /**
     * Each memory or navigation entry is cleared only when it still holds this lease's own object,
     * so entries set since then by other behaviour survive.
     */
    private static void release(class_1646 villager) {
        Lease lease = LEASES.remove(villager); if (lease == null) return;
        boolean ours = villager.method_18868().method_18904(class_4140.field_18445).orElse(null) == lease.walk;
        if (ours) villager.method_18868().method_18875(class_4140.field_18445);
        Object look = villager.method_18868().method_18904(class_4140.field_18449).orElse(null);
        if (look == lease.marker || look == lease.path) villager.method_18868().method_18875(class_4140.field_18449);
        if (villager.method_5942().method_6345() == lease.path || ours && lease.stationary) villager.method_5942().method_6340();
        // Movement is zeroed only when this lease's walk entry was still set and method_6241
        // holds.
        if (ours && villager.method_5962().method_6241())
            villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(), villager.method_23321(), 0.0D);
    }

    private static void pause(class_1646 villager, String need) {
        pauseForEmergency(villager);
        EntityData.get(villager).method_10582(NEED, need);
    }

    /**
     * Between work steps, keeps a leased villager's movement applied. The lease is dropped once
     * the villager is not a smith, is interrupted or fails the level check.
     */
    public void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof class_1646 villager) || !(villager.method_73183() instanceof class_3218 level)) return;
        Lease lease = LEASES.get(villager); if (lease == null) return;
        if (SmithProfession.isSmith(villager) && !interrupted(villager) && level.method_8530()) maintain(level, villager, lease);
        else pauseForEmergency(villager);
    }

    /**
     * Weak keys let a villager with no other references be collected along with its lease.
     */
    private static final Map<class_1646, Lease> LEASES = new WeakHashMap<>();
}
