/*
 * Keeps courier routes for every station position of a server level in one saved-data object, and
 * reads and writes them through Mojang codecs. Callers get the instance with get(level), which
 * also binds the level that add needs to check positions; the query methods only read the stations
 * map. add, setItemTypes, remove and setPaused change the map and then call method_80. On load,
 * the private list constructor rebuilds the map from SavedStation entries, and savedStations turns
 * the map back into that list for encoding.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import ru.pelrivio.smartvillagers.CourierProfession;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;

public final class CourierRoutes extends class_18 {
    private static final String NAME = "smartvillagers_courier_routes";
    /**
     * The Filter field decodes in three ways: a missing field gives
     * Optional.of(class_1799.field_8037), a field whose stack fails to decode gives
     * Optional.empty() through the inner orElse, and a readable field gives that stack. Encoding
     * writes the stack inside the Optional, or field_8037 when the Optional is empty.
     */
    private static final MapCodec<Optional<class_1799>> SAVED_FILTER_CODEC =
        class_1799.field_49266.xmap(Optional::of, filter -> filter.orElse(class_1799.field_8037))
            .orElse(Optional.empty())
            .fieldOf("Filter")
            .orElse(Optional.of(class_1799.field_8037));
    private static final Codec<Route> ROUTE_CODEC = RecordCodecBuilder.create(i -> i.group(
            class_4844.field_25122.fieldOf("Id").forGetter(Route::id),
            class_2338.field_25064.fieldOf("Source").forGetter(Route::source),
            class_2338.field_25064.fieldOf("Destination").forGetter(Route::destination),
            SAVED_FILTER_CODEC.forGetter(route -> Optional.of(route.filter())),
            Codec.STRING.listOf().optionalFieldOf("ItemTypes").forGetter(Route::itemTypes))
        .apply(i, (id, source, destination, filter, itemTypes) -> {
            // A Filter that failed to decode, with no ItemTypes, becomes an empty item-type list,
            // so matches() rejects every stack because contains on an empty list is always false;
            // every other combination keeps the saved ItemTypes as they are.
            Optional<List<String>> policy = filter.isEmpty() && itemTypes.isEmpty()
                ? Optional.of(List.of()) : itemTypes;
            return new Route(id, source, destination, filter.orElse(class_1799.field_8037), policy);
        }));
    private static final Codec<CourierRoutes> CODEC = RecordCodecBuilder.create(i -> i.group(
        SavedStation.CODEC.listOf().fieldOf("Stations").forGetter(CourierRoutes::savedStations))
        .apply(i, CourierRoutes::new));
    private static final class_10741<CourierRoutes> TYPE = new class_10741(
        NAME, CourierRoutes::new, CODEC, class_4284.field_45080);
    /**
     * Caps routes per station only while loading; add checks the configured COURIER_MAX_ROUTES
     * instead.
     */
    private static final int LOAD_LIMIT = 64;
    static final int MAX_ITEM_TYPES = 16;

    /**
     * Keyed by station position after method_10062. Insertion order is kept, so savedStations
     * writes stations in the order they were first added or loaded.
     */
    private final Map<class_2338, Station> stations = new LinkedHashMap<>();
    /**
     * Set only by get, so an instance built by either constructor cannot add routes until it has
     * passed through get.
     */
    private class_3218 level;

    /**
     * Gives the item's registry id as text, the same form Route keeps in itemTypes, so matches()
     * can compare them with a plain contains.
     */
    static String itemType(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    public static CourierRoutes get(class_3218 level) {
        CourierRoutes data = (CourierRoutes) level.method_17983().method_17924(TYPE);
        data.level = level;
        return data;
    }

    /**
     * Returns an unmodifiable snapshot: later edits to the station do not show in it, and an
     * unknown station gives an empty list.
     */
    public List<Route> routes(class_2338 station) {
        Station found = stations.get(station);
        return found == null ? List.of() : List.copyOf(found.routes);
    }

    public Route route(class_2338 station, UUID id) {
        Station found = stations.get(station);
        if (found == null) return null;
        return found.routes.stream().filter(r -> r.id().equals(id)).findFirst().orElse(null);
    }

    public boolean contains(class_2338 station, UUID id) {
        return route(station, id) != null;
    }

    /**
     * An unknown station counts as not paused, so active() is true for it.
     */
    public boolean paused(class_2338 station) {
        Station found = stations.get(station);
        return found != null && found.paused;
    }

    public boolean active(class_2338 station) {
        return !paused(station);
    }

    public Route add(class_2338 station, class_2338 source, class_2338 destination,
                     class_1799 filter) {
        // Checks run in this order, and each failure throws IllegalArgumentException with a short
        // code: station, store, same, radius, limit, duplicate.
        if (level == null || !level.method_22340(station)
            || !level.method_8320(station).method_27852(CourierProfession.STATION.get())) {
            throw new IllegalArgumentException("station");
        }
        // Both ends are replaced by their canonical store position, so picking either half of a
        // paired store gives the same route end, and the radius test uses that position.
        class_2338 from = canonicalStore(level, source);
        class_2338 to = canonicalStore(level, destination);
        if (from == null || to == null) throw new IllegalArgumentException("store");
        if (from.equals(to)) throw new IllegalArgumentException("same");
        if (!withinRadius(station, from) || !withinRadius(station, to)) {
            throw new IllegalArgumentException("radius");
        }

        // The station entry is created before the limit and duplicate checks, so a failing add can
        // still leave an empty entry in the map.
        Station settings = stations.computeIfAbsent(station.method_10062(), ignored -> new Station());
        if (settings.routes.size() >= SmartVillagersConfig.COURIER_MAX_ROUTES.get()) {
            throw new IllegalArgumentException("limit");
        }
        Route route = new Route(UUID.randomUUID(), from, to, filter);
        // A route counts as a duplicate when another has the same ends, item types and filter; its
        // random id plays no part.
        if (settings.routes.stream().anyMatch(route::sameSelection)) {
            throw new IllegalArgumentException("duplicate");
        }
        settings.routes.add(route);
        method_80();
        return route;
    }

    /**
     * Replaces the route with the given id by one that keeps its id and ends but drops the stack
     * filter, so the item-type list becomes its only selection rule. Returns false for an unknown
     * station or id.
     */
    boolean setItemTypes(class_2338 station, UUID id, Optional<List<String>> itemTypes) {
        Station found = stations.get(station);
        if (found == null) return false;
        for (int index = 0; index < found.routes.size(); index++) {
            Route route = found.routes.get(index);
            if (!route.id().equals(id)) continue;
            Route updated = new Route(id, route.source(), route.destination(),
                class_1799.field_8037, itemTypes);
            // The route being replaced is skipped, so saving the same types again is not a
            // duplicate of itself.
            if (found.routes.stream().anyMatch(other -> !other.id().equals(id)
                && updated.sameSelection(other))) {
                throw new IllegalArgumentException("duplicate");
            }
            found.routes.set(index, updated);
            method_80();
            return true;
        }
        return false;
    }

    public boolean remove(class_2338 station, UUID id) {
        Station found = stations.get(station);
        if (found != null && found.routes.removeIf(r -> r.id().equals(id))) {
            method_80();
            return true;
        }
        return false;
    }

    public void setPaused(class_2338 station, boolean paused) {
        // computeIfAbsent runs even when unpausing, so an unknown station gets an entry that
        // savedStations will write out. method_80 is called only when the flag actually changes.
        Station found = stations.computeIfAbsent(station.method_10062(), ignored -> new Station());
        if (found.paused != paused) {
            found.paused = paused;
            method_80();
        }
    }

    public static boolean withinRadius(class_2338 station, class_2338 store) {
        // Differences are taken as long so that squaring cannot overflow int. The store must lie
        // within 16 vertically and inside a horizontal circle of the configured radius: with
        // radius 24, dx 12 and dz 16 give 400 <= 576 and pass, while dx 20 and dz 15 give 625 and
        // fail.
        long dx = (long) station.method_10263() - store.method_10263();
        long dz = (long) station.method_10260() - store.method_10260();
        int radius = SmartVillagersConfig.COURIER_ROUTE_RADIUS.get();
        return Math.abs((long) station.method_10264() - store.method_10264()) <= 16
            && dx * dx + dz * dz <= (long) radius * radius;
    }

    public static boolean isStore(class_3218 level, class_2338 pos) {
        return canonicalStore(level, pos) != null;
    }

    /**
     * Returns the single position that stands for a whole store, or null when pos is null,
     * rejected by method_22340 or the method_8621 check, or not a store.
     */
    public static class_2338 canonicalStore(class_3218 level, class_2338 pos) {
        if (pos == null || !level.method_22340(pos) || !level.method_8621().method_11952(pos)) {
            return null;
        }
        class_2680 state = level.method_8320(pos);
        // The first block kind is a store on its own whenever its block entity is a class_1263.
        if (state.method_27852(class_2246.field_16328)) {
            return level.method_8321(pos) instanceof class_1263 ? pos.method_10062() : null;
        }
        if (!state.method_27852(class_2246.field_10034)
            && !state.method_27852(class_2246.field_10380)) return null;
        if (!(level.method_8321(pos) instanceof class_1263)) return null;
        class_2745 type = state.method_11654(class_2281.field_10770);
        // For the other two kinds, a field_12569 type means an unpaired block, which is its own
        // canonical position.
        if (type == class_2745.field_12569) return pos.method_10062();
        // Otherwise the partner is the neighbour in the direction method_9758 gives. It must be
        // loaded, the same block, of a different non-field_12569 type, share the field_10768
        // value, point back at pos and hold a class_1263; if any of these fails, the half is
        // rejected.
        class_2338 other = pos.method_10093(class_2281.method_9758(state));
        if (!level.method_22340(other) || !level.method_8621().method_11952(other)) return null;
        class_2680 neighbor = level.method_8320(other);
        if (!neighbor.method_27852(state.method_26204())
            || neighbor.method_11654(class_2281.field_10770) == class_2745.field_12569
            || neighbor.method_11654(class_2281.field_10770) == type
            || neighbor.method_11654(class_2281.field_10768) != state.method_11654(class_2281.field_10768)
            || !other.method_10093(class_2281.method_9758(neighbor)).equals(pos)
            || !(level.method_8321(other) instanceof class_1263)) {
            return null;
        }
        // Both halves resolve to whichever of the two positions compares lower, so either one
        // gives the same key.
        return (pos.method_10265(other) <= 0 ? pos : other).method_10062();
    }

    public CourierRoutes() {
    }

    /**
     * On load, each station keeps at most LOAD_LIMIT routes. Routes whose ends are equal, or whose
     * id was already seen, are dropped, and a later entry at the same position replaces an earlier
     * one.
     */
    private CourierRoutes(List<SavedStation> entries) {
        for (SavedStation entry : entries) {
            Station station = new Station();
            station.paused = entry.paused();
            Set<UUID> seen = new HashSet<>();
            for (Route route : entry.routes()) {
                if (station.routes.size() >= LOAD_LIMIT) break;
                if (!route.source().equals(route.destination()) && seen.add(route.id())) {
                    station.routes.add(route);
                }
            }
            stations.put(entry.position().method_10062(), station);
        }
    }

    /**
     * Stations with no routes, such as ones that were only paused, are written too.
     */
    private List<SavedStation> savedStations() {
        return stations.entrySet().stream()
            .map(entry -> new SavedStation(entry.getKey(), entry.getValue().paused,
                List.copyOf(entry.getValue().routes)))
            .toList();
    }

    /**
     * Any parse error throws through getOrThrow.
     */
    static CourierRoutes load(class_2487 root, class_7225.class_7874 registries) {
        return CODEC.parse(registries.method_57093(class_2509.field_11560), root).getOrThrow();
    }

    class_2487 save(class_2487 root, class_7225.class_7874 registries) {
        class_2520 encoded = CODEC.encodeStart(registries.method_57093(class_2509.field_11560), this)
            .getOrThrow();
        // The encoded fields are merged into root with method_10543, and root is returned; any
        // other encoded shape is an error.
        if (encoded instanceof class_2487 compound) return root.method_10543(compound);
        throw new IllegalStateException("Courier routes must encode to a compound");
    }

    private record SavedStation(class_2338 position, boolean paused,
                                List<Route> routes) {
        private static final Codec<SavedStation> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_2338.field_25064.fieldOf("Position").forGetter(SavedStation::position),
                Codec.BOOL.fieldOf("Paused").forGetter(SavedStation::paused),
                ROUTE_CODEC.listOf().fieldOf("Routes").forGetter(SavedStation::routes))
            .apply(i, SavedStation::new));
    }

    /**
     * Mutable per-station state. add, setItemTypes and remove change routes in place.
     */
    private static final class Station {
        boolean paused;
        final List<Route> routes = new ArrayList<>();
    }

    public record Route(UUID id, class_2338 source, class_2338 destination, class_1799 filter,
                        Optional<List<String>> itemTypes) {
        public Route(UUID id, class_2338 source, class_2338 destination, class_1799 filter) {
            this(id, source, destination, filter, Optional.empty());
        }

        /**
         * Normalizes every route, however it is built. Positions go through method_10062. Item
         * types are parsed with class_2960.method_12829, and entries that give null or
         * minecraft:air are dropped. The rest are deduplicated, sorted and cut to MAX_ITEM_TYPES,
         * so [minecraft:wheat, minecraft:air, minecraft:bread, minecraft:wheat] becomes
         * [minecraft:bread, minecraft:wheat].
         */
        public Route {
            id = Objects.requireNonNull(id);
            source = Objects.requireNonNull(source).method_10062();
            destination = Objects.requireNonNull(destination).method_10062();
            itemTypes = itemTypes
                .map(types -> types.stream()
                    .map(class_2960::method_12829)
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .filter(type -> !"minecraft:air".equals(type))
                    .distinct()
                    .sorted()
                    .limit(MAX_ITEM_TYPES)
                    .toList());
            // When item types are present, the stack filter is replaced by field_8037, so the two
            // rules never both apply. A non-empty filter has method_7939(1) applied to the stored
            // instance.
            filter = itemTypes.isPresent() ? class_1799.field_8037
                : Objects.requireNonNull(filter).method_7972();
            if (!filter.method_7960()) filter.method_7939(1);
        }

        public class_1799 filter() {
            return filter.method_7972();
        }

        /**
         * Empty stacks never match. With item types present, only the item's registry id counts;
         * otherwise an empty filter accepts any stack, and a non-empty one needs method_31577 to
         * agree.
         */
        public boolean matches(class_1799 stack) {
            if (stack.method_7960()) return false;
            if (itemTypes.isPresent()) return itemTypes.get().contains(CourierRoutes.itemType(stack));
            return filter.method_7960() || class_1799.method_31577(filter, stack);
        }

        /**
         * The item-type lists are already sorted and deduplicated, so the same set compares equal
         * whatever order it was given in.
         */
        private boolean sameSelection(Route other) {
            return source.equals(other.source)
                && destination.equals(other.destination)
                && itemTypes.equals(other.itemTypes)
                && (filter.method_7960() && other.filter.method_7960()
                || class_1799.method_31577(filter, other.filter));
        }
    }
}
