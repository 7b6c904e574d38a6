/*
 * Keeps per-station supply networks, each an enabled flag plus bounded sets of source and
 * destination store positions, and the courier claims that reserve a delivery of one filtered item
 * from a source to a destination for a consumer and key. All of it is persisted through CODEC. get
 * attaches the level that most lookups need. Demands come from the construction, restaurant,
 * maintenance and farm collectors and are cached per station until level.method_75260() changes.
 * offers turns unmet demand, less outstanding reservations, into candidate moves; claim
 * revalidates one and records a Claim, which the owning courier then drives through status,
 * pickupLimit, deliveryLimit, picked, inserted, cancel or abandon. reconcile brings a courier's
 * claims back in line with its entity data, and productionNeeded reports how much of a product the
 * linked sources still lack.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_4284;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;
import ru.pelrivio.smartvillagers.platform.EntityData;

public final class SupplyOrders extends class_18 {
    private static final String NAME = "smartvillagers_supply_orders";
    /**
     * Caps on stored networks, endpoints per binding set, stored claims and offers returned by one
     * offers call; the loading constructor applies the first three as well.
     */
    private static final int NETWORK_LIMIT = 64;
    private static final int ENDPOINT_LIMIT = 16;
    private static final int CLAIM_LIMIT = 256;
    private static final int OFFER_LIMIT = 32;

    /**
     * Keyed by station position; insertion order fixes both save order and the iteration order of
     * productionSources and productionNeeded.
     */
    private final Map<class_2338, Network> networks = new LinkedHashMap<>();
    private final Map<UUID, Claim> claims = new LinkedHashMap<>();
    /**
     * Per-station demand lists, cleared by invalidate on every network change, after each delivery
     * and whenever the observed tick moves.
     */
    private final Map<class_2338, List<SupplyDemand>> demandCache = new HashMap<>();
    /**
     * Starts at Long.MIN_VALUE so that the first demands call always clears the cache and records
     * the tick.
     */
    private long observationTick = Long.MIN_VALUE;
    /**
     * Null until get attaches a level; addresses and sameAddress fall back to raw positions while
     * it is null, and the other lookups expect it to be set.
     */
    private class_3218 level;

    /**
     * A new network starts disabled, so linking a store to an unknown station creates an inactive
     * network.
     */
    private static final class Network {
        boolean enabled;
        final Set<class_2338> sources = new LinkedHashSet<>();
        final Set<class_2338> destinations = new LinkedHashSet<>();
    }

    /**
     * Once picked is set, the claim stops counting in reservedAtSource but still counts in
     * reserved until its quantity is delivered. Cancelled claims stay in the map and are skipped
     * by every reservation total.
     */
    private static final class Claim {
        UUID token;
        UUID owner;
        class_2338 station;
        class_2338 source;
        class_2338 destination;
        String consumer;
        String key;
        class_1799 filter;
        int quantity;
        boolean picked;
        boolean cancelled;
    }

    record Offer(String consumer, String key, class_2338 source, class_2338 destination,
            class_1799 filter, int amount) {
        /**
         * Positions pass through method_10062 and the filter through method_7972 and
         * method_7939(1), so the quantity travels in amount and not in the filter stack.
         */
        Offer {
            source = source.method_10062();
            destination = destination.method_10062();
            filter = filter.method_7972();
            filter.method_7939(1);
        }

        /**
         * Hands out method_7972 of the stored filter, not the field itself; claim fills
         * Claim.filter through this accessor.
         */
        public class_1799 filter() {
            return filter.method_7972();
        }
    }

    record Dispatch(UUID token, String consumer, String key,
            CourierRoutes.Route route, int amount) {
    }

    /**
     * Sets level on the returned instance on every call, so call this before any method that reads
     * level.
     */
    public static SupplyOrders get(class_3218 level) {
        SupplyOrders data = level.method_17983().method_17924(TYPE);
        data.level = level;
        return data;
    }

    public boolean enabled(class_2338 station) {
        Network network = networks.get(station);
        return network != null && network.enabled;
    }

    public List<class_2338> sources(class_2338 station) {
        Network network = networks.get(station);
        // Resolved and deduplicated addresses; a binding that no longer resolves is returned as
        // its raw position.
        return network == null ? List.of() : addresses(network.sources);
    }

    public List<class_2338> destinations(class_2338 station) {
        Network network = networks.get(station);
        return network == null ? List.of() : addresses(network.destinations);
    }

    /**
     * Union over usable networks only, and unlike addresses a binding that does not resolve is
     * dropped rather than kept raw.
     */
    public List<class_2338> productionSources() {
        Set<class_2338> result = new LinkedHashSet<>();
        for (var entry : networks.entrySet())
            if (usable(entry.getKey(), entry.getValue()))
                for (class_2338 pos : entry.getValue().sources) {
                    class_2338 address = CourierRoutes.canonicalStore(level, pos);
                    if (address != null) result.add(address);
                }
        return List.copyOf(result);
    }

    private List<class_2338> addresses(Set<class_2338> values) {
        if (level == null) return List.copyOf(values);
        Set<class_2338> result = new LinkedHashSet<>();
        for (class_2338 pos : values) {
            class_2338 canonical = CourierRoutes.canonicalStore(level, pos);
            result.add(canonical == null ? pos : canonical);
        }
        return List.copyOf(result);
    }

    /**
     * Throws IllegalArgumentException("station") unless level is attached, both position checks
     * pass and the block at station is the courier station block.
     */
    private void requireStation(class_2338 station) {
        if (level == null || !level.method_22340(station)
                || !level.method_8621().method_11952(station)
                || !level.method_8320(station).method_27852(CourierProfession.STATION.get()))
            throw new IllegalArgumentException("station");
    }

    /**
     * Creates a network on first use and throws "limit" once 64 stations are stored; existing
     * stations are always returned, even at the cap.
     */
    private Network network(class_2338 station) {
        Network found = networks.get(station);
        if (found != null) return found;
        if (networks.size() >= NETWORK_LIMIT) throw new IllegalArgumentException("limit");
        found = new Network();
        networks.put(station.method_10062(), found);
        return found;
    }

    /**
     * Acts only on a real change. Disabling cancels every claim of the station; enabling again
     * does not revive them.
     */
    public void setEnabled(class_2338 station, boolean enabled) {
        requireStation(station);
        Network network = network(station);
        if (network.enabled != enabled) {
            network.enabled = enabled;
            if (!enabled) cancelStation(station);
            invalidate();
            method_80();
        }
    }

    /**
     * Returns false when the store is already bound on that side, compared through sameAddress, so
     * two positions resolving to one canonical store count as one binding. Unresolvable stores,
     * stores outside the radius and a full set of 16 all throw.
     */
    public boolean link(class_2338 station, class_2338 store, boolean source) {
        requireStation(station);
        class_2338 address = CourierRoutes.canonicalStore(level, store);
        if (address == null) throw new IllegalArgumentException("store");
        if (!CourierRoutes.withinRadius(station, address)) throw new IllegalArgumentException("radius");
        Network network = network(station);
        Set<class_2338> bindings = source ? network.sources : network.destinations;
        if (bindings.stream().anyMatch(p -> sameAddress(p, address))) return false;
        if (bindings.size() >= ENDPOINT_LIMIT) throw new IllegalArgumentException("limit");
        bindings.add(address);
        invalidate();
        method_80();
        return true;
    }

    /**
     * Never creates a network. An unresolvable store falls back to its raw position, so a binding
     * whose block is gone can still be removed by exact position.
     */
    public boolean unlink(class_2338 station, class_2338 store, boolean source) {
        requireStation(station);
        Network network = networks.get(station);
        if (network == null) return false;
        class_2338 canonical = CourierRoutes.canonicalStore(level, store);
        Set<class_2338> bindings = source ? network.sources : network.destinations;
        class_2338 address = canonical == null ? store : canonical;
        boolean changed = bindings.removeIf(p -> sameAddress(p, address));
        if (changed) {
            invalidate();
            // Only claims of this station that use the removed store on the same side (source or
            // destination) are cancelled.
            for (Claim claim : claims.values())
                if (claim.station.equals(station)
                        && sameAddress(source ? claim.source : claim.destination, address))
                    claim.cancelled = true;
            method_80();
        }
        return changed;
    }

    private void cancelStation(class_2338 station) {
        for (Claim claim : claims.values()) if (claim.station.equals(station)) claim.cancelled = true;
    }

    /**
     * Besides the enabled flag, the station position must pass method_22340, still hold the
     * station block and not be paused in CourierRoutes.
     */
    private boolean usable(class_2338 station, Network network) {
        return network != null && network.enabled && level.method_22340(station)
                && level.method_8320(station).method_27852(CourierProfession.STATION.get())
                && !CourierRoutes.get(level).paused(station);
    }

    private void invalidate() {
        demandCache.clear();
    }

    /**
     * Each station's list is computed at most once per observed tick unless a mutation calls
     * invalidate in between.
     */
    public List<SupplyDemand> demands(class_2338 station) {
        if (observationTick != level.method_75260()) {
            invalidate();
            observationTick = level.method_75260();
        }
        return demandCache.computeIfAbsent(station.method_10062(), this::freshDemands);
    }

    /**
     * Empty when the station is unusable or no destination resolves. Construction demands come
     * first, then restaurant, maintenance and farm demands.
     */
    private List<SupplyDemand> freshDemands(class_2338 station) {
        Network network = networks.get(station);
        if (!usable(station, network) || network.destinations.isEmpty()) return List.of();
        Set<class_2338> recipients = new LinkedHashSet<>();
        // Destination bindings that no longer resolve are skipped; if none resolve the result is
        // empty.
        for (class_2338 pos : network.destinations) {
            class_2338 canonical = CourierRoutes.canonicalStore(level, pos);
            if (canonical != null) recipients.add(canonical);
        }
        if (recipients.isEmpty()) return List.of();
        List<SupplyDemand> result = new ArrayList<>(ConstructionSupply.collect(level, recipients));
        result.addAll(RestaurantSupply.collect(level, recipients));
        result.addAll(MaintenanceSupply.collect(level, recipients));
        result.addAll(FarmerSoil.collect(level, recipients));
        return List.copyOf(result);
    }

    /**
     * Routes by consumer prefix, with maintenance recognised by MaintenanceSupply.isConsumer; any
     * other consumer is INACTIVE, which makes status cancel the claim.
     */
    private SupplyDemand.Observation observe(String consumer) {
        if (consumer.startsWith("build/")) return ConstructionSupply.observe(level, consumer);
        if (consumer.startsWith("restaurant/")) return RestaurantSupply.observe(level, consumer);
        if (MaintenanceSupply.isConsumer(consumer)) return MaintenanceSupply.observe(level, consumer);
        if (consumer.startsWith("farmland/")) return FarmerSoil.observe(level, consumer);
        return SupplyDemand.Observation.INACTIVE;
    }

    /**
     * Bypasses the cache and recomputes the station's demands, then returns the first one with the
     * claim's consumer and key that accepts the claim's filter and lists the claim's resolved
     * destination; null when none qualifies.
     */
    private SupplyDemand current(Claim claim) {
        return freshDemands(claim.station).stream()
                .filter(demand -> demand.consumer().equals(claim.consumer) && demand.key().equals(claim.key)
                        && demand.accepts(claim.filter)
                        && demand.destinations().contains(CourierRoutes.canonicalStore(level, claim.destination)))
                .findFirst().orElse(null);
    }

    /**
     * Rejects empty stacks, stacks whose method_7936 is nonzero and stacks carrying the
     * class_3489.field_15528 tag.
     */
    static boolean exportable(class_1799 stack) {
        return !stack.method_7960() && stack.method_7936() == 0
                && !stack.method_31573(class_3489.field_15528);
    }

    /** A farmer's hoe order may carry a damageable hoe, which exportable alone refuses. */
    private static boolean exportable(String consumer, String key, class_1799 stack) {
        return exportable(stack) || FarmerSoil.isHoeOrder(consumer, key, stack);
    }

    private static String demandId(SupplyDemand demand) {
        // The NUL separator keeps pairs apart that would otherwise join to the same text, such as
        // consumer "a" with key "bc" and consumer "ab" with key "c".
        return demand.consumer() + "\0" + demand.key();
    }

    /**
     * Counts picked and unpicked claims alike, so cargo already on the way still lowers what a
     * demand needs; except leaves out one claim's own quantity.
     */
    private int reserved(String consumer, String key, UUID except) {
        int total = 0;
        for (Claim claim : claims.values()) {
            if (claim.cancelled || claim.token.equals(except)) continue;
            if (claim.consumer.equals(consumer) && claim.key.equals(key)) total += claim.quantity;
        }
        return total;
    }

    /**
     * Only unpicked claims hold stock at a source, because picked ones have already removed their
     * items from the store.
     */
    int reservedAtSource(class_2338 source, class_1799 filter, UUID except) {
        int total = 0;
        for (Claim claim : claims.values()) {
            if (claim.cancelled || claim.picked || claim.token.equals(except)) continue;
            if (sameAddress(claim.source, source) && class_1799.method_31577(claim.filter, filter))
                total += claim.quantity;
        }
        return total;
    }

    /**
     * The count of that item in the store less what unpicked claims reserve at that source.
     */
    int availableAtSource(class_2338 source, class_1263 store, class_1799 stack) {
        // Can go negative when reservations exceed the current count; offers treats any value at
        // or below zero as nothing available.
        return count(store, stack) - reservedAtSource(source, stack, null);
    }

    /**
     * Matches by item alone through method_31574, so stacks of that item with different data all
     * count, and no claim can be excluded.
     */
    int reservedAtSource(class_2338 source, class_1792 item) {
        int total = 0;
        for (Claim claim : claims.values()) {
            if (claim.cancelled || claim.picked || !sameAddress(claim.source, source)) continue;
            if (claim.filter.method_31574(item)) total += claim.quantity;
        }
        return total;
    }

    /**
     * Exact equality wins first; otherwise both positions must resolve to the same non-null
     * canonical store, and with no level attached only exact equality counts.
     */
    private boolean sameAddress(class_2338 first, class_2338 second) {
        if (first.equals(second)) return true;
        if (level == null) return false;
        class_2338 canonicalFirst = CourierRoutes.canonicalStore(level, first);
        class_2338 canonicalSecond = CourierRoutes.canonicalStore(level, second);
        return canonicalFirst != null && canonicalFirst.equals(canonicalSecond);
    }

    private int count(class_1263 store, class_1799 filter) {
        int total = 0;
        for (int i = 0; i < store.method_5439(); i++)
            if (class_1799.method_31577(store.method_5438(i), filter)) total += store.method_5438(i).method_7947();
        return total;
    }

    /**
     * Empty when the station is unusable or the claim table is full, since no offer could then be
     * claimed.
     */
    List<Offer> offers(class_2338 station) {
        Network network = networks.get(station);
        if (!usable(station, network) || claims.size() >= CLAIM_LIMIT) return List.of();
        List<Offer> result = new ArrayList<>();
        for (SupplyDemand demand : demands(station)) {
            if (observe(demand.consumer()) != SupplyDemand.Observation.ACTIVE) continue;
            // Unmet amount after every active reservation, for example missing 10 with 12 reserved
            // gives max(0, -2) = 0, so the demand is skipped.
            int needed = Math.max(0, demand.missing()
                    - reserved(demand.consumer(), demand.key(), null));
            if (needed == 0) continue;
            // Two source bindings that resolve to the same store are scanned only once.
            Set<class_2338> visited = new HashSet<>();
            for (class_2338 binding : network.sources) {
                class_2338 from = CourierRoutes.canonicalStore(level, binding);
                if (from == null || !visited.add(from)) continue;
                class_1263 source = CourierWork.storage(level, from);
                if (source == null) continue;
                // Keep one offer per item identity.
                Set<String> seen = new HashSet<>();
                for (int slot = 0; slot < source.method_5439(); slot++) {
                    class_1799 stack = source.method_5438(slot);
                    if (!exportable(demand.consumer(), demand.key(), stack) || !demand.accepts(stack)) continue;
                    String identity = stack.method_7909().toString() + "/" + stack.method_57353();
                    if (!seen.add(identity)) continue;
                    // The same available figure is used for every destination, so offers from one
                    // store to several destinations are not deducted from one another; claim
                    // revalidates before anything is reserved.
                    int available = availableAtSource(from, source, stack);
                    if (available <= 0) continue;
                    for (class_2338 to : demand.destinations()) {
                        // The target must be bound to this station and must not be the same store
                        // as the source.
                        if (network.destinations.stream().noneMatch(p -> sameAddress(p, to))
                                || sameAddress(from, to)) continue;
                        class_1263 destination = CourierWork.storage(level, to);
                        if (destination == null) continue;
                        // The amount is the smallest of need, availability, MAX_CARGO, destination
                        // capacity and the stack's method_7914; with need 40, available 25,
                        // MAX_CARGO 32, capacity 20 and method_7914 64 it is min(min(40, 25),
                        // min(32, 20)) = 20, then min(20, 64) = 20.
                        int amount = Math.min(Math.min(needed, available),
                                Math.min(SmartVillagersConfig.MAX_CARGO.get(),
                                        CourierWork.capacity(destination, stack)));
                        amount = Math.min(amount, stack.method_7914());
                        if (amount <= 0) continue;
                        result.add(new Offer(demand.consumer(), demand.key(),
                                from, to, stack, amount));
                        // Stops at 32 offers, even in the middle of a demand or a store.
                        if (result.size() >= OFFER_LIMIT) return List.copyOf(result);
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Returns null when the table is full or the courier has pending cargo. Every earlier claim of
     * the courier is removed first, which keeps its own old reservation out of the fresh offers;
     * these removals stand even when no fresh offer then matches.
     */
    Dispatch claim(class_1646 courier, class_2338 station, Offer offer) {
        if (claims.size() >= CLAIM_LIMIT || CourierWork.hasPending(courier)) return null;
        for (Claim old : new ArrayList<>(claims.values()))
            if (old.owner.equals(courier.method_5667())) {
                claims.remove(old.token);
                method_80();
            }
        // The caller's offer is only a key: consumer, key, exact positions and method_31577 on the
        // filter must match a freshly computed offer, and the fresh amount is the one reserved.
        Offer fresh = offers(station).stream()
                .filter(o -> o.consumer.equals(offer.consumer) && o.key.equals(offer.key)
                        && o.source.equals(offer.source) && o.destination.equals(offer.destination)
                        && class_1799.method_31577(o.filter, offer.filter))
                .findFirst().orElse(null);
        if (fresh == null) return null;
        Claim claim = new Claim();
        claim.token = UUID.randomUUID();
        claim.owner = courier.method_5667();
        claim.station = station.method_10062();
        claim.source = fresh.source;
        claim.destination = fresh.destination;
        claim.consumer = fresh.consumer;
        claim.key = fresh.key;
        claim.filter = fresh.filter();
        claim.quantity = fresh.amount;
        claims.put(claim.token, claim);
        method_80();
        return dispatch(claim);
    }

    private Dispatch dispatch(Claim claim) {
        // The route reuses the claim token, so route tokens and claim tokens stay interchangeable.
        return new Dispatch(claim.token, claim.consumer, claim.key,
                new CourierRoutes.Route(claim.token, claim.source, claim.destination, claim.filter),
                claim.quantity);
    }

    /**
     * Null when the token is unknown or belongs to another courier; every courier-facing method
     * goes through this, so a courier can only act on its own claim.
     */
    private Claim owned(class_1646 courier, UUID token) {
        Claim claim = claims.get(token);
        return claim != null && claim.owner.equals(courier.method_5667()) ? claim : null;
    }

    CourierRoutes.Route route(class_1646 courier, UUID token) {
        Claim claim = owned(courier, token);
        return claim == null ? null : dispatch(claim).route();
    }

    /**
     * The order of checks matters: unloaded station or endpoints give UNKNOWN before any
     * structural check, so a claim is not cancelled just because its area is unloaded. A missing
     * or disabled network, an unbound endpoint, a missing station block or an INACTIVE consumer
     * cancels the claim and returns INACTIVE.
     */
    SupplyDemand.Observation status(class_1646 courier, UUID token) {
        Claim claim = owned(courier, token);
        if (claim == null || claim.cancelled) return SupplyDemand.Observation.INACTIVE;
        Network network = networks.get(claim.station);
        if (network == null || !network.enabled) {
            cancel(courier, token);
            return SupplyDemand.Observation.INACTIVE;
        }
        if (!level.method_22340(claim.station) || storeUnknown(claim.destination)
                || (!claim.picked && storeUnknown(claim.source)))
            return SupplyDemand.Observation.UNKNOWN;
        // A picked claim whose unloaded source is not bound by its exact position returns UNKNOWN,
        // so the binding check below does not decide about a store that cannot be inspected.
        if (claim.picked && storeUnknown(claim.source) && !network.sources.contains(claim.source))
            return SupplyDemand.Observation.UNKNOWN;
        if (network.sources.stream().noneMatch(p -> sameAddress(p, claim.source))
                || network.destinations.stream().noneMatch(p -> sameAddress(p, claim.destination))) {
            cancel(courier, token);
            return SupplyDemand.Observation.INACTIVE;
        }
        if (!level.method_8320(claim.station).method_27852(CourierProfession.STATION.get())) {
            cancel(courier, token);
            return SupplyDemand.Observation.INACTIVE;
        }
        SupplyDemand.Observation observation = observe(claim.consumer);
        if (observation != SupplyDemand.Observation.ACTIVE) {
            if (observation == SupplyDemand.Observation.INACTIVE) cancel(courier, token);
            return observation;
        }
        return SupplyDemand.Observation.ACTIVE;
    }

    private boolean storeUnknown(class_2338 pos) {
        return storeUnknown(level, pos);
    }

    /**
     * True when pos fails method_22340, or when the block is a class_2281 whose field_10770 value
     * is not field_12569 and the neighbour at method_10093(method_9758(state)) fails method_22340.
     */
    static boolean storeUnknown(class_3218 level, class_2338 pos) {
        if (!level.method_22340(pos)) return true;
        class_2680 state = level.method_8320(pos);
        return state.method_26204() instanceof class_2281
                && state.method_11654(class_2281.field_10770) != class_2745.field_12569
                && !level.method_22340(pos.method_10093(class_2281.method_9758(state)));
    }

    /**
     * Calls status first, which may cancel the claim as a side effect. The result is clamped at
     * zero and is the smallest of the claim quantity, the demand's remaining need, the source
     * stock left for this claim and the destination capacity. For example, quantity 16, missing 20
     * with 8 held by other claims gives 12, source count 30 with 25 held by others gives 5,
     * capacity 64, so the result is 5.
     */
    int pickupLimit(class_1646 courier, UUID token) {
        if (status(courier, token) != SupplyDemand.Observation.ACTIVE) return 0;
        Claim claim = owned(courier, token);
        SupplyDemand demand = current(claim);
        class_1263 source = CourierWork.storage(level, claim.source);
        class_1263 destination = CourierWork.storage(level, claim.destination);
        if (demand == null || source == null || destination == null || !exportable(claim.consumer, claim.key, claim.filter))
            return 0;
        return Math.max(0, Math.min(claim.quantity,
                Math.min(demand.missing() - reserved(claim.consumer, claim.key, token),
                        Math.min(count(source, claim.filter)
                                        - reservedAtSource(claim.source, claim.filter, token),
                                CourierWork.capacity(destination, claim.filter)))));
    }

    /**
     * Leaves out this claim's own reservation, so cargo it already carries does not count against
     * itself; for example quantity 10, missing 14 and 6 held by others gives min(10, 8) = 8.
     */
    int deliveryLimit(class_1646 courier, UUID token) {
        if (status(courier, token) != SupplyDemand.Observation.ACTIVE) return 0;
        Claim claim = owned(courier, token);
        SupplyDemand demand = current(claim);
        return demand == null ? 0 : Math.max(0, Math.min(claim.quantity,
                demand.missing() - reserved(claim.consumer, claim.key, token)));
    }

    /**
     * A non-positive actual count is ignored; otherwise the claim becomes picked and its quantity
     * is replaced by what was actually taken.
     */
    void picked(class_1646 courier, UUID token, int actual) {
        Claim claim = owned(courier, token);
        if (claim != null && actual > 0) {
            claim.picked = true;
            claim.quantity = actual;
            method_80();
        }
    }

    /**
     * A partial delivery keeps the claim with the remainder; reaching zero removes it. Demand
     * caches are cleared because the destination's contents have changed.
     */
    void inserted(class_1646 courier, UUID token, int actual) {
        Claim claim = owned(courier, token);
        if (claim == null || actual <= 0) return;
        claim.quantity = Math.max(0, claim.quantity - actual);
        if (claim.quantity == 0) claims.remove(token);
        invalidate();
        method_80();
    }

    /**
     * The cancelled claim stays in the map until the courier abandons it, delivers against it, or
     * claim or reconcile drops it.
     */
    void cancel(class_1646 courier, UUID token) {
        Claim claim = owned(courier, token);
        if (claim != null && !claim.cancelled) {
            claim.cancelled = true;
            method_80();
        }
    }

    /**
     * Removes the owned claim whatever its state.
     */
    void abandon(class_1646 courier, UUID token) {
        Claim claim = owned(courier, token);
        if (claim != null) {
            claims.remove(token);
            method_80();
        }
    }

    /**
     * Drops every claim of this courier except the one whose token its entity data holds. If the
     * courier carries a parcel, that claim is marked picked with the parcel's count. When the
     * token has no claim and the table has room, a claim is rebuilt from the stored station,
     * source, target, filter, consumer and key.
     */
    void reconcile(class_1646 courier) {
        class_2487 data = EntityData.get(courier);
        UUID token = data.method_67491("SmartVillagersCourierAutoOrder", class_4844.field_25122).isPresent()
                ? data.method_67491("SmartVillagersCourierAutoOrder", class_4844.field_25122).orElseThrow() : null;
        for (Claim claim : new ArrayList<>(claims.values()))
            if (claim.owner.equals(courier.method_5667()) && !claim.token.equals(token)) {
                claims.remove(claim.token);
                method_80();
            }
        Claim existing = token == null ? null : owned(courier, token);
        class_1799 actual = CourierWork.parcel(courier);
        if (existing != null && !actual.method_7960()
                && (!existing.picked || existing.quantity != actual.method_7947())) {
            existing.picked = true;
            existing.quantity = actual.method_7947();
            method_80();
        }
        if (token == null || claims.containsKey(token) || claims.size() >= CLAIM_LIMIT) return;
        if (!data.method_10545("SmartVillagersCourierSource")
                || !data.method_10545("SmartVillagersCourierTarget")
                || !data.method_10545("SmartVillagersCourierStation"))
            return;
        class_1799 filter = VillagerCargo.readStack(courier, data, "SmartVillagersCourierFilter");
        // A carried parcel decides the quantity; the stored amount is used only when nothing is
        // carried.
        int quantity = CourierWork.parcel(courier).method_7960()
                ? data.method_68083("SmartVillagersCourierAutoAmount", 0)
                : CourierWork.parcel(courier).method_7947();
        String consumer = data.method_68564("SmartVillagersCourierAutoConsumer", "");
        String key = data.method_68564("SmartVillagersCourierAutoKey", "");
        // Same acceptance rules as loading: quantity 1 to 64, non-empty consumer and key, and a
        // filter that passes exportable.
        if (quantity <= 0 || quantity > 64 || consumer.isEmpty() || key.isEmpty()
                || !exportable(consumer, key, filter)) return;
        Claim claim = new Claim();
        claim.token = token;
        claim.owner = courier.method_5667();
        claim.station = class_2338.method_10092(data.method_68080("SmartVillagersCourierStation", 0L));
        claim.source = class_2338.method_10092(data.method_68080("SmartVillagersCourierSource", 0L));
        claim.destination = class_2338.method_10092(data.method_68080("SmartVillagersCourierTarget", 0L));
        claim.consumer = consumer;
        claim.key = key;
        claim.filter = filter;
        claim.quantity = quantity;
        claim.picked = !CourierWork.parcel(courier).method_7960();
        // A courier already in the return phase gets its rebuilt claim marked cancelled, so it
        // reserves nothing.
        claim.cancelled = data.method_68564("SmartVillagersCourierPhase", "")
                .equals("courier_route_return");
        claims.put(token, claim);
        method_80();
    }

    /**
     * Zero when the source does not resolve or the product fails exportable. Demands accepting the
     * product are collected from every usable network bound to this source. Demands seen from
     * several stations are merged by demandId, keeping the larger missing value.
     */
    public int productionNeeded(class_2338 source, class_1792 product) {
        class_2338 address = CourierRoutes.canonicalStore(level, source);
        class_1799 sample = new class_1799(product);
        if (address == null || !exportable(sample)) return 0;
        Map<String, SupplyDemand> unique = new LinkedHashMap<>();
        for (var entry : networks.entrySet())
            if (usable(entry.getKey(), entry.getValue())
                    && entry.getValue().sources.stream().anyMatch(p -> sameAddress(p, address)))
                for (SupplyDemand demand : demands(entry.getKey()))
                    if (demand.accepts(sample)
                            && observe(demand.consumer()) == SupplyDemand.Observation.ACTIVE)
                        unique.merge(demandId(demand), demand,
                                (a, b) -> a.missing() >= b.missing() ? a : b);
        if (unique.isEmpty()) return 0;
        // Summed as long and clamped only at the end. For example, missing 30 with 5 reserved and
        // missing 10 with none gives 25 + 10 = 35.
        long needed = 0;
        for (SupplyDemand demand : unique.values())
            needed += Math.max(0, demand.missing()
                    - reserved(demand.consumer(), demand.key(), null));
        // Stock counts in every source of any usable network that serves one of these demands, not
        // only in the queried source.
        Set<class_2338> authorized = new HashSet<>();
        for (var entry : networks.entrySet())
            if (usable(entry.getKey(), entry.getValue()) && demands(entry.getKey()).stream()
                    .anyMatch(demand -> unique.containsKey(demandId(demand))))
                for (class_2338 pos : entry.getValue().sources) {
                    class_2338 canonical = CourierRoutes.canonicalStore(level, pos);
                    if (canonical != null) authorized.add(canonical);
                }
        long stock = 0;
        for (class_2338 pos : authorized) {
            class_1263 store = CourierWork.storage(level, pos);
            if (store == null) continue;
            int count = 0;
            for (int i = 0; i < store.method_5439(); i++)
                if (store.method_5438(i).method_31574(product) && exportable(store.method_5438(i)))
                    count += store.method_5438(i).method_7947();
            int reserved = 0;
            for (Claim claim : claims.values())
                if (!claim.cancelled && !claim.picked && sameAddress(claim.source, pos)
                        && claim.filter.method_31574(product)) reserved += claim.quantity;
            // Each store contributes its exportable count of the product less its unpicked
            // reservations, never below zero; with 35 needed and 20 in stock the result is 15.
            stock += Math.max(0, count - reserved);
        }
        // Capped at 4096.
        return (int) Math.max(0, Math.min(4096, needed - stock));
    }

    /**
     * Persisted form of a network; the station travels inside the record because the map key is
     * not otherwise encoded.
     */
    private record SavedNetwork(class_2338 station, boolean enabled, List<class_2338> sources,
            List<class_2338> destinations) {
        private static final Codec<SavedNetwork> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_2338.field_25064.fieldOf("Station").forGetter(SavedNetwork::station),
                Codec.BOOL.fieldOf("Enabled").forGetter(SavedNetwork::enabled),
                class_2338.field_25064.listOf().fieldOf("Sources").forGetter(SavedNetwork::sources),
                class_2338.field_25064.listOf().fieldOf("Destinations").forGetter(SavedNetwork::destinations))
                .apply(i, SavedNetwork::new));
    }

    /**
     * Persisted form of a claim, including picked and cancelled so that state survives a reload.
     */
    private record SavedClaim(UUID token, UUID owner, class_2338 station, class_2338 source,
            class_2338 destination, String consumer, String key, class_1799 filter,
            int quantity, boolean picked, boolean cancelled) {
        private static final Codec<SavedClaim> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_4844.field_25122.fieldOf("Token").forGetter(SavedClaim::token),
                class_4844.field_25122.fieldOf("Owner").forGetter(SavedClaim::owner),
                class_2338.field_25064.fieldOf("Station").forGetter(SavedClaim::station),
                class_2338.field_25064.fieldOf("Source").forGetter(SavedClaim::source),
                class_2338.field_25064.fieldOf("Destination").forGetter(SavedClaim::destination),
                Codec.STRING.fieldOf("Consumer").forGetter(SavedClaim::consumer),
                Codec.STRING.fieldOf("Key").forGetter(SavedClaim::key),
                class_1799.field_49266.fieldOf("Filter").forGetter(SavedClaim::filter),
                Codec.INT.fieldOf("Quantity").forGetter(SavedClaim::quantity),
                Codec.BOOL.fieldOf("Picked").forGetter(SavedClaim::picked),
                Codec.BOOL.fieldOf("Cancelled").forGetter(SavedClaim::cancelled)).apply(i, SavedClaim::new));
    }

    /**
     * Decoding goes through the private list constructor, and encoding reads back through
     * savedNetworks and savedClaims.
     */
    private static final Codec<SupplyOrders> CODEC = RecordCodecBuilder.create(i -> i.group(
            SavedNetwork.CODEC.listOf().fieldOf("Networks").forGetter(SupplyOrders::savedNetworks),
            SavedClaim.CODEC.listOf().fieldOf("Claims").forGetter(SupplyOrders::savedClaims))
            .apply(i, SupplyOrders::new));
    /**
     * Registers NAME with the no-argument constructor for a new instance and CODEC for stored
     * data.
     */
    private static final class_10741<SupplyOrders> TYPE = new class_10741<>(
            NAME, SupplyOrders::new, CODEC, class_4284.field_45080);

    private SupplyOrders() {
    }

    /**
     * The caps are applied before the validity checks, so at most 256 saved claims are considered
     * and invalid ones among them are dropped. Claims with an empty consumer or key, a filter that
     * fails exportable, a quantity outside 1 to 64 or the same source and destination are skipped.
     * A duplicate token keeps its first claim, and a repeated station keeps the later network.
     */
    private SupplyOrders(List<SavedNetwork> savedNetworks, List<SavedClaim> savedClaims) {
        for (SavedNetwork saved : savedNetworks.stream().limit(NETWORK_LIMIT).toList()) {
            Network network = new Network();
            network.enabled = saved.enabled();
            saved.sources().stream().limit(ENDPOINT_LIMIT)
                    .map(class_2338::method_10062).forEach(network.sources::add);
            saved.destinations().stream().limit(ENDPOINT_LIMIT)
                    .map(class_2338::method_10062).forEach(network.destinations::add);
            networks.put(saved.station().method_10062(), network);
        }
        for (SavedClaim saved : savedClaims.stream().limit(CLAIM_LIMIT).toList()) {
            if (saved.consumer().isEmpty() || saved.key().isEmpty() || !exportable(saved.consumer(), saved.key(), saved.filter())
                    || saved.quantity() <= 0 || saved.quantity() > 64
                    || saved.source().equals(saved.destination())) continue;
            Claim claim = new Claim();
            claim.token = saved.token();
            claim.owner = saved.owner();
            claim.station = saved.station().method_10062();
            claim.source = saved.source().method_10062();
            claim.destination = saved.destination().method_10062();
            claim.consumer = saved.consumer();
            claim.key = saved.key();
            claim.filter = saved.filter().method_7972();
            // Normalizes the filter the same way Offer does.
            claim.filter.method_7939(1);
            claim.quantity = saved.quantity();
            claim.picked = saved.picked();
            claim.cancelled = saved.cancelled();
            claims.putIfAbsent(claim.token, claim);
        }
    }

    private List<SavedNetwork> savedNetworks() {
        return networks.entrySet().stream()
                .map(entry -> new SavedNetwork(entry.getKey(), entry.getValue().enabled,
                        List.copyOf(entry.getValue().sources), List.copyOf(entry.getValue().destinations)))
                .toList();
    }

    /**
     * Cancelled claims are saved too, so a cancellation still holds after a reload.
     */
    private List<SavedClaim> savedClaims() {
        return claims.values().stream()
                .map(claim -> new SavedClaim(claim.token, claim.owner, claim.station,
                        claim.source, claim.destination, claim.consumer, claim.key,
                        claim.filter.method_7972(), claim.quantity, claim.picked, claim.cancelled))
                .toList();
    }

    static SupplyOrders load(class_2487 root, class_7225.class_7874 registries) {
        // getOrThrow makes malformed data throw instead of yielding a partial instance.
        return CODEC.parse(registries.method_57093(class_2509.field_11560), root).getOrThrow();
    }

    class_2487 save(class_2487 root, class_7225.class_7874 registries) {
        class_2520 encoded = CODEC.encodeStart(registries.method_57093(class_2509.field_11560), this)
                .getOrThrow();
        // The encoded compound is merged into root through method_10543, whose result is returned;
        // any other encoded shape throws.
        if (encoded instanceof class_2487 compound) return root.method_10543(compound);
        throw new IllegalStateException("Supply orders must encode to a compound");
    }
}
