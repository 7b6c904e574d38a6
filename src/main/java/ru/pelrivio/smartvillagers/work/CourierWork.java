/*
 * Runs a courier villager's work, stepping it at most once per villager per game tick. tick checks
 * the villager's station, role and stored route, then advances a phase kept in the villager's
 * persistent data: pickup, then deliver, or return when the parcel must go back to its source.
 * Work is chosen from manual station routes first, then repair orders, then automatic supply
 * orders; each claim records its source, destination, filter and any order token in that data.
 * Movement goes through a per-villager Lease that owns the walk target and a precomputed path,
 * which onLivingTick keeps alive between work steps. finish and takeCargo drop the route keys and
 * hand claims back to the order ledgers.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1263;
import net.minecraft.class_13;
import net.minecraft.class_14;
import net.minecraft.class_1409;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1950;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4112;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4168;
import net.minecraft.class_4208;
import net.minecraft.class_4844;
import net.minecraft.class_7893;
import net.minecraft.class_9;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;
import ru.pelrivio.smartvillagers.platform.EntityTickEvent;
import ru.pelrivio.smartvillagers.platform.EventPriority;
import ru.pelrivio.smartvillagers.platform.Events;
import ru.pelrivio.smartvillagers.platform.SubscribeEvent;

public final class CourierWork {
    /**
     * Keys in the villager's persistent data. The package-visible ones name the parcel, station,
     * route and order claim, and the private ones hold route blocking, travel bookkeeping and
     * retry times.
     */
    static final String PARCEL = "SmartVillagersCourierParcel";
    static final String STATION = "SmartVillagersCourierStation";
    static final String DIMENSION = "SmartVillagersCourierDimension";
    static final String ROUTE = "SmartVillagersCourierRoute";
    static final String SOURCE = "SmartVillagersCourierSource";
    static final String DESTINATION = "SmartVillagersCourierTarget";
    static final String FILTER = "SmartVillagersCourierFilter";
    /**
     * Holds an empty string, PICKUP, DELIVER or RETURN. An empty phase together with an empty
     * parcel means the courier has nothing in progress.
     */
    static final String PHASE = "SmartVillagersCourierPhase";
    static final String INDEX = "SmartVillagersCourierNextRoute";
    /**
     * Short reason code that status turns into a sentence; pause, reason and failEmpty write it.
     */
    static final String NEED = "SmartVillagersCourierNeed";
    static final String AUTO = "SmartVillagersCourierAutoOrder";
    static final String AUTO_CONSUMER = "SmartVillagersCourierAutoConsumer";
    static final String AUTO_KEY = "SmartVillagersCourierAutoKey";
    static final String AUTO_AMOUNT = "SmartVillagersCourierAutoAmount";
    static final String REPAIR = "SmartVillagersCourierRepairOrder";
    static final String REPAIR_HOME = "SmartVillagersCourierRepairHome";
    static final String REPAIR_FORGE = "SmartVillagersCourierRepairForge";
    /**
     * Compound that maps a route id string to the game time up to which chooseRoute skips that
     * route; defer writes now + 100.
     */
    private static final String BLOCKED = "SmartVillagersCourierBlockedRoutes";
    /**
     * Travel bookkeeping read and written only by stalled and cleared by resetTravel: total ticks,
     * ticks without progress, best squared distance so far and the tick last counted.
     */
    private static final String TRAVEL = "SmartVillagersCourierActiveTravel";
    private static final String STUCK = "SmartVillagersCourierStuckTicks";
    private static final String BEST = "SmartVillagersCourierBestDistance";
    private static final String COUNTED = "SmartVillagersCourierCountedTick";
    /**
     * Game time before which tick only releases the lease and does no work. It is set to 10, 20 or
     * 40 ticks ahead after failures and deliveries.
     */
    private static final String NEXT = "SmartVillagersCourierRetry";
    /**
     * Shared task key that is also written here. finish removes it only when its value starts with
     * "courier_route_", so another job's task survives.
     */
    private static final String TASK = "SmartVillagersTask";
    /**
     * Phase values, also copied into TASK. All three share the "courier_route_" prefix that finish
     * checks.
     */
    private static final String PICKUP = "courier_route_pickup";
    private static final String DELIVER = "courier_route_deliver";
    private static final String RETURN = "courier_route_return";
    /**
     * Largest distance from the villager, or from a stand position, to the target block's centre.
     * It is always compared squared: 3.1 * 3.1 = 9.61.
     */
    private static final double REACH = 3.1D;
    // Walk targets currently owned by the courier logic, per villager.
    private static final Map<class_1646, Lease> LEASES = new WeakHashMap<>();
    // Game time of the last courier work step, per villager.
    private static final Map<class_1646, Long> STEPPED = new WeakHashMap<>();

    /**
     * Private constructor; register creates the single instance so the event bus can call the
     * instance method onLivingTick.
     */
    private CourierWork() {
    }

    /**
     * Must be called once during setup, or onLivingTick never runs and leases are not maintained
     * between work steps.
     */
    public static void register() {
        Events.EVENT_BUS.register(new CourierWork());
    }

    /**
     * Also true for a villager that is no longer a courier but still has a parcel or an open
     * phase, so it can still finish or return that parcel.
     */
    public static boolean handles(class_1646 villager) {
        return CourierProfession.isCourier(villager) || hasPending(villager);
    }

    /**
     * Only the parcel and PHASE count. Leftover route keys, NEXT or inherited cargo alone do not
     * make work pending.
     */
    public static boolean hasPending(class_1646 villager) {
        return !parcel(villager).method_7960()
                || !EntityData.get(villager).method_68564(PHASE, "").isEmpty();
    }

    /**
     * The courier's own parcel, stored under PARCEL; it is kept apart from the inherited cargo
     * that VillagerCargo.get returns.
     */
    static class_1799 parcel(class_1646 villager) {
        return VillagerCargo.readStack(villager, EntityData.get(villager), PARCEL);
    }

    private static void storeParcel(class_1646 villager, class_1799 stack) {
        VillagerCargo.storeStack(villager, EntityData.get(villager), PARCEL, stack);
    }

    /**
     * Prefers the remembered STATION position. Otherwise it falls back to the brain memory
     * field_18439 without checking that memory's dimension, and returns null when both are absent.
     */
    public static class_2338 station(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        if (data.method_10545(STATION)) return class_2338.method_10092(data.method_68080(STATION, 0));
        return villager.method_18868().method_18904(class_4140.field_18439).map(class_4208::comp_2208).orElse(null);
    }

    /**
     * The player must be in the villager's level. The villager is active if the player is close to
     * it, or close to its station both horizontally and vertically, as long as any recorded
     * DIMENSION matches the player's level.
     */
    public static boolean activeNear(class_1646 villager, class_3222 player) {
        if (!villager.method_73183().method_27983().equals(player.method_51469().method_27983())) return false;
        // 3136 is 56 squared, the same limit the station check applies to its squared horizontal
        // distance. For example, dx 40 and dz 40 give 3200, which fails.
        if (villager.method_5858(player) <= 3136.0) return true;
        class_2487 data = EntityData.get(villager);
        if (data.method_10545(DIMENSION) && !data.method_68564(DIMENSION, "")
                .equals(player.method_51469().method_27983().method_29177().toString())) return false;
        class_2338 anchor = station(villager);
        if (anchor == null) return false;
        double dx = player.method_23317() - anchor.method_10263();
        double dz = player.method_23321() - anchor.method_10260();
        // Station test: the horizontal offset is squared and compared with 3136, and the height
        // difference must be at most 24 blocks.
        return dx * dx + dz * dz <= 3136.0
                && Math.abs(player.method_23318() - anchor.method_10264()) <= 24.0;
    }

    /**
     * Hands over everything the villager holds: it returns copies of its own parcel and inherited
     * cargo in that order, clears both, gives up any claim and ends the current route through
     * finish.
     */
    public static List<class_1799> takeCargo(class_1646 villager) {
        List<class_1799> result = new ArrayList<>();
        class_1799 own = parcel(villager), inherited = VillagerCargo.get(villager);
        if (!own.method_7960()) result.add(own.method_7972());
        if (!inherited.method_7960()) result.add(inherited.method_7972());
        // The repair claim is abandoned while the REPAIR key still exists; finish removes that key
        // later.
        if (EntityData.get(villager).method_67491(REPAIR, class_4844.field_25122).isPresent()) {
            RepairOrders repairs = repairLedger(villager);
            if (repairs != null) repairs.abandon(villager, EntityData.get(villager).method_67491(REPAIR, class_4844.field_25122).orElseThrow());
        }
        // Clearing the parcel before finish makes finish see an empty parcel, so finish also
        // abandons an automatic order claim and releases the repair claim.
        storeParcel(villager, class_1799.field_8037);
        VillagerCargo.clear(villager);
        finish(villager);
        return result;
    }

    /**
     * Same as takeCargo: the returned stacks are taken off the villager and the route is ended.
     */
    static List<class_1799> collectDrops(class_1646 villager) {
        return takeCargo(villager);
    }

    /**
     * Stops walking and clears travel counters but keeps parcel, phase, route and NEED, so the
     * same job resumes on a later step; unlike pause it writes no reason.
     */
    static void pauseForEmergency(class_1646 villager) {
        release(villager);
        resetTravel(villager);
    }

    /**
     * One work step. It bails out for rest, wrong dimension, unloaded station or paused routes,
     * then reconciles both order ledgers. Next it resolves the live route and checks that it still
     * matches what was recorded, and switches to RETURN or finishes when it does not. Finally it
     * dispatches by phase: return inherited cargo, transfer a parcel, pick up, or choose new work.
     */
    public static void tick(class_3218 level, class_1646 villager, VillageWorkManager work) {
        long now = level.method_75260();
        // Guards against a second step in the same game tick when tick is reached more than once;
        // STEPPED is also what onLivingTick reads to decide whether work ran recently.
        if (STEPPED.getOrDefault(villager, Long.MIN_VALUE) == now) return;
        STEPPED.put(villager, now);
        class_2487 data = EntityData.get(villager);
        // With no courier work in progress and another job's work pending (miner, science,
        // business, cook ingredient or beekeeper tool), the courier gives up its walk lease and
        // leaves the villager to that job.
        if (!hasPending(villager)
                && (MinerWork.hasPending(villager) || ScienceWork.hasPending(villager)
                || BusinessWork.hasPending(villager) || !CookWork.ingredient(villager).method_7960()
                || !BeekeeperWork.tool(villager).method_7960())) {
            release(villager); return;
        }
        // Rest pauses keep the parcel and route; the villager resumes where it left off once the
        // interruption ends and method_8530 is true again.
        if (interrupted(villager) || !level.method_8530()) { pause(villager, "rest"); return; }
        // A courier whose route belongs to another level waits here; status shows "dimension" with
        // the recovery message.
        if (data.method_10545(DIMENSION) && !data.method_68564(DIMENSION, "")
                .equals(level.method_27983().method_29177().toString())) {
            pause(villager, "dimension"); return;
        }
        // Both ledgers reconcile this villager before its claim status is read, so status and
        // route lookups below see current order state.
        SupplyOrders orders = SupplyOrders.get(level);
        orders.reconcile(villager);
        RepairOrders repairs = RepairOrders.get(level);
        repairs.reconcile(villager);
        // assigned is the brain's station only if it is in this level, loaded and is the courier
        // station block; remembered is the station stored with the route.
        class_2338 assigned = assignedStation(level, villager), remembered = data.method_10545(STATION)
                ? class_2338.method_10092(data.method_68080(STATION, 0)) : null;
        // Waits instead of judging the route while the remembered station is unloaded.
        if (remembered != null && !level.method_22340(remembered)) { pause(villager, "unloaded"); return; }
        CourierRoutes routes = CourierRoutes.get(level);
        String phase = data.method_68564(PHASE, "");
        class_1799 carried = parcel(villager); boolean sameStation = assigned != null
                && (remembered == null || remembered.equals(assigned));
        // Station changes are adopted only when empty-handed: finish drops the old route and the
        // new station is stored. With a parcel, sameStation stays false, so roleValid fails and
        // the parcel is sent back.
        if (carried.method_7960() && assigned != null && !sameStation) {
            finish(villager); data.method_10544(STATION, assigned.method_10063());
            remembered = assigned; sameStation = true; phase = "";
        }
        // roleValid needs the courier profession, the COURIERS_WORK setting and the same station
        // as the stored route.
        boolean roleValid = CourierProfession.isCourier(villager)
                && SmartVillagersConfig.COURIERS_WORK.get() && sameStation;
        // Route precedence: a repair token, then an automatic order token, then a manual ROUTE id,
        // which needs a remembered station. The result is null when none resolves.
        CourierRoutes.Route live = data.method_67491(REPAIR, class_4844.field_25122).isPresent()
                ? repairs.route(villager, data.method_67491(REPAIR, class_4844.field_25122).orElseThrow())
                : data.method_67491(AUTO, class_4844.field_25122).isPresent()
                ? orders.route(villager, data.method_67491(AUTO, class_4844.field_25122).orElseThrow())
                : data.method_67491(ROUTE, class_4844.field_25122).isPresent() && remembered != null
                ? routes.route(remembered, data.method_67491(ROUTE, class_4844.field_25122).orElseThrow()) : null;
        // The live route must still have the recorded source, destination and filter, and a
        // carried parcel must still match its item types unless the route lists none. Editing a
        // route mid-trip therefore makes the courier return or drop the job.
        boolean routeValid = live != null
                && live.source().method_10063() == data.method_68080(SOURCE, 0)
                && live.destination().method_10063() == data.method_68080(DESTINATION, 0)
                && sameFilter(live.filter(), VillagerCargo.readStack(villager, data, FILTER))
                && (live.itemTypes().isEmpty() || carried.method_7960() || live.matches(carried));
        // While not returning, an automatic order of UNKNOWN status pauses the courier, and any
        // status other than ACTIVE invalidates the route.
        if (data.method_67491(AUTO, class_4844.field_25122).isPresent() && !RETURN.equals(phase)) {
            SupplyDemand.Observation observation = orders.status(villager,
                    data.method_67491(AUTO, class_4844.field_25122).orElseThrow());
            if (observation == SupplyDemand.Observation.UNKNOWN) { pause(villager, "unloaded"); return; }
            routeValid &= observation == SupplyDemand.Observation.ACTIVE;
        }
        // Same status rule for a repair order.
        if (data.method_67491(REPAIR, class_4844.field_25122).isPresent() && !RETURN.equals(phase)) {
            SupplyDemand.Observation observation = repairs.status(villager,
                    data.method_67491(REPAIR, class_4844.field_25122).orElseThrow());
            if (observation == SupplyDemand.Observation.UNKNOWN) { pause(villager, "unloaded"); return; }
            routeValid &= observation == SupplyDemand.Observation.ACTIVE;
        }
        // A parcel on an invalid route or role goes back to its source. Only an automatic order is
        // cancelled here; a repair claim stays and is settled through the returning transfer.
        if (!carried.method_7960() && (!roleValid || !routeValid)) {
            if (data.method_67491(AUTO, class_4844.field_25122).isPresent()) {
                orders.cancel(villager, data.method_67491(AUTO, class_4844.field_25122).orElseThrow());
            }
            data.method_10582(PHASE, phase = RETURN);
        } else if (carried.method_7960() && !phase.isEmpty() && (!roleValid || !routeValid)) {
            finish(villager); phase = "";
        }
        // Paused station routes stop pickups and deliveries, but a return in progress continues.
        if (!RETURN.equals(phase) && assigned != null && routes.paused(assigned)) {
            pause(villager, "paused"); return;
        }
        // Without a valid role and with nothing to return there is no work; the reason is shown as
        // "station".
        if (!roleValid && carried.method_7960()) {
            pause(villager, "station"); return;
        }
        // Retry cooldown: NEXT is a game time written after failures and deliveries.
        if (now < data.method_68080(NEXT, 0)) { release(villager); return; }
        // Inherited cargo is put away only when the courier's own parcel and phase are idle.
        if (!hasPending(villager) && !VillagerCargo.get(villager).method_7960()) {
            returnInherited(level, villager, work); return;
        }
        // Phase dispatch order: returning first, then delivering (also when a parcel is held with
        // no phase), then pickup, and only then choosing new work.
        if (RETURN.equals(phase)) { transferParcel(level, villager, work, true); return; }
        if (DELIVER.equals(phase) || !carried.method_7960()) {
            transferParcel(level, villager, work, false); return;
        }
        if (PICKUP.equals(phase)) { pickup(level, villager, work, live); return; }
        if (assigned == null) { pause(villager, "station"); return; }
        // STATION and DIMENSION are recorded before choosing, so the next step treats this station
        // as remembered.
        data.method_10544(STATION, assigned.method_10063());
        data.method_10582(DIMENSION, level.method_27983().method_29177().toString());
        chooseRoute(level, villager, work, assigned, routes);
    }

    /**
     * Two empty filters match, and two non-empty filters match when class_1799.method_31577 says
     * so; an empty filter never matches a non-empty one.
     */
    private static boolean sameFilter(class_1799 first, class_1799 second) {
        return first.method_7960() && second.method_7960()
                || !first.method_7960() && !second.method_7960() && class_1799.method_31577(first, second);
    }

    /**
     * Returns null unless the brain's station memory is in this level, its chunk is loaded and the
     * block there is the courier station block.
     */
    private static class_2338 assignedStation(class_3218 level, class_1646 villager) {
        return villager.method_18868().method_18904(class_4140.field_18439)
                .filter(globalPos -> globalPos.comp_2207().equals(level.method_27983()))
                .map(class_4208::comp_2208)
                .filter(pos -> level.method_22340(pos)
                        && level.method_8320(pos).method_27852(CourierProfession.STATION.get()))
                .orElse(null);
    }

    /**
     * Tries the station's manual routes round-robin from INDEX, then repair orders, then automatic
     * orders. A route that cannot be started is deferred for 100 ticks. When all fail, the last
     * reason found is recorded and the villager waits 20 ticks.
     */
    private static void chooseRoute(class_3218 level, class_1646 villager, VillageWorkManager work,
                                    class_2338 station, CourierRoutes routeData) {
        List<CourierRoutes.Route> routes = routeData.routes(station);
        if (routes.isEmpty()) {
            if (chooseRepair(level, villager, work, station)) return;
            if (chooseAutomatic(level, villager, work, station)) return;
            pause(villager, SupplyOrders.get(level).enabled(station) ? "orders" : "routes");
            return;
        }
        class_2487 data = EntityData.get(villager);
        // floorMod keeps a stale INDEX in range after routes are removed. Example: 3 routes and
        // INDEX 2 check routes 2, 0, 1 in that order; success at 0 stores INDEX 1.
        int start = Math.floorMod(data.method_68083(INDEX, 0), routes.size());
        String need = "waiting";
        Probe probe = new Probe(level, villager);
        for (int n = 0; n < routes.size(); n += 1) {
            int at = (start + n) % routes.size();
            CourierRoutes.Route route = routes.get(at);
            // A route with no BLOCKED entry reads as 0 and is always tried; a deferred one is
            // skipped until its stored time.
            if (data.method_68568(BLOCKED).method_68080(route.id().toString(), 0) <= level.method_75260()) {
                class_1263 source = storage(level, route.source()), destination = storage(level, route.destination());
                if (source != null && destination != null) {
                    class_1799 stack = candidate(source, route, destination);
                    if (stack.method_7960()) {
                        // Calling candidate with a null destination ignores room, which tells an
                        // empty source ("items") apart from a full destination ("full").
                        defer(level, villager, route.id()); need = candidate(source, route, null).method_7960() ? "items" : "full";
                    } else {
                        // Both stands must be reachable now, even though the villager first walks
                        // only to the source, so it never starts a pickup it could not deliver.
                        Optional<class_2338> sourceStand = stand(level, villager, route.source(), work, probe),
                                destinationStand = stand(level, villager, route.destination(), work, probe);
                        if (sourceStand.isEmpty() || destinationStand.isEmpty()) {
                            defer(level, villager, route.id()); need = "path"; continue;
                        }
                        data.method_67494(ROUTE, class_4844.field_25122, route.id());
                        data.method_10544(SOURCE, route.source().method_10063());
                        data.method_10544(DESTINATION, route.destination().method_10063());
                        VillagerCargo.storeStack(villager, data, FILTER, route.filter());
                        // INDEX is set past the chosen route, so the next choice starts with the
                        // following one.
                        data.method_10569(INDEX, (at + 1) % routes.size());
                        data.method_10582(PHASE, PICKUP); data.method_10582(TASK, PICKUP);
                        reason(villager, "pickup"); resetTravel(villager);
                        walk(level, villager, sourceStand.get(), probe);
                        return;
                    }
                } else { defer(level, villager, route.id()); need = "unloaded"; }
            }
        }
        // Orders still get a chance when every manual route fails. need stays "waiting" when every
        // route was still blocked.
        if (chooseRepair(level, villager, work, station)) return;
        if (chooseAutomatic(level, villager, work, station)) return;
        reason(villager, need); data.method_10544(NEXT, level.method_75260() + 20L);
        release(villager);
    }

    /**
     * Claims the first repair offer whose source and destination stands are both reachable. A null
     * claim means the offer could not be taken, and the next offer is tried.
     */
    private static boolean chooseRepair(class_3218 level, class_1646 villager,
                                        VillageWorkManager work, class_2338 station) {
        RepairOrders repairs = RepairOrders.get(level);
        Probe probe = new Probe(level, villager);
        for (RepairOrders.Offer offer : repairs.offers(station)) {
            Optional<class_2338> from = stand(level, villager, offer.source(), work, probe);
            Optional<class_2338> to = stand(level, villager, offer.destination(), work, probe);
            if (from.isEmpty() || to.isEmpty()) continue;
            RepairOrders.Dispatch dispatch = repairs.claim(villager, station, offer);
            if (dispatch == null) continue;
            CourierRoutes.Route route = dispatch.route();
            class_2487 data = EntityData.get(villager);
            // The token, home and forge are stored with the route so later steps resolve the route
            // through repairs.route and finish can release the claim.
            data.method_67494(REPAIR, class_4844.field_25122, dispatch.token());
            data.method_10556(REPAIR_HOME, dispatch.home());
            data.method_10544(REPAIR_FORGE, dispatch.forge().method_10063());
            data.method_67494(ROUTE, class_4844.field_25122, route.id());
            data.method_10544(SOURCE, route.source().method_10063());
            data.method_10544(DESTINATION, route.destination().method_10063());
            VillagerCargo.storeStack(villager, data, FILTER, route.filter());
            data.method_10582(PHASE, PICKUP); data.method_10582(TASK, PICKUP);
            reason(villager, "pickup"); resetTravel(villager);
            walk(level, villager, from.get(), probe);
            return true;
        }
        return false;
    }

    /**
     * Same as chooseRepair, but for automatic supply offers, and only when supplies are enabled at
     * this station.
     */
    private static boolean chooseAutomatic(class_3218 level, class_1646 villager,
                                           VillageWorkManager work, class_2338 station) {
        SupplyOrders orders = SupplyOrders.get(level);
        if (!orders.enabled(station)) return false;
        Probe probe = new Probe(level, villager);
        for (SupplyOrders.Offer offer : orders.offers(station)) {
            Optional<class_2338> from = stand(level, villager, offer.source(), work, probe),
                    to = stand(level, villager, offer.destination(), work, probe);
            if (from.isEmpty() || to.isEmpty()) continue;
            SupplyOrders.Dispatch dispatch = orders.claim(villager, station, offer);
            if (dispatch == null) continue;
            CourierRoutes.Route route = dispatch.route();
            class_2487 data = EntityData.get(villager);
            // The token and the order's consumer, key and amount are stored, so later steps can
            // check the order's status and finish can abandon it.
            data.method_67494(AUTO, class_4844.field_25122, dispatch.token());
            data.method_10582(AUTO_CONSUMER, dispatch.consumer());
            data.method_10582(AUTO_KEY, dispatch.key());
            data.method_10569(AUTO_AMOUNT, dispatch.amount());
            data.method_67494(ROUTE, class_4844.field_25122, route.id());
            data.method_10544(SOURCE, route.source().method_10063());
            data.method_10544(DESTINATION, route.destination().method_10063());
            VillagerCargo.storeStack(villager, data, FILTER, route.filter());
            data.method_10582(PHASE, PICKUP); data.method_10582(TASK, PICKUP);
            reason(villager, "pickup"); resetTravel(villager);
            walk(level, villager, from.get(), probe);
            return true;
        }
        return false;
    }

    /**
     * Step of the PICKUP phase. It recomputes the candidate stack each step, sizes the parcel,
     * walks to the source when out of reach, then removes items from the source and switches to
     * DELIVER. Each failure goes through failEmpty, which ends the job and retries after 10 ticks.
     */
    private static void pickup(class_3218 level, class_1646 villager, VillageWorkManager work,
                               CourierRoutes.Route route) {
        class_2487 data = EntityData.get(villager);
        class_2338 sourcePos = class_2338.method_10092(data.method_68080(SOURCE, 0)),
                destinationPos = class_2338.method_10092(data.method_68080(DESTINATION, 0));
        class_1263 source = storage(level, sourcePos), destination = storage(level, destinationPos);
        // A missing source or destination store is reported as "items".
        if (source == null || destination == null) { failEmpty(level, villager, "items"); return; }
        class_1799 stack = candidate(source, route, destination);
        if (stack.method_7960()) {
            failEmpty(level, villager, candidate(source, route, null).method_7960() ? "items" : "full");
            return;
        }
        // Amount is the smallest of the candidate's count, MAX_CARGO, the stack's own limit and
        // free room at the destination. Example: 40 items, MAX_CARGO 32, limit 64, room 20 gives
        // 20.
        int amount = Math.min(Math.min(stack.method_7947(), SmartVillagersConfig.MAX_CARGO.get()),
                Math.min(stack.method_7914(), capacity(destination, stack)));
        if (data.method_67491(AUTO, class_4844.field_25122).isPresent()) {
            SupplyOrders orders = SupplyOrders.get(level);
            UUID token = data.method_67491(AUTO, class_4844.field_25122).orElseThrow();
            if (orders.status(villager, token) == SupplyDemand.Observation.UNKNOWN) {
                pause(villager, "unloaded"); return;
            }
            // An automatic order can lower the amount further through its pickup limit; a limit of
            // 0 ends the job.
            amount = Math.min(amount, orders.pickupLimit(villager, token));
            if (amount <= 0) { failEmpty(level, villager, "items"); return; }
        }
        if (data.method_67491(REPAIR, class_4844.field_25122).isPresent()) {
            RepairOrders repairs = RepairOrders.get(level);
            UUID token = data.method_67491(REPAIR, class_4844.field_25122).orElseThrow();
            if (repairs.status(villager, token) == SupplyDemand.Observation.UNKNOWN) {
                pause(villager, "unloaded"); return;
            }
            // A repair order caps the amount the same way.
            amount = Math.min(amount, repairs.pickupLimit(villager, token));
            if (amount <= 0) { failEmpty(level, villager, "items"); return; }
        }
        Probe probe = new Probe(level, villager);
        // The destination stand is checked before any item is taken, so a parcel is never picked
        // up without a reachable place to deliver it.
        Optional<class_2338> destStand = stand(
                level, villager, destinationPos, work, probe);
        if (destStand.isEmpty()) { failEmpty(level, villager, "path"); return; }
        // Out of reach: the villager keeps walking and the step returns. No path, or a walk that
        // stalls, ends the job with "path".
        if (!interactable(level, villager, sourcePos, work)) {
            if (!approach(level, villager, sourcePos, work, probe)) failEmpty(level, villager, "path");
            else if (stalled(villager)) failEmpty(level, villager, "path");
            return;
        }
        // Takes from every slot that matches the candidate, not only the first. Example: amount 20
        // with matching slots of 12 and 15 takes 12, then 8, leaving 7.
        class_1799 moved = stack.method_46651(amount); int remaining = amount;
        for (int slot = 0; slot < source.method_5439() && remaining > 0; slot += 1) {
            class_1799 item = source.method_5438(slot);
            if (class_1799.method_31577(stack, item)) {
                int taken = Math.min(remaining, item.method_7947());
                item.method_7934(taken); remaining -= taken;
                if (item.method_7960()) source.method_5447(slot, class_1799.field_8037);
            }
        }
        // The parcel holds only what was actually removed, and the source is notified through
        // method_5431.
        moved.method_7939(amount - remaining); source.method_5431();
        if (moved.method_7960()) { failEmpty(level, villager, "items"); return; }
        storeParcel(villager, moved);
        // Each ledger is told the real count picked up, which can be below the planned amount.
        if (data.method_67491(AUTO, class_4844.field_25122).isPresent()) {
            SupplyOrders.get(level).picked(villager, data.method_67491(AUTO, class_4844.field_25122).orElseThrow(),
                    moved.method_7947());
        }
        if (data.method_67491(REPAIR, class_4844.field_25122).isPresent()) {
            RepairOrders.get(level).picked(villager, data.method_67491(REPAIR, class_4844.field_25122).orElseThrow(),
                    moved.method_7947());
        }
        // The destination stand found before the transfer becomes the next walk goal.
        data.method_10582(PHASE, DELIVER); data.method_10582(TASK, DELIVER);
        reason(villager, "delivery"); resetTravel(villager);
        walk(level, villager, destStand.get(), probe);
    }

    /**
     * Step of the DELIVER phase, or of RETURN when returning is true, which targets the source
     * instead of the destination. It limits the amount for orders, waits when the target lacks
     * room and walks into reach. It then inserts, keeps any remainder as the parcel and finishes
     * once the parcel is empty.
     */
    private static void transferParcel(class_3218 level, class_1646 villager, VillageWorkManager work,
                                       boolean returning) {
        class_2487 data = EntityData.get(villager); class_1799 parcel = parcel(villager);
        if (parcel.method_7960()) { finish(villager); return; }
        int deliveryAmount = parcel.method_7947();
        // Delivering for an automatic order: the order's delivery limit caps the amount. An
        // inactive order or a limit of 0 cancels it and turns the trip into a return.
        if (!returning && data.method_67491(AUTO, class_4844.field_25122).isPresent()) {
            SupplyOrders orders = SupplyOrders.get(level);
            UUID token = data.method_67491(AUTO, class_4844.field_25122).orElseThrow();
            SupplyDemand.Observation observation = orders.status(villager, token);
            if (observation == SupplyDemand.Observation.UNKNOWN) {
                pause(villager, "unloaded"); return;
            }
            deliveryAmount = observation == SupplyDemand.Observation.ACTIVE
                    ? orders.deliveryLimit(villager, token) : 0;
            if (deliveryAmount <= 0) {
                orders.cancel(villager, token);
                data.method_10582(PHASE, RETURN); data.method_10582(TASK, RETURN);
                release(villager); reason(villager, "returning"); return;
            }
        }
        // Same for a repair order, except the claim is not cancelled here.
        if (!returning && data.method_67491(REPAIR, class_4844.field_25122).isPresent()) {
            RepairOrders repairs = RepairOrders.get(level);
            UUID token = data.method_67491(REPAIR, class_4844.field_25122).orElseThrow();
            SupplyDemand.Observation observation = repairs.status(villager, token);
            if (observation == SupplyDemand.Observation.UNKNOWN) { pause(villager, "unloaded"); return; }
            deliveryAmount = observation == SupplyDemand.Observation.ACTIVE
                    ? repairs.deliveryLimit(villager, token) : 0;
            if (deliveryAmount <= 0) {
                data.method_10582(PHASE, RETURN); data.method_10582(TASK, RETURN);
                release(villager); reason(villager, "returning"); return;
            }
        }
        // Without the target key the villager cannot tell where to go and waits as "recover".
        if (!data.method_10545(returning ? SOURCE : DESTINATION)) { pause(villager, "recover"); return; }
        class_2338 target = class_2338.method_10092(data.method_68080(returning ? SOURCE : DESTINATION, 0));
        class_1263 storage = storage(level, target);
        // Whole-amount check: the target must hold all of deliveryAmount before anything moves,
        // otherwise the villager keeps the parcel and retries in 40 ticks.
        if (storage == null || capacity(storage, parcel) < deliveryAmount) {
            release(villager); resetTravel(villager); reason(villager, returning ? "recover" : "full");
            data.method_10544(NEXT, level.method_75260() + 40L); return;
        }
        // Out of reach: keep walking. When delivery cannot reach the target, the trip turns into a
        // return, a manual route is deferred and an automatic order is cancelled. A failed return
        // just waits 40 ticks.
        if (!interactable(level, villager, target, work)) {
            if (!approach(level, villager, target, work, new Probe(level, villager))
                    || stalled(villager)) {
                release(villager); resetTravel(villager);
                if (!returning) {
                    data.method_10582(PHASE, RETURN); data.method_10582(TASK, RETURN);
                    blockCurrent(level, villager);
                    if (data.method_67491(AUTO, class_4844.field_25122).isPresent()) {
                        SupplyOrders.get(level).cancel(villager,
                                data.method_67491(AUTO, class_4844.field_25122).orElseThrow());
                    }
                }
                reason(villager, returning ? "recover" : "path");
                data.method_10544(NEXT, level.method_75260() + 40L);
            }
            return;
        }
        // insertInto shrinks transfer by what fit. Example: parcel 20, deliveryAmount 12 and 2
        // left over give inserted 10 and a remainder of 10.
        class_1799 transfer = parcel.method_46651(deliveryAmount); work.insertInto(storage, transfer);
        int inserted = deliveryAmount - transfer.method_7947();
        class_1799 remainder = parcel.method_7972(); remainder.method_7934(inserted);
        storeParcel(villager, remainder);
        if (data.method_67491(REPAIR, class_4844.field_25122).isPresent()) {
            RepairOrders.get(level).inserted(villager,
                    data.method_67491(REPAIR, class_4844.field_25122).orElseThrow(), inserted, returning);
        }
        if (data.method_67491(AUTO, class_4844.field_25122).isPresent()) {
            SupplyOrders orders = SupplyOrders.get(level);
            UUID token = data.method_67491(AUTO, class_4844.field_25122).orElseThrow();
            orders.inserted(villager, token, inserted);
            // A delivery that was capped below the parcel's size leaves a surplus the order does
            // not want, so the order is cancelled and the rest goes back to the source.
            if (!returning && !remainder.method_7960() && deliveryAmount < parcel.method_7947()) {
                orders.cancel(villager, token);
                data.method_10582(PHASE, RETURN); data.method_10582(TASK, RETURN);
                release(villager); reason(villager, "returning"); return;
            }
        }
        // Only an emptied parcel ends the job; otherwise the same phase continues on the next
        // step.
        if (remainder.method_7960()) {
            finish(villager); reason(villager, returning ? "returned" : "delivered");
            data.method_10544(NEXT, level.method_75260() + 20L);
        }
    }

    /**
     * Picks the first source slot, in slot order, whose stack the route accepts and that has room
     * at the destination. A null destination skips the room test. Returns class_1799.field_8037
     * when no slot qualifies.
     */
    private static class_1799 candidate(class_1263 source, CourierRoutes.Route route, class_1263 destination) {
        for (int slot = 0; slot < source.method_5439(); slot += 1) {
            class_1799 stack = source.method_5438(slot);
            if (route.matches(stack) && (destination == null || capacity(destination, stack) > 0)) {
                return stack.method_7972();
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Puts inherited cargo away in nearby storage: it scans STORAGE_RADIUS horizontally and 5
     * blocks up and down, and keeps loaded stores with room for the whole stack. It inserts into
     * the nearest one in reach, otherwise walks to the nearest one it can approach; if none works
     * it pauses with "recover".
     */
    private static void returnInherited(class_3218 level, class_1646 villager, VillageWorkManager work) {
        class_1799 inherited = VillagerCargo.get(villager); List<class_2338> stores = new ArrayList<>();
        class_2338 center = villager.method_24515(); int radius = SmartVillagersConfig.STORAGE_RADIUS.get();
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -5, -radius),
                center.method_10069(radius, 5, radius))) {
            if (!level.method_22340(pos)) continue;
            class_1263 container = storage(level, pos);
            if (container != null && capacity(container, inherited) >= inherited.method_7947()) stores.add(pos.method_10062());
        }
        stores.sort(Comparator.comparingDouble(center::method_10262)); Probe probe = new Probe(level, villager);
        for (class_2338 pos : stores) {
            if (interactable(level, villager, pos, work)) {
                // Whatever did not fit stays as the villager's inherited cargo.
                class_1799 remaining = inherited.method_7972(); work.insertInto(storage(level, pos), remaining);
                VillagerCargo.set(villager, remaining); finish(villager); return;
            }
            if (approach(level, villager, pos, work, probe)) {
                EntityData.get(villager).method_10582(TASK, RETURN); return;
            }
        }
        pause(villager, "recover");
    }

    /**
     * Free room for stack across the slots that accept it. An empty slot counts the smaller of the
     * store limit and the stack limit; a slot with an equal item counts that limit minus its
     * count. Example: limits 64 and 16, one empty slot and one slot holding 10 give 16 + 6 = 22.
     */
    static int capacity(class_1263 store, class_1799 stack) {
        int result = 0;
        for (int slot = 0; slot < store.method_5439(); slot += 1) {
            if (!store.method_5437(slot, stack)) continue;
            class_1799 existing = store.method_5438(slot);
            int limit = Math.min(store.method_5444(), stack.method_7914());
            if (existing.method_7960()) result += limit;
            else if (class_1799.method_31577(existing, stack)) {
                result += Math.max(0, limit - existing.method_7947());
            }
        }
        return result;
    }

    /**
     * Returns null for a null, unloaded or non-canonical position. A class_2281 block goes through
     * class_2281.method_17458; otherwise only a class_2246.field_16328 block whose block entity is
     * a class_1263 counts.
     */
    static class_1263 storage(class_3218 level, class_2338 pos) {
        if (pos == null || !level.method_22340(pos) || CourierRoutes.canonicalStore(level, pos) == null) {
            return null;
        }
        class_2680 state = level.method_8320(pos);
        if (state.method_26204() instanceof class_2281 chest) {
            return class_2281.method_17458(chest, state, level, pos, false);
        }
        return state.method_27852(class_2246.field_16328)
                && level.method_8321(pos) instanceof class_1263 c ? c : null;
    }

    /**
     * A stand needs feet and head blocks that are loaded and pass the border check, have empty
     * collision shapes and no fluid, and are not one of five excluded feet blocks. The floor must
     * have a sturdy top face and be none of three excluded blocks.
     */
    private static boolean safeStand(class_3218 level, class_2338 pos) {
        if (!level.method_22340(pos) || !level.method_22340(pos.method_10084())
                || !level.method_8621().method_11952(pos)) return false;
        class_2680 feet = level.method_8320(pos), head = level.method_8320(pos.method_10084()),
                floor = level.method_8320(pos.method_10074());
        return feet.method_26220(level, pos).method_1110() && feet.method_26227().method_15769()
                && head.method_26220(level, pos.method_10084()).method_1110() && head.method_26227().method_15769()
                && !feet.method_27852(class_2246.field_10036) && !feet.method_27852(class_2246.field_22089)
                && !feet.method_27852(class_2246.field_16999) && !feet.method_27852(class_2246.field_10606)
                && !feet.method_27852(class_2246.field_27879)
                && floor.method_26206(level, pos.method_10074(), class_2350.field_11036)
                && !floor.method_27852(class_2246.field_10092) && !floor.method_27852(class_2246.field_17350)
                && !floor.method_27852(class_2246.field_23860);
    }

    /**
     * The villager is in reach when it stands on a safe spot, passes method_24828, is within REACH
     * of the target centre and has a clear line of sight from its own block.
     */
    private static boolean interactable(class_3218 level, class_1646 villager,
                                        class_2338 target, VillageWorkManager work) {
        return safeStand(level, villager.method_24515()) && villager.method_24828()
                && villager.method_5707(class_243.method_24953(target)) <= REACH * REACH
                && work.hasClearLineOfSight(level, villager, villager.method_24515(), target);
    }

    /**
     * Searches the 5x4x5 box around the target (y from -2 to +1), skipping the target itself, for
     * safe stands within REACH that have a clear line of sight. Stands are sorted by distance to
     * the villager, and the first one the villager is already within 0.8 blocks of (0.64 squared),
     * or can reach by a probe path, is returned.
     */
    private static Optional<class_2338> stand(class_3218 level, class_1646 villager,
                                              class_2338 target, VillageWorkManager work, Probe probe) {
        if (!level.method_22340(target)) return Optional.empty();
        List<class_2338> choices = new ArrayList<>();
        for (class_2338 p : class_2338.method_10097(target.method_10069(-2, -2, -2), target.method_10069(2, 1, 2))) {
            if (!p.equals(target) && safeStand(level, p)
                    && class_243.method_24955(p).method_1025(class_243.method_24953(target)) <= REACH * REACH
                    && work.hasClearLineOfSight(level, villager, p, target)) choices.add(p.method_10062());
        }
        choices.sort(Comparator.comparingDouble(choice -> villager.method_5707(class_243.method_24955(choice))));
        for (class_2338 p : choices) {
            if (villager.method_5707(class_243.method_24955(p)) < 0.64 || probe.path(p) != null) return Optional.of(p);
        }
        return Optional.empty();
    }

    /**
     * True only when a stand exists and walk could start or keep a lease to it.
     */
    private static boolean approach(class_3218 level, class_1646 villager, class_2338 target,
                                    VillageWorkManager work, Probe probe) {
        Optional<class_2338> p = stand(level, villager, target, work, probe);
        return p.isPresent() && walk(level, villager, p.get(), probe);
    }

    // Path probe using the villager's own door settings, restricted to loaded chunks.
    private static final class Probe extends class_1409 {
        /**
         * Keeps the level and villager, because path needs both for each query.
         */
        private final class_3218 server;
        private final class_1646 villager;
        private final class_14 walker = new class_14();
        private final class_13 finder = new class_13(walker, 32_768);

        /**
         * Copies two node settings from the villager's own navigation into this probe's evaluator
         * and into walker, so probe paths follow the same rules as the villager's real movement.
         */
        Probe(class_3218 level, class_1646 worker) {
            super(worker, level); server = level; villager = worker; method_6354(false);
            method_6342().method_20(worker.method_5942().method_6342().method_24());
            method_6342().method_15(worker.method_5942().method_6342().method_23());
            walker.method_20(worker.method_5942().method_6342().method_24());
            walker.method_15(worker.method_5942().method_6342().method_23());
        }

        /**
         * Search range is the distance to the goal rounded up plus 8, at least 16. It is refused
         * when it passes max(64, COURIER_ROUTE_RADIUS * 2 + 32). Example: radius 16 gives a limit
         * of 64, so a goal 50.2 blocks away (range 59) is searched and one 60 away (range 68) is
         * not.
         */
        class_11 path(class_2338 pos) {
            int range = Math.max(16, (int) Math.ceil(
                    villager.method_73189().method_1022(class_243.method_24955(pos))) + 8);
            if (range > Math.max(64, SmartVillagersConfig.COURIER_ROUTE_RADIUS.get() * 2 + 32)
                    || !server.method_22340(pos)
                    || !server.method_22340(villager.method_24515())) return null;
            // Only a path that passes method_21655 and ends exactly at the goal is accepted; a
            // partial path returns null.
            class_11 path = finder.method_52(new LoadedRegion(server, villager.method_24515()),
                    villager, Set.of(pos), range, 0, 1.0F);
            return path != null && path.method_21655() && path.method_48().equals(pos)
                    ? path : null;
        }
    }

    // Region view that treats unloaded or out-of-border positions as impassable.
    private static final class LoadedRegion extends class_1950 {
        private final class_3218 server;

        LoadedRegion(class_3218 level, class_2338 origin) {
            super(level, origin, origin); server = level;
        }

        /**
         * Unloaded or out-of-border positions read as the fixed state class_2246.field_9987, which
         * keeps the path search inside loaded ground.
         */
        @Override public class_2680 method_8320(class_2338 pos) {
            return server.method_22340(pos) && server.method_8621().method_11952(pos)
                    ? server.method_8320(pos) : class_2246.field_9987.method_9564();
        }

        /**
         * Unloaded positions read as the fluid state from class_3612.field_15906.
         */
        @Override public class_3610 method_8316(class_2338 pos) {
            return server.method_22340(pos) ? server.method_8316(pos)
                    : class_3612.field_15906.method_15785();
        }

        /**
         * No block entity is reported for unloaded positions.
         */
        @Override public class_2586 method_8321(class_2338 pos) {
            return server.method_22340(pos) ? server.method_8321(pos) : null;
        }

        /**
         * Chunk lookups go straight to the level's chunk manager; the block and fluid overrides
         * above handle unloaded positions.
         */
        @Override public class_1922 method_22338(int x, int z) {
            return server.method_14178().method_21730(x, z);
        }
    }

    /**
     * One courier walk: goal is the stand; actual is the probed path; marker is a one-node path at
     * the goal, used in the brain's path memory when actual is not being followed; walk is the
     * walk target at work speed 0.8. direct is set by maintain when the villager is close enough
     * to steer straight to the goal.
     */
    private static final class Lease {
        final class_2338 goal; final class_11 marker; final class_4142 walk; class_11 actual; boolean direct;
        Lease(class_2338 goal, class_11 actual) {
            this.goal = goal; this.actual = actual;
            marker = new class_11(List.of(new class_9(goal.method_10263(), goal.method_10264(),
                    goal.method_10260())), goal, true);
            walk = new class_4142(goal, VillageWorkManager.workSpeed(0.8F), 0);
        }
    }

    /**
     * Reuses the current lease for the same goal unless its path passes method_46 while the
     * villager is still over 1.5 blocks away. Otherwise it probes a new path. Returns false when
     * there is no path, leaving any current lease untouched.
     */
    private static boolean walk(class_3218 level, class_1646 villager, class_2338 goal, Probe probe) {
        Lease previous = LEASES.get(villager);
        if (previous != null && previous.goal.equals(goal)
                && (!previous.actual.method_46() || villager.method_5707(class_243.method_24955(goal)) < 1.5 * 1.5)) {
            maintain(level, villager, previous); return true;
        }
        class_11 path = probe.path(goal);
        if (path == null) return false;
        // The old lease is released first, so its walk target, path memory and navigation do not
        // linger under the new lease.
        release(villager); stopWalkSink(level, villager);
        Lease lease = new Lease(goal, path); LEASES.put(villager, lease);
        villager.method_5942().method_6340(); villager.method_5942().method_6334(path, VillageWorkManager.workSpeed(0.8D));
        maintain(level, villager, lease); return true;
    }

    /**
     * Calls method_18925 at the current game time on every brain behavior that is a class_4112.
     */
    private static void stopWalkSink(class_3218 level, class_1646 villager) {
        for (class_7893<? super class_1646> behavior : villager.method_18868().method_27074()) {
            if (behavior instanceof class_4112 sink) sink.method_18925(level, villager, level.method_75260());
        }
    }

    /**
     * Run every tick while a lease exists. It re-applies the walk target, steers directly to the
     * goal when within 1.5 blocks and 1.05 blocks of height, and otherwise restarts the lease path
     * if navigation dropped it. The brain's path memory then shows actual while navigation follows
     * it, else marker.
     */
    private static void maintain(class_3218 level, class_1646 villager, Lease lease) {
        stopWalkSink(level, villager);
        villager.method_18868().method_18878(class_4140.field_18445, lease.walk);
        class_243 goal = class_243.method_24955(lease.goal);
        lease.direct = villager.method_5707(goal) < 1.5 * 1.5
                && Math.abs(villager.method_23318() - goal.field_1351) <= 1.05;
        if (lease.direct) {
            if (villager.method_5942().method_6345() == lease.actual) villager.method_5942().method_6340();
            villager.method_5962().method_6239(goal.field_1352, goal.field_1351, goal.field_1350,
                    VillageWorkManager.workSpeed(0.8D));
        } else if (villager.method_5942().method_6345() != lease.actual && !lease.actual.method_46()) {
            villager.method_5942().method_6334(lease.actual, VillageWorkManager.workSpeed(0.8D));
        }
        villager.method_18868().method_18878(class_4140.field_18449,
                villager.method_5942().method_6345() == lease.actual
                        && !villager.method_5942().method_6357() ? lease.actual : lease.marker);
    }

    /**
     * Clears only state that still belongs to the lease, leaving targets set by other behaviors
     * alone. The villager is stopped in place when navigation was still on the lease path, or when
     * its direct move target still equals the goal within 0.001.
     */
    private static void release(class_1646 villager) {
        Lease lease = LEASES.remove(villager);
        if (lease == null) return;
        boolean ours = villager.method_18868().method_18904(class_4140.field_18445).orElse(null) == lease.walk;
        if (ours) villager.method_18868().method_18875(class_4140.field_18445);
        Object brainPath = villager.method_18868().method_18904(class_4140.field_18449).orElse(null);
        if (brainPath == lease.marker || brainPath == lease.actual) {
            villager.method_18868().method_18875(class_4140.field_18449);
        }
        if (villager.method_5942().method_6345() == lease.actual) {
            villager.method_5942().method_6340();
            if (ours) villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(),
                    villager.method_23321(), 0.0D);
        } else if (ours && lease.direct && villager.method_5962().method_6241()) {
            class_243 goal = class_243.method_24955(lease.goal);
            if (Math.abs(villager.method_5962().method_6236() - goal.field_1352) < 1.0E-3
                    && Math.abs(villager.method_5962().method_6235() - goal.field_1351) < 1.0E-3
                    && Math.abs(villager.method_5962().method_6237() - goal.field_1350) < 1.0E-3) {
                villager.method_5962().method_6239(villager.method_23317(), villager.method_23318(),
                        villager.method_23321(), 0.0D);
            }
        }
    }

    /**
     * True for fire escape, the state checks on the villager itself, or when any of the four brain
     * activities is active; tick then pauses as "rest".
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
     * Runs after each entity tick at the lowest priority to keep a courier's lease alive between
     * work steps. It counts as active near a player, or within 20 ticks of the last work step. The
     * very negative default keeps a villager never stepped from counting as recent, without the
     * overflow Long.MIN_VALUE would cause in the subtraction.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof class_1646 villager)
                || !(villager.method_73183() instanceof class_3218 level) || !handles(villager)) return;
        boolean active = level.method_18456().stream().anyMatch(player -> activeNear(villager, player))
                || level.method_75260() - STEPPED
                .getOrDefault(villager, -4611686018427387904L) <= 20;
        if (!active || interrupted(villager) || !level.method_8530()) {
            pause(villager, "rest");
            return;
        }
        // Outside a return, a villager that is not a courier, has courier work disabled, or whose
        // station is paused loses its lease but keeps its route data.
        class_2338 assigned = assignedStation(level, villager);
        if (!RETURN.equals(EntityData.get(villager).method_68564(PHASE, ""))
                && (!CourierProfession.isCourier(villager) || !SmartVillagersConfig.COURIERS_WORK.get()
                || assigned != null && CourierRoutes.get(level).paused(assigned))) {
            release(villager); return;
        }
        Lease lease = LEASES.get(villager); if (lease != null) maintain(level, villager, lease);
    }

    // Counts the game ticks of travel since the last call (courier work is stepped every tick near a
    // player, else once per pass) and the ticks without getting closer to the goal; true once either
    // limit is exceeded.
    private static boolean stalled(class_1646 villager) {
        class_2487 data = EntityData.get(villager); Lease lease = LEASES.get(villager);
        if (lease == null) return true; double distance = villager.method_5707(class_243.method_24955(lease.goal));
        long now = villager.method_73183().method_75260();
        // Counts the ticks since the last call, at least 1; a missing COUNTED reads as now - 1.
        // Example: a last count 20 ticks ago adds 20.
        int passed = (int) Math.max(1L, now - data.method_68080(COUNTED, now - 1L)); data.method_10544(COUNTED, now);
        data.method_10569(TRAVEL, data.method_68083(TRAVEL, 0) + passed);
        // Progress resets the stuck count only when the squared distance beats the best by more
        // than 0.1.
        if (!data.method_10545(BEST) || distance + 0.1 < data.method_68563(BEST, 0.0D)) {
            data.method_10549(BEST, distance); data.method_10569(STUCK, 0);
        } else data.method_10569(STUCK, data.method_68083(STUCK, 0) + passed);
        // 200 ticks without progress or 2400 ticks of total travel count as stalled.
        return data.method_68083(STUCK, 0) > 200 || data.method_68083(TRAVEL, 0) > 2400;
    }

    /**
     * Clears the travel counters so stalled starts fresh for the next leg.
     */
    private static void resetTravel(class_1646 villager) {
        class_2487 data = EntityData.get(villager);
        data.method_10551(BEST); data.method_10551(TRAVEL); data.method_10551(STUCK); data.method_10551(COUNTED);
    }

    /**
     * Stops walking and records a reason but keeps parcel, route and phase, so tick can resume the
     * same job.
     */
    private static void pause(class_1646 villager, String need) {
        release(villager); resetTravel(villager); reason(villager, need);
    }

    private static void reason(class_1646 villager, String need) {
        EntityData.get(villager).method_10582(NEED, need);
    }

    /**
     * Skips the route for 100 ticks; the whole BLOCKED compound is written back under its key.
     */
    private static void defer(class_3218 level, class_1646 villager, UUID id) {
        class_2487 data = EntityData.get(villager), blocked = data.method_68568(BLOCKED);
        blocked.method_10544(id.toString(), level.method_75260() + 100L);
        data.method_10566(BLOCKED, blocked);
    }

    /**
     * Only manual routes are deferred; a job that holds an automatic or repair token blocks
     * nothing.
     */
    private static void blockCurrent(class_3218 level, class_1646 villager) {
        if (!EntityData.get(villager).method_67491(AUTO, class_4844.field_25122).isPresent()
                && !EntityData.get(villager).method_67491(REPAIR, class_4844.field_25122).isPresent()
                && EntityData.get(villager).method_67491(ROUTE, class_4844.field_25122).isPresent()) {
            defer(level, villager, EntityData.get(villager).method_67491(ROUTE, class_4844.field_25122).orElseThrow());
        }
    }

    /**
     * finish removes NEXT, so the 10-tick retry must be written after it.
     */
    private static void failEmpty(class_3218 level, class_1646 villager, String reason) {
        blockCurrent(level, villager); finish(villager); reason(villager, reason);
        EntityData.get(villager).method_10544(NEXT, level.method_75260() + 10L);
    }

    /**
     * Ends the current job. Claims are handed back to the ledgers only when the parcel is empty. A
     * courier-owned TASK and every route and claim key are removed, while PARCEL, STATION,
     * DIMENSION, NEED, BLOCKED and INDEX stay.
     */
    private static void finish(class_1646 villager) {
        release(villager); resetTravel(villager); class_2487 data = EntityData.get(villager);
        if (data.method_67491(AUTO, class_4844.field_25122).isPresent() && parcel(villager).method_7960()) {
            SupplyOrders orders = orderLedger(villager);
            if (orders != null) orders.abandon(villager, data.method_67491(AUTO, class_4844.field_25122).orElseThrow());
        }
        if (parcel(villager).method_7960()
                && data.method_67491(REPAIR, class_4844.field_25122).isPresent()) {
            RepairOrders repairs = repairLedger(villager);
            if (repairs != null) repairs.release(villager,
                    data.method_67491(REPAIR, class_4844.field_25122).orElseThrow());
        }
        if (data.method_68564(TASK, "").startsWith("courier_route_")) data.method_10551(TASK);
        for (String key : List.of(ROUTE, SOURCE, DESTINATION, FILTER, PHASE, NEXT, AUTO, AUTO_CONSUMER,
                AUTO_KEY, AUTO_AMOUNT, REPAIR, REPAIR_HOME, REPAIR_FORGE)) data.method_10551(key);
    }

    /**
     * Looks up the ledger of the level recorded in DIMENSION rather than the villager's current
     * level, since that is where the claim was made. Returns null without a server or a matching
     * level.
     */
    private static SupplyOrders orderLedger(class_1646 villager) {
        if (villager.method_73183().method_8503() == null) return null;
        String origin = EntityData.get(villager).method_68564(DIMENSION, "");
        for (class_3218 candidate : villager.method_73183().method_8503().method_3738()) {
            if (candidate.method_27983().method_29177().toString().equals(origin)) {
                return SupplyOrders.get(candidate);
            }
        }
        return null;
    }

    /**
     * Same lookup as orderLedger, returning the repair ledger.
     */
    private static RepairOrders repairLedger(class_1646 villager) {
        if (villager.method_73183().method_8503() == null) return null;
        String origin = EntityData.get(villager).method_68564(DIMENSION, "");
        for (class_3218 candidate : villager.method_73183().method_8503().method_3738()) {
            if (candidate.method_27983().method_29177().toString().equals(origin)) {
                return RepairOrders.get(candidate);
            }
        }
        return null;
    }

    /**
     * Defaults to the Russian text.
     */
    public static String status(class_1646 villager) {
        return status(villager, true);
    }

    /**
     * Turns the stored NEED code into a sentence. "recover" and "dimension" share one message, and
     * an empty or unknown code gives the waiting text.
     */
    public static String status(class_1646 villager, boolean russian) {
        String need = EntityData.get(villager).method_68564(NEED, "");
        return switch (need) {
            case "pickup" -> russian ? "Иду забрать посылку из склада-источника."
                    : "I am collecting a parcel from the source store.";
            case "delivery" -> russian ? "Несу посылку по назначенному маршруту."
                    : "I am carrying a parcel along my assigned route.";
            case "paused" -> russian ? "Маршруты приостановлены. Посылка и адрес сохранены."
                    : "My routes are paused. The parcel and its address are safe.";
            case "rest" -> russian ? "Сейчас отдыхаю. Продолжу доставку в рабочее время."
                    : "I am resting. I will resume the delivery during working hours.";
            case "routes" -> russian ? "Назначь маршруты на моём курьерском столе."
                    : "Assign routes at my courier station.";
            case "orders" -> russian ? "Автоснабжение включено. Жду подходящий заказ и реальные товары на связанных складах."
                    : "Automatic supplies are enabled. I am waiting for an order and real goods in linked stores.";
            case "returning" -> russian ? "Заказ больше не нужен. Возвращаю остаток отправителю."
                    : "This order no longer needs the parcel. I am returning the remainder to its source.";
            case "station" -> russian ? "Мне нужен мой курьерский стол. Начатую посылку верну отправителю."
                    : "I need my courier station. I will return an unfinished parcel to its source.";
            case "items" -> russian ? "В источнике нет предметов, подходящих под фильтр маршрута."
                    : "The source has no items matching the route filter.";
            case "full" -> russian ? "У получателя недостаточно места. Посылка остаётся у меня."
                    : "The destination needs more room. Any parcel stays with me.";
            case "path" -> russian ? "Не могу безопасно пройти к складам. Проверь проходы."
                    : "I cannot safely reach the stores. Check the passages.";
            case "unloaded" -> russian ? "Часть маршрута сейчас не загружена. Я подожду."
                    : "Part of the route is unloaded. I will wait.";
            case "recover", "dimension" -> russian ? "Посылка у меня, но вернуть её сейчас невозможно. Забери её через курьерский стол."
                    : "The parcel is safe, but I cannot return it now. Recover it through the courier station.";
            case "delivered" -> russian ? "Посылка доставлена. Проверю следующий маршрут."
                    : "The parcel was delivered. I will check the next route.";
            case "returned" -> russian ? "Посылка возвращена отправителю." : "The parcel was returned to its source.";
            default -> russian ? "Жду подходящую посылку на назначенных маршрутах." : "I am waiting for a parcel on my assigned routes.";
        };
    }
}
