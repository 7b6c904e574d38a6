/*
 * Runs village festivals from level ticks and raider deaths, keeping all festival state in each
 * villager's EntityData compound rather than on the manager. Every tenth tick, villagers near
 * players that carry a festival end time go through participate. There they walk to a ring around
 * the bell, emit staggered particles, and end the festival once its time passes. Every 200 ticks,
 * each distinct bell near a player goes through processVillage, which may start a fair or wedding
 * once the shared schedule allows. A raider death that passes the raid checks may start a victory
 * festival instead. startFestival stamps every villager and reschedules the next one.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3763;
import net.minecraft.class_3765;

import ru.pelrivio.smartvillagers.RebelProfession;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LevelTickEvent;
import ru.pelrivio.smartvillagers.platform.LivingDeathEvent;

/** Periodic fairs and weddings, and victory festivals after raids, held around village bells. */
public final class VillageFestivalManager {
    /**
     * Per-villager keys; clearFestival removes all of these except NEXT_KEY, so the schedule
     * outlives each festival.
     */
    private static final String TYPE_KEY = "SmartVillagersFestivalType";
    private static final String UNTIL_KEY = "SmartVillagersFestivalUntil";
    private static final String BELL_KEY = "SmartVillagersFestivalBell";
    private static final String NEXT_KEY = "SmartVillagersNextFestival";
    private static final String HOST_KEY = "SmartVillagersFestivalHost";
    private static final String ROLE_KEY = "SmartVillagersFestivalRole";
    private static final String FAIR = "fair";
    private static final String WEDDING = "wedding";
    private static final String VICTORY = "victory";
    /**
     * 20 * 90 = 1800 ticks from start until participate ends the festival.
     */
    private static final int FESTIVAL_DURATION = 20 * 90;

    VillageFestivalManager() {}

    /**
     * Both listeners share one instance, but it holds no fields, so they communicate only through
     * villager data.
     */
    public static void register() {
        VillageFestivalManager manager = new VillageFestivalManager();
        Events.EVENT_BUS.addListener(manager::onLevelTick);
        Events.EVENT_BUS.addListener(manager::onRaiderDeath);
    }

    private void onLevelTick(LevelTickEvent.Post event) {
        // Returns unless the level is a class_3218 and the time value is a multiple of 10, which
        // throttles participation to one pass every ten ticks.
        if (event.getLevel().method_8608()
                || !(event.getLevel() instanceof class_3218 server)
                || server.method_75260() % 10L != 0L) {
            return;
        }
        long time = server.method_75260();
        // Entity ids already handled this pass, so a villager inside the boxes of two players is
        // driven only once.
        Set<Integer> villagers = new HashSet<>();
        for (class_3222 player : server.method_18456()) {
            // Searches a box grown 64 blocks horizontally and 20 vertically around each player,
            // keeping only entities that pass method_5805.
            for (class_1646 villager : server.method_8390(
                    class_1646.class,
                    player.method_5829().method_1009(64.0D, 20.0D, 64.0D),
                    class_1309::method_5805)) {
                // Villagers with no positive end time are skipped. Expired ones still reach
                // participate, which posts the end message and clears them.
                if (!villagers.add(villager.method_5628())
                        || EntityData.get(villager).method_68080(UNTIL_KEY, 0L) <= 0L) {
                    continue;
                }
                participate(server, villager, time);
            }
        }
        // Time is already a multiple of 10 here, so village processing runs once every 200 ticks.
        if (time % 200L != 0L) {
            return;
        }
        // Packed bell positions already processed, so several players near one bell start at most
        // one festival.
        Set<Long> bellsSeen = new HashSet<>();
        for (class_3222 player : server.method_18456()) {
            Optional<class_2338> bellResult = findNearestBell(server, player.method_24515(), 40);
            if (bellResult.isEmpty() || !bellsSeen.add(bellResult.get().method_10063())) {
                continue;
            }
            class_2338 bell = bellResult.get();
            processVillage(server, bell, villagersAround(server, bell));
        }
    }

