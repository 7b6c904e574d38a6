/*
 * Steers villagers out of danger: for each villager that is alive, returns true from method_5809
 * and false from method_5799, it finds a water cell with a dry bank block beside it, paths to the
 * bank and then steps into the water. Each villager's progress is kept in a State stored in a weak
 * map. The per-entity tick runs prepare, which creates, resets or drops that State and keeps the
 * current goal moving. The per-level tick sorts tracked villagers by nextSearch and runs at most
 * four water searches per level per tick. While a villager is tracked, the villager's stored task
 * timer values are pushed forward by the ticks that pass.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_11;
import net.minecraft.class_13;
import net.minecraft.class_1335;
import net.minecraft.class_14;
import net.minecraft.class_1409;
import net.minecraft.class_1646;
import net.minecraft.class_1922;
import net.minecraft.class_1950;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4112;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_7893;
import net.minecraft.class_9;

import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.LevelTickEvent;
import ru.pelrivio.smartvillagers.platform.ServerStoppedEvent;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

public final class FireEscape {
    /**
     * Horizontal search radius around the scan origin: the candidate box spans -16..16 in x and z
     * and is then cut to a circle.
     */
    static final int RADIUS = 16;
    /**
     * Vertical reach of the candidate box, so it spans nine layers from origin y-4 to y+4.
     */
    static final int VERTICAL = 4;
    private static final float SPEED = 1.25f, ENTER_SPEED = .3f;
    /**
     * Weak keys let a villager that is no longer referenced drop its State without explicit
     * removal. Membership in this map is what active() reports.
     */
    private static final Map<class_1646, State> STATES = new WeakHashMap<>();

    /**
     * Mutable per-villager escape state: search cursor and timers, the chosen goal, and the path,
     * marker and walk objects that release() later compares by identity.
     */
    private static final class State {
        /**
         * Tick stamps: lastTick feeds pauseClocks, nextSearch gates findWater, scanTick dates the
         * candidate list, and lastProgress drives the stall check in maintain.
         */
        long lastTick, nextSearch, scanTick, lastProgress;
        double best = Double.MAX_VALUE;
        int cursor;
        List<Goal> candidates;
        class_2338 scanOrigin;
        /**
         * Goals that stalled, mapped to the tick until which they are skipped; expired entries are
         * pruned at the start of findWater.
         */
        final Map<Goal, Long> blocked = new HashMap<>();
        Goal goal;
        /**
         * path is the route to the bank, marker is a one-node path on the water cell, and walk is
         * the walk-target value this class writes to villager memory.
         */
        class_11 path, marker; class_4142 walk; class_243 lastPosition;
        String dimension; boolean entering, direct;
        State(long now, String dimension) { lastTick = nextSearch = lastProgress = now; this.dimension = dimension; }
    }
    /**
     * A candidate escape: the water cell to end in and the dry block next to it to approach from.
     */
    private record Goal(class_2338 water, class_2338 bank) {}
    private FireEscape() {}

    public static void register() { Events.EVENT_BUS.register(new FireEscape()); }
    /**
     * True as soon as method_5809 holds, even on a tick before prepare has created a State.
     */
    public static boolean active(class_1646 villager) { return villager.method_5809() || STATES.containsKey(villager); }
    /**
     * Null when the villager has no State or its State has no goal.
     */
    static class_2338 target(class_1646 villager) { State state = STATES.get(villager); return state == null || state.goal == null ? null : state.goal.water(); }

    /**
     * Runs at lowest priority after each entity tick, so the State is refreshed and the goal
     * steered every time the villager itself ticks.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void living(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof class_1646 villager && villager.method_73183() instanceof class_3218 level) prepare(level, villager);
    }

    /**
     * After each server level tick, hands out this level's search budget among the tracked
     * villagers of that level.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void end(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof class_3218 level)) return;
        List<class_1646> burning = new ArrayList<>();
        // Iterates over a copy because prepare may remove entries from STATES inside the loop.
        for (class_1646 villager : new ArrayList<>(STATES.keySet()))
            if (villager.method_73183() == level) burning.add(villager);
        // Ascending nextSearch puts the villagers that have waited longest first in line for the
        // limited searches.
        burning.sort(Comparator.comparingLong(v -> STATES.get(v).nextSearch));
        int searches = 4;
        for (class_1646 villager : burning) {
            State state = prepare(level, villager);
            if (state == null || !canRun(villager)) continue;
            // The budget is decremented only once the goal and timing checks pass, so villagers
            // that already have a goal or are not yet due use none of the four searches.
            if (state.goal == null && level.method_75260() >= state.nextSearch && searches-- > 0)
                findWater(level, villager, state);
            if (state.goal != null) maintain(level, villager, state);
        }
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) { STATES.clear(); }

    /**
     * Movement is allowed only if method_5805 is true and both method_5987 and method_5765 are
     * false; otherwise the goal is dropped but the State is kept.
     */
    private static boolean canRun(class_1646 villager) {
        return villager.method_5805() && !villager.method_5987() && !villager.method_5765();
    }

    /**
     * Returns null and forgets the villager when it no longer qualifies; otherwise returns its
     * State, creating it if needed and steering any existing goal.
     */
    private static State prepare(class_3218 level, class_1646 villager) {
        State state = STATES.get(villager);
        if (!villager.method_5805() || !villager.method_5809() || villager.method_5799()) {
            // Clocks are settled before removal so the last elapsed ticks still reach the stored
            // task timers.
            if (state != null) { pauseClocks(villager, state, level.method_75260()); release(villager, state); STATES.remove(villager); }
            return null;
        }
        String dimension = level.method_27983().method_29177().toString();
        // A State carried over from another dimension holds positions from that dimension, so it
        // is released and rebuilt with a fresh clock.
        if (state != null && !state.dimension.equals(dimension)) { release(villager, state); STATES.remove(villager); state = null; }
        if (state == null) STATES.put(villager, state = new State(level.method_75260(), dimension));
        // Settles elapsed time even for a new State; a second call in the same tick sees elapsed 0
        // and changes nothing.
        pauseClocks(villager, state, level.method_75260());
        VillageWorkManager.pauseForEmergency(villager);
        // A villager that cannot move keeps its State (so active() stays true) but loses its goal
        // and candidate list, forcing a fresh scan later.
        if (!canRun(villager)) { release(villager, state); state.goal = null; state.candidates = null; return state; }
        if (villager.method_6113()) villager.method_18400();
        if (villager.method_18009()) villager.method_8259(null);
        // A goal whose water or bank no longer passes validGoal, or whose water is over 48 blocks
        // away by method_5707 (squared value above 2304), is dropped and a search is allowed on
        // this same tick.
        if (state.goal != null && (!validGoal(level, state.goal)
                || villager.method_5707(class_243.method_24953(state.goal.water())) > 48.0 * 48.0)) {
            release(villager, state); state.goal = null; state.candidates = null;
            state.nextSearch = level.method_75260();
        }
        if (state.goal != null) maintain(level, villager, state);
        return state;
    }

    /**
     * Adds the ticks since the last call to both task timer keys when present; for example
     * lastTick 100 and now 103 add 3 to each and set lastTick to 103.
     */
    private static void pauseClocks(class_1646 villager, State state, long now) {
        long elapsed = Math.max(0, now - state.lastTick);
        state.lastTick = now;
        if (elapsed == 0) return;
        class_2487 data = EntityData.get(villager);
        for (String key : new String[] { "SmartVillagersTaskStarted", "SmartVillagersTaskProgressTime" })
            if (data.method_10545(key)) data.method_10544(key, data.method_68080(key, 0L) + elapsed);
    }

    /**
     * Scans the candidate list in slices of at most 12 goals, adopting the first one that still
     * validates, is not blocked and has a path that passes safePath.
     */
    private static void findWater(class_3218 level, class_1646 villager, State state) {
        long now = level.method_75260();
        // Rebuilds the list on the first search, when the villager's block position gives a
        // method_10262 value above 16 against the scan origin, or when the list is used up and at
        // least 40 ticks have passed since it was built.
        if (state.candidates == null || state.scanOrigin == null || state.scanOrigin.method_10262(villager.method_24515()) > 16
                || state.cursor >= state.candidates.size() && now - state.scanTick >= 40) {
            state.scanOrigin = villager.method_24515(); state.candidates = candidates(level, state.scanOrigin); state.cursor = 0; state.scanTick = now;
        }
        state.blocked.entrySet().removeIf(entry -> entry.getValue() <= now);
        Probe probe = new Probe(level, villager);
        int attempts = 12;
        while (state.cursor < state.candidates.size() && attempts-- > 0) {
            Goal goal = state.candidates.get(state.cursor++);
            if (!validGoal(level, goal) || state.blocked.getOrDefault(goal, 0L) > now) continue;
            // Within 0.64 (0.8 squared) of the bank, a one-node path on the bank is used instead
            // of running the pathfinder.
            class_11 path = villager.method_5707(class_243.method_24955(goal.bank())) < 0.64
                    ? new class_11(List.of(new class_9(goal.bank().method_10263(), goal.bank().method_10264(), goal.bank().method_10260())), goal.bank(), true)
                    : probe.path(goal.bank());
            if (path == null || !safePath(level, path, villager.method_24515())) continue;
            // Clears memories and navigation left by any earlier goal before this State's fields
            // are replaced.
            release(villager, state);
            state.goal = goal; state.path = path; state.entering = false;
            state.marker = new class_11(List.of(new class_9(goal.water().method_10263(), goal.water().method_10264(), goal.water().method_10260())), goal.water(), true);
            state.walk = new class_4142(goal.bank(), SPEED, 0); state.best = Double.MAX_VALUE;
            state.lastProgress = now; state.lastPosition = villager.method_73189();
            stopSink(level, villager); villager.method_5942().method_6340(); villager.method_5942().method_6334(path, SPEED);
            maintain(level, villager, state); return;
        }
        // Retries next tick while unchecked candidates remain, otherwise waits 40 ticks, which
        // also lets the exhausted list be rebuilt.
        state.nextSearch = now + (state.cursor < state.candidates.size() ? 1 : 40);
    }

    /**
     * Lists every water cell in the box, inside the radius circle and passing safeWater, paired
     * with each horizontal neighbour at the same height or one above that passes dryStand.
     */
    private static List<Goal> candidates(class_3218 level, class_2338 origin) {
        List<Goal> result = new ArrayList<>();
        for (class_2338 water : class_2338.method_10097(origin.method_10069(-RADIUS, -VERTICAL, -RADIUS),
                origin.method_10069(RADIUS, VERTICAL, RADIUS))) {
            int dx = water.method_10263() - origin.method_10263(), dz = water.method_10260() - origin.method_10260();
            // Circle test on the x/z offset: dx 12 and dz 11 give 144 + 121 = 265, above 256, so
            // that column is skipped.
            if (dx * dx + dz * dz > RADIUS * RADIUS || !safeWater(level, water)) continue;
            for (class_2350 direction : class_2350.class_2353.field_11062)
                for (int y = 0; y <= 1; y++) {
                    class_2338 bank = water.method_10093(direction).method_10086(y);
                    // Positions are copied with method_10062 because the positions yielded by
                    // method_10097 are not kept as they are.
                    if (dryStand(level, bank)) result.add(new Goal(water.method_10062(), bank.method_10062()));
                }
        }
        // The last two keys compare packed positions, so goals that tie on both distances still
        // get a fixed order between scans.
        result.sort(Comparator.comparingDouble((Goal g) -> g.water().method_10262(origin))
                .thenComparingDouble(g -> g.bank().method_10262(origin))
                .thenComparingLong(g -> g.water().method_10063()).thenComparingLong(g -> g.bank().method_10063()));
        return result;
    }

    /**
     * Requires the position to be within the level's height limits, to pass the method_8621 check
     * and to pass method_22340.
     */
    private static boolean loaded(class_3218 level, class_2338 pos) {
        return pos.method_10264() >= level.method_31607() && pos.method_10264() < level.method_31600()
                && level.method_8621().method_11952(pos) && level.method_22340(pos);
    }

    /**
     * A water cell qualifies when its fluid is in field_15517, its block has an empty collision
     * shape, the block below passes method_26206 upward and is no hazard, and the two blocks above
     * are empty, have no fluid and are no hazard.
     */
    static boolean safeWater(class_3218 level, class_2338 pos) {
        if (!loaded(level, pos) || !loaded(level, pos.method_10086(2)) || !loaded(level, pos.method_10074())) return false;
        class_2680 water = level.method_8320(pos), floor = level.method_8320(pos.method_10074());
        if (!water.method_26227().method_15767(class_3486.field_15517) || !water.method_26220(level, pos).method_1110()
                || !floor.method_26206(level, pos.method_10074(), class_2350.field_11036) || hazard(level, pos.method_10074())) return false;
        for (int y = 1; y <= 2; y++) { class_2338 head = pos.method_10086(y); class_2680 state = level.method_8320(head); if (!state.method_26220(level, head).method_1110() || !state.method_26227().method_15769() || hazard(level, head)) return false; }
        return true;
    }

    /**
     * A bank block needs empty collision and no fluid at feet and head, a supporting block below,
     * and no hazard at any of the three.
     */
    private static boolean dryStand(class_3218 level, class_2338 pos) {
        if (!loaded(level, pos) || !loaded(level, pos.method_10084()) || !loaded(level, pos.method_10074())) return false;
        class_2680 feet = level.method_8320(pos), head = level.method_8320(pos.method_10084()); level.method_8320(pos.method_10074());
        return feet.method_26220(level, pos).method_1110() && feet.method_26227().method_15769()
                && head.method_26220(level, pos.method_10084()).method_1110() && head.method_26227().method_15769()
                && support(level, pos.method_10074()) && !hazard(level, pos) && !hazard(level, pos.method_10084()) && !hazard(level, pos.method_10074());
    }

    /**
     * The block below counts as support only if its shape is non-empty and its top reaches at
     * least half a block.
     */
    private static boolean support(class_3218 level, class_2338 pos) {
        class_265 shape = level.method_8320(pos).method_26220(level, pos);
        if (shape.method_1110()) return false;
        double top = shape.method_1105(class_2350.class_2351.field_11052);
        if (top < .5) return false;
        // Tests a 0.001-thick box over the centre 0.2..0.8 square just under the shape's top
        // against the shape using method_1074 with field_16886; support fails when that test
        // returns true.
        return !class_259.method_1074(class_259.method_1081(.2, top - .001, .2, .8, top, .8), shape, class_247.field_16886);
    }

    private static boolean validGoal(class_3218 level, Goal goal) { return safeWater(level, goal.water()) && dryStand(level, goal.bank()); }

    /**
     * A block is a hazard if its fluid is in field_15518 or it is one of the eight listed block
     * types.
     */
    private static boolean hazard(class_3218 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        return state.method_26227().method_15767(class_3486.field_15518) || state.method_27852(class_2246.field_10036)
                || state.method_27852(class_2246.field_22089) || state.method_27852(class_2246.field_10092)
                || state.method_27852(class_2246.field_17350) || state.method_27852(class_2246.field_23860)
                || state.method_27852(class_2246.field_27879) || state.method_27852(class_2246.field_16999)
                || state.method_27852(class_2246.field_10606);
    }

    /**
     * Rejects a path if any node or the blocks above and below it fail loaded(), any node sits in
     * or next to a hazard, or any step drops more than one block.
     */
    private static boolean safePath(class_3218 level, class_11 path, class_2338 origin) {
        class_9 previous = null;
        for (int index = 0; index < path.method_38(); index++) {
            class_9 node = path.method_40(index);
            class_2338 pos = new class_2338(node.field_40, node.field_39, node.field_38);
            // The first node may stand in the villager's own column within one block of its
            // height, so a start inside a hazard does not rule out every path.
            boolean leavingFire = index == 0 && pos.method_10263() == origin.method_10263()
                    && pos.method_10260() == origin.method_10260()
                    && Math.abs(pos.method_10264() - origin.method_10264()) <= 1;
            // Drop check example: previous y 70 and node y 68 differ by 2, which rejects the path,
            // while any rise is accepted.
            if (!loaded(level, pos) || !loaded(level, pos.method_10084()) || !loaded(level, pos.method_10074())
                    || (!leavingFire && (hazard(level, pos) || hazard(level, pos.method_10084())
                    || hazard(level, pos.method_10074()))) || previous != null
                    && previous.field_39 - node.field_39 > 1)
                return false;
            previous = node;
        }
        return true;
    }

    /**
     * Each tick: detects stalls, switches to entering once the bank is reached, and keeps walk
     * target, path memory and movement pointed at the current goal.
     */
    private static void maintain(class_3218 level, class_1646 villager, State state) {
        if (state.goal == null) return;
        double distance = villager.method_5707(class_243.method_24955(state.goal.water()));
        // Progress counts when the distance to water shrinks by more than 0.05 or the villager
        // moves more than 0.04 (method_1025 value) from the last recorded position.
        if (distance + .05 < state.best) { state.best = distance; state.lastProgress = level.method_75260(); }
        if (state.lastPosition == null || state.lastPosition.method_1025(villager.method_73189()) > .04)
            { state.lastProgress = level.method_75260(); state.lastPosition = villager.method_73189(); }
        // After more than 60 ticks without progress the goal is blocked for 100 ticks and a new
        // search is allowed on the next tick.
        if (level.method_75260() - state.lastProgress > 60) {
            state.blocked.put(state.goal, level.method_75260() + 100); release(villager, state); state.goal = null;
            state.nextSearch = level.method_75260() + 1; return;
        }
        stopSink(level, villager);
        // Entering starts when the villager is within 0.8 blocks of the bank and method_24828
        // holds; walking then targets the water itself at the slower ENTER_SPEED.
        if (!state.entering && villager.method_5707(class_243.method_24955(state.goal.bank())) <= 0.64 && villager.method_24828()) {
            state.entering = true; state.walk = new class_4142(state.goal.water(), ENTER_SPEED, 0);
        }
        villager.method_18868().method_18878(class_4140.field_18445, state.walk);
        if (state.entering) {
            state.direct = true;
            // Navigation is stopped only if it still runs this State's path; the villager is then
            // moved by the move control alone.
            if (villager.method_5942().method_6345() == state.path) villager.method_5942().method_6340();
            villager.method_18868().method_18878(class_4140.field_18449, state.marker);
            class_243 water = class_243.method_24953(state.goal.water());
            villager.method_5962().method_6239(water.field_1352, state.goal.water().method_10264(), water.field_1350, ENTER_SPEED);
            return;
        }
        state.direct = false;
        // Restarts this State's path if navigation was switched to another one, unless method_46
        // reports true for it.
        if (villager.method_5942().method_6345() != state.path && !state.path.method_46())
            villager.method_5942().method_6334(state.path, SPEED);
        // Path memory shows the real path while navigation follows it and has not reached
        // method_6357, otherwise the one-node marker.
        villager.method_18868().method_18878(class_4140.field_18449, villager.method_5942().method_6345() == state.path && !villager.method_5942().method_6357() ? state.path : state.marker);
        // When method_6357 reports true, the move control is aimed straight at the bank and direct
        // records that it was set here.
        if (villager.method_5942().method_6357()) {
            state.direct = true;
            class_243 bank = class_243.method_24955(state.goal.bank());
            villager.method_5962().method_6239(bank.field_1352, bank.field_1351, bank.field_1350, SPEED);
        }
    }

    /**
     * Undoes only what this State set up: memory values are removed only when they are the same
     * objects this State stored, so values written by other behaviours stay.
     */
    private static void release(class_1646 villager, State state) {
        Object walk = villager.method_18868().method_18904(class_4140.field_18445).orElse(null);
        Object path = villager.method_18868().method_18904(class_4140.field_18449).orElse(null);
        boolean owns = state.walk != null && walk == state.walk;
        if (owns) villager.method_18868().method_18875(class_4140.field_18445);
        if (path != null && (path == state.path || path == state.marker)) villager.method_18868().method_18875(class_4140.field_18449);
        // If navigation still runs this State's path it is stopped, and the move control is parked
        // at the villager's position with speed 0 when the walk memory was also owned.
        if (state.path != null && villager.method_5942().method_6345() == state.path) {
            villager.method_5942().method_6340();
            if (owns) villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(), villager.method_23321(), 0);
        } else if (owns && state.direct) {
            class_1335 control = villager.method_5962();
            class_243 wanted = state.goal == null ? null : state.entering ? class_243.method_24955(state.goal.water())
                    : class_243.method_24955(state.goal.bank());
            // Parks the move control only if its target still equals this State's bank or water
            // position within 0.001 on each axis, so a target set by other code is left alone.
            if (wanted != null && Math.abs(control.method_6236() - wanted.field_1352) < .001
                    && Math.abs(control.method_6235() - wanted.field_1351) < .001
                    && Math.abs(control.method_6237() - wanted.field_1350) < .001)
                control.method_6239(villager.method_23317(), villager.method_23318(), villager.method_23321(), 0);
        }
        // Leaves goal untouched; callers that want the goal gone clear it themselves.
        state.path = null; state.marker = null; state.walk = null; state.entering = false; state.direct = false;
    }

    /**
     * Calls method_18925 on each class_4112 behaviour the villager's brain reports, on every tick
     * a goal is adopted or maintained.
     */
    private static void stopSink(class_3218 level, class_1646 villager) {
        for (class_7893<? super class_1646> behavior : villager.method_18868().method_27074())
            if (behavior instanceof class_4112 sink) sink.method_18925(level, villager, level.method_75260());
    }

    /**
     * A throwaway pathfinder built per search from the villager's own navigation settings, limited
     * to 16 * 1024 = 16384 nodes.
     */
    private static final class Probe extends class_1409 {
        private final class_3218 level; private final class_1646 villager;
        private final class_14 nodes = new class_14(); private final class_13 finder = new class_13(nodes, 16 * 1024);
        Probe(class_3218 level, class_1646 villager) {
            super(villager, level); this.level = level; this.villager = villager;
            // Copies the setting read through method_24 from the villager's current navigation
            // node maker and passes true to method_15.
            nodes.method_20(villager.method_5942().method_6342().method_24()); nodes.method_15(true);
        }
        class_11 path(class_2338 target) {
            class_11 path = finder.method_52(new LoadedRegion(level, villager.method_24515()), villager, Set.of(target), 48.0f, 0, 1.f);
            // A path is kept only if method_21655 is true for it and its end equals the requested
            // bank; any other result counts as no path.
            return path != null && path.method_21655() && path.method_48().equals(target) ? path : null;
        }
    }

    /**
     * World view for the pathfinder that only reads real blocks where loaded() holds.
     */
    private static final class LoadedRegion extends class_1950 {
        private final class_3218 level;
        LoadedRegion(class_3218 level, class_2338 center) { super(level, center, center); this.level = level; }
        /**
         * Positions failing loaded() read as the default state of field_9987, with field_15906
         * fluid and no block entity.
         */
        @Override public class_2680 method_8320(class_2338 pos) { return loaded(level, pos) ? level.method_8320(pos) : class_2246.field_9987.method_9564(); }
        @Override public class_3610 method_8316(class_2338 pos) { return loaded(level, pos) ? level.method_8316(pos) : class_3612.field_15906.method_15785(); }
        @Override public class_2586 method_8321(class_2338 pos) { return loaded(level, pos) ? level.method_8321(pos) : null; }
        /**
         * Chunk lookups go straight to the level's chunk source rather than to the region captured
         * by the superclass constructor.
         */
        @Override public class_1922 method_22338(int x, int z) { return level.method_14178().method_21730(x, z); }
    }
}