    /**
     * Victory festivals are tried only when the dying entity is a raider in a class_3218 and its
     * raid passes all three checks; any failing check returns quietly.
     */
    void onRaiderDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof class_3763)
                || !(event.getEntity().method_73183() instanceof class_3218 server)) {
            return;
        }
        class_3765 raid = ((class_3763) event.getEntity()).method_16478();
        if (raid == null || !raid.method_16504()
                || raid.method_16490() < raid.method_20016(server.method_8407())
                || raid.method_16517() > 1) {
            return;
        }
        // Uses a 48-block search around the raider, wider than the 40 used around players.
        Optional<class_2338> bellResult =
                findNearestBell(server, event.getEntity().method_24515(), 48);
        if (bellResult.isEmpty()) {
            return;
        }
        class_2338 bell = bellResult.get();
        List<class_1646> villagers = villagersAround(server, bell);
        // Needs at least three villagers and no running festival. Unlike processVillage, it
        // ignores the schedule and the daytime window.
        if (villagers.size() >= 3 && !hasActiveFestival(villagers, server.method_75260())) {
            startFestival(server, bell, villagers, VICTORY);
        }
    }

    private void processVillage(class_3218 server, class_2338 bell, List<class_1646> villagers) {
        if (villagers.isEmpty()) {
            return;
        }
        long time = server.method_75260();
        // A running festival or fewer than three villagers blocks a new start. Either way the
        // schedule is left untouched.
        if (hasActiveFestival(villagers, time) || villagers.size() < 3) {
            return;
        }
        // The lowest-id villager's NEXT_KEY stands for the whole group. If a newcomer with a lower
        // id arrives without that key, it reads 0 and the group is rescheduled.
        class_1646 host = villagers.stream()
                .min(Comparator.comparingInt(class_1297::method_5628))
                .orElse(null);
        if (host == null) {
            return;
        }
        class_2487 data = EntityData.get(host);
        long next = data.method_68080(NEXT_KEY, 0L);
        // The first time a group is seen it is only scheduled, so no festival can start on that
        // pass.
        if (next == 0L) {
            scheduleNext(villagers, time, server);
            return;
        }
        // Festivals start only when the day value, taken mod 24000, lies in 1000..9000 inclusive.
        // For example, 49500 gives 1500, which is allowed.
        long day = Math.floorMod(server.method_8532(), 24_000L);
        if (time < next || day < 1_000L || day > 9_000L) {
            return;
        }
        long adults = villagers.stream().filter(villager -> !villager.method_6109()).count();
        // A wedding is chosen only with at least two adults and when method_43048(3) returns 0;
        // otherwise it is a fair.
        String type = adults >= 2L && server.field_9229.method_43048(3) == 0 ? WEDDING : FAIR;
        startFestival(server, bell, villagers, type);
    }

    /**
     * Stamps every villager with the same type, end time, bell and role, then reschedules, adds
     * prosperity, and announces with sound and 30 particles above the bell.
     */
    private void startFestival(
            class_3218 server,
            class_2338 bell,
            List<class_1646> villagers,
            String type) {
        long time = server.method_75260();
        long until = time + FESTIVAL_DURATION;
        List<class_1646> adults = villagers.stream()
                .filter(villager -> !villager.method_6109())
                .sorted(Comparator.comparingInt(class_1297::method_5628))
                .toList();
        // The villagers list must be non-empty, because the orElse argument calls get(0) even when
        // min finds a host.
        class_1646 host = villagers.stream()
                .min(Comparator.comparingInt(class_1297::method_5628))
                .orElse(villagers.get(0));
        for (class_1646 villager : villagers) {
            class_2487 data = EntityData.get(villager);
            data.method_10582(TYPE_KEY, type);
            data.method_10544(UNTIL_KEY, until);
            data.method_10544(BELL_KEY, bell.method_10063());
            // Only the lowest-id villager is marked host. participate uses that mark for the
            // single end message and the periodic sound.
            data.method_10556(HOST_KEY, villager.method_5628() == host.method_5628());
            // In a wedding, the two lowest-id adults are the couple and everyone else is a guest.
            // For adults with ids 12, 40 and 57, ids 12 and 40 are the couple.
            data.method_10582(ROLE_KEY,
                    WEDDING.equals(type)
                            && adults.size() >= 2
                            && (villager.method_5628() == adults.get(0).method_5628()
                            || villager.method_5628() == adults.get(1).method_5628())
                            ? "couple" : "guest");
        }
        // Rescheduling from the start time also applies to victory festivals, so a raid victory
        // pushes back the next regular festival.
        scheduleNext(villagers, time, server);
        // Prosperity gain is 6 for victory, 4 for a wedding and 2 for a fair.
        VillageProgressManager.addProsperity(
                server,
                bell,
                VICTORY.equals(type) ? 6 : (WEDDING.equals(type) ? 4 : 2));
        announce(server, bell, "message.smartvillagers.festival.start." + type);
        server.method_8396(null, bell, soundFor(type), class_3419.field_15254, 1.0F, 1.0F);
        server.method_65096(particleFor(type),
                bell.method_10263() + 0.5D, bell.method_10264() + 1.5D, bell.method_10260() + 0.5D,
                30, 1.2D, 1.0D, 1.2D, 0.08D);
    }

    private void participate(class_3218 server, class_1646 villager, long time) {
        // While FireEscape.active is true the villager is left alone, with its festival data
        // intact.
        if (FireEscape.active(villager)) {
            return;
        }
        // A rebel loses its festival data without any end message, even when it is the host.
        if (RebelProfession.isRebel(villager)) {
            clearFestival(EntityData.get(villager));
            return;
        }
        class_2487 data = EntityData.get(villager);
        long until = data.method_68080(UNTIL_KEY, 0L);
        if (until <= time) {
            // Only announce once per festival: only the festival host (the lowest-id
            // villager stamped at startFestival) posts the end line, not every villager
            // who happens to tick past `until` — without this gate, a 30-head village
            // would spam chat with up to ~30 identical "ends" messages.
            if (data.method_68566(HOST_KEY, false)) {
                announce(server,
                        class_2338.method_10092(data.method_68080(BELL_KEY, 0L)),
                        "message.smartvillagers.festival.end");
            }
            clearFestival(data);
            return;
        }
        String type = data.method_68564(TYPE_KEY, "");
        class_2338 bell = class_2338.method_10092(data.method_68080(BELL_KEY, 0L));
        boolean couple = "couple".equals(data.method_68564(ROLE_KEY, ""));
        // Each villager gets a fixed spot from its id. Id 10 gives an angle of 470 mod 360 = 110
        // degrees and a guest radius of 3 + 10 mod 3 = 4; couples stand at 1.4.
        double angle = Math.floorMod(villager.method_5628() * 47, 360)
                * Math.PI / 180.0D;
        double radius = couple ? 1.4D : 3.0D + Math.floorMod(villager.method_5628(), 3);
        class_243 target = new class_243(
                bell.method_10263() + 0.5D + Math.cos(angle) * radius,
                bell.method_10264(),
                bell.method_10260() + 0.5D + Math.sin(angle) * radius);
        // The distance value is compared against 1.6 squared: farther away the villager paths to
        // its spot, otherwise it stops and looks at the point one block above the bell.
        if (villager.method_5707(target) > 1.6D * 1.6D) {
            villager.method_5942().method_6337(
                    target.field_1352,
                    target.field_1351,
                    target.field_1350,
                    VillageWorkManager.workSpeed(0.72D));
        } else {
            villager.method_5942().method_6340();
            villager.method_5988().method_20248(
                    bell.method_10263() + 0.5D,
                    bell.method_10264() + 1.0D,
                    bell.method_10260() + 0.5D);
        }
        // Time is a multiple of 10 here, so time mod 40 is 0, 10, 20 or 30. Id mod 4 picks one of
        // those slots, for example id 7 emits at 30, which spreads particles over four groups.
        if (time % 40L == Math.floorMod(villager.method_5628(), 4) * 10L) {
            server.method_65096(couple ? class_2398.field_11201 : particleFor(type),
                    villager.method_23317(), villager.method_23318() + 1.45D, villager.method_23321(),
                    couple ? 3 : 2, 0.22D, 0.3D, 0.22D, 0.02D);
        }
        // Only the host plays the festival sound, once every 200 ticks, at a pitch from 0.95 up to
        // 1.1.
        if (data.method_68566(HOST_KEY, false) && time % 200L == 0L) {
            server.method_8396(null, bell, soundFor(type), class_3419.field_15254,
                    0.8F, 0.95F + server.field_9229.method_43057() * 0.15F);
        }
    }

    private void scheduleNext(List<class_1646> villagers, long time, class_3218 server) {
        // Schedules 3 to 5 days ahead, i.e. 72000 to 120000 ticks, and writes the same value to
        // every villager passed in.
        long next = time + 24_000L * (3L + server.field_9229.method_43048(3));
        for (class_1646 villager : villagers) {
            EntityData.get(villager).method_10544(NEXT_KEY, next);
        }
    }

    private boolean hasActiveFestival(List<class_1646> villagers, long time) {
        // Only unexpired end times count, so stamps left over until participate clears them do not
        // block a new festival.
        return villagers.stream().anyMatch(villager ->
                EntityData.get(villager).method_68080(UNTIL_KEY, 0L) > time);
    }

    private List<class_1646> villagersAround(class_3218 server, class_2338 bell) {
        // Searches a box grown 32 blocks horizontally and 12 vertically around the bell. It
        // excludes rebels and villagers failing the other three checks.
        return server.method_8390(
                class_1646.class,
                new class_238(bell).method_1009(32.0D, 12.0D, 32.0D),
                villager -> villager.method_5805()
                        && !RebelProfession.isRebel(villager)
                        && !villager.method_18009()
                        && !villager.method_5765());
    }

    private Optional<class_2338> findNearestBell(class_3218 server, class_2338 center, int horizontalRadius) {
        // Searches 6 blocks vertically around the center.
        return VillageBells.findNearest(server, center, horizontalRadius, 6);
    }

    private void announce(class_3218 server, class_2338 bell, String translationKey) {
        for (class_3222 player : server.method_18456()) {
            // Compares squared distance against 96 squared, so only players within 96 blocks of
            // the bell see the message.
            if (player.method_24515().method_10262(bell) <= 96.0D * 96.0D) {
                player.method_64398(class_2561.method_43471(translationKey));
            }
        }
    }

    private class_2394 particleFor(String type) {
        // An empty or unknown type falls through to the fair particle.
        return WEDDING.equals(type)
                ? class_2398.field_11201
                : (VICTORY.equals(type) ? class_2398.field_11248 : class_2398.field_11211);
    }

    private class_3414 soundFor(String type) {
        return VICTORY.equals(type)
                ? class_3417.field_14709
                : (WEDDING.equals(type)
                ? class_3417.field_19152 : class_3417.field_14933);
    }

    /**
     * Removes every festival key except NEXT_KEY, so the villager keeps its place in the schedule.
     */
    private void clearFestival(class_2487 data) {
        data.method_10551(TYPE_KEY);
        data.method_10551(UNTIL_KEY);
        data.method_10551(BELL_KEY);
        data.method_10551(HOST_KEY);
        data.method_10551(ROLE_KEY);
    }
}
