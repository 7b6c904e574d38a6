/*
 * Persists villages for the level as saved data. Each village is a set of bell positions with an
 * optional mayor and per-player reputation. resolve joins every village whose bells chain within
 * adjacency range of a bell into one, keeping one mayor and merging reputations. Reputation writes
 * go through villageForReputation, which may create or merge villages. Reads use a lookup that
 * never changes the list and gives neutral results when a bell is ambiguous. Each effective change
 * calls method_80, and the data round-trips through the compound codec via load and save.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

final class VillageLeadershipData extends class_18 {
    /**
     * Maximum history entries kept per player and village, stored newest first.
     */
    static final int HISTORY_LIMIT = 20;
    private static final Comparator<VillageReputation.Entry> NEWEST_FIRST =
            Comparator.comparingLong(VillageReputation.Entry::gameTime).reversed();

    /**
     * score stays within -100..100. tradesSincePoint is the 0..2 remainder of trades not yet
     * turned into a point. history is newest first and at most HISTORY_LIMIT long.
     */
    private record Reputation(
            int score,
            int tradesSincePoint,
            List<VillageReputation.Entry> history) {
    }

    /**
     * Default for players without an entry. Any record equal to it is removed rather than stored,
     * so a zero score with history is still kept.
     */
    private static final Reputation NEUTRAL =
            new Reputation(0, 0, List.of());

    /**
     * bells keep insertion order, and a null mayor means no mayor.
     */
    static final class Village {
        private final Map<UUID, Reputation> reputation = new LinkedHashMap<>();
        final Set<Long> bells = new LinkedHashSet<>();
        UUID mayor;

        Village(long bell) { bells.add(bell); }
    }

    /**
     * find returns the first village containing a bell, so each packed bell is expected in at most
     * one village.
     */
    final List<Village> villages = new ArrayList<>();
    private static final Codec<VillageLeadershipData> CODEC =
            class_2487.field_25128.xmap(VillageLeadershipData::load, data -> data.save(new class_2487()));
    private static final class_10741<VillageLeadershipData> TYPE =
            new class_10741<>("smartvillagers_mayors",
                    VillageLeadershipData::new, CODEC, class_4284.field_45080);

    /**
     * Fetches or creates this data through TYPE, whose factory builds an empty instance.
     */
    static VillageLeadershipData get(class_3218 level) {
        return level.method_17983().method_17924(TYPE);
    }

    /**
     * Adjacent means at most 12 blocks apart vertically and at most 32 blocks apart horizontally,
     * since 1024 is 32 squared. For (0,64,0) and (20,70,24), 400 + 576 = 976 and the y gap is 6,
     * so they are adjacent.
     */
    static boolean adjacent(long first, long second) {
        class_2338 a = class_2338.method_10092(first), b = class_2338.method_10092(second);
        double dx = (double) a.method_10263() - b.method_10263(), dz = (double) a.method_10260() - b.method_10260();
        return Math.abs((long) a.method_10264() - b.method_10264()) <= 12
                && dx * dx + dz * dz <= 1_024D;
    }

    /**
     * Exact membership only: returns null for an unknown bell and never creates a village.
     */
    Village find(class_2338 bell) {
        long key = bell.method_10063();
        return villages.stream().filter(v -> v.bells.contains(key)).findFirst().orElse(null);
    }

    /**
     * Grows the set of linked bells until no village is added, so chains join transitively. With
     * villages at x=0 and x=30 and a new bell at x=60, the new bell reaches the x=30 village,
     * whose bells then reach the x=0 one, and all three merge.
     */
    Village resolve(class_2338 bell) {
        long key = bell.method_10063();
        Set<Long> linked = new LinkedHashSet<>();
        linked.add(key);
        List<Village> found = new ArrayList<>();
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Village village : villages) {
                if (found.contains(village) || village.bells.stream().noneMatch(existingBell ->
                        linked.stream().anyMatch(linkedBell -> adjacent(existingBell, linkedBell)))) {
                    continue;
                }
                found.add(village);
                linked.addAll(village.bells);
                changed = true;
            }
        }
        // A single village that already holds the bell is returned as it is, without rewriting the
        // list or calling method_80.
        if (found.size() == 1 && found.get(0).bells.contains(key)) {
            return found.get(0);
        }
        // The village with the smallest packed bell survives; a new village is made only when no
        // neighbour was found.
        found.sort(Comparator.comparingLong(v -> v.bells.stream().mapToLong(Long::longValue).min().orElse(key)));
        Village result = found.isEmpty() ? new Village(key) : found.get(0);
        // The first non-null mayor in that order is kept, and the mayors of the other merged
        // villages are dropped.
        UUID incumbent = found.stream().map(v -> v.mayor).filter(Objects::nonNull).findFirst().orElse(null);
        result.bells.addAll(linked);
        result.mayor = incumbent;
        // Different bell anchors identify aspects of the same village; reputation
        // is a relationship between a player and that village rather than between
        // a player and a particular bell block.
        for (Village previous : found) {
            // The surviving village keeps its own entries, and each other village's entries are
            // merged in per player by mergeReputation.
            if (previous == result) continue;
            previous.reputation.forEach((playerId, score) -> result.reputation.merge(
                    playerId, score, VillageLeadershipData::mergeReputation));
        }
        // Every merged village is removed and the survivor is added back at the end of the list.
        villages.removeAll(found);
        villages.add(result);
        method_80();
        return result;
    }

    /**
     * Keeps a mayor at the head of at most one village by clearing the same UUID elsewhere. A null
     * mayor just clears this village, and an unchanged mayor returns without calling method_80.
     */
    void claim(Village village, UUID mayor) {
        if (Objects.equals(village.mayor, mayor)) return;
        if (mayor != null) {
            for (Village other : villages) {
                if (other != village && mayor.equals(other.mayor)) other.mayor = null;
            }
        }
        village.mayor = mayor;
        method_80();
    }

    /**
     * Clears this mayor from every village; mayor must not be null.
     */
    void release(UUID mayor) {
        for (Village village : villages) {
            if (mayor.equals(village.mayor)) { village.mayor = null; method_80(); }
        }
    }

    int reputation(class_2338 bell, UUID playerId) {
        Village village = villageForReputationRead(bell);
        return village == null
                ? NEUTRAL.score()
                : village.reputation.getOrDefault(playerId, NEUTRAL).score();
    }

    List<VillageReputation.Entry> history(class_2338 bell, UUID playerId) {
        Village village = villageForReputationRead(bell);
        return village == null
                ? List.of()
                : village.reputation.getOrDefault(playerId, NEUTRAL).history();
    }

    /**
     * Uses an exact bell match first, else the one village with an adjacent bell. It returns null
     * when none or several qualify, and never creates or merges anything.
     */
    private Village villageForReputationRead(class_2338 bell) {
        Village village = find(bell);
        if (village != null) return village;
        long key = bell.method_10063();
        for (Village candidate : villages) {
            if (candidate.bells.stream().noneMatch(anchor -> adjacent(anchor, key))) continue;
            if (village != null) return null; // An ambiguous bridge must not borrow either score.
            village = candidate;
        }
        return village;
    }

    /**
     * Records no history entry, because a negative game time fails the history check in
     * updateReputation.
     */
    int changeReputation(class_2338 bell, UUID playerId, int amount) {
        return changeReputation(
                bell, playerId, amount, VillageReputation.Reason.OTHER, -1L);
    }

    /**
     * May create or merge villages for a new bell. The stored delta is the clamped change, so 95 +
     * 10 stores 100 and records a delta of 5.
     */
    int changeReputation(
            class_2338 bell,
            UUID playerId,
            int amount,
            VillageReputation.Reason reason,
            long gameTime) {
        Village village = villageForReputation(bell);
        Reputation old = village.reputation.getOrDefault(playerId, NEUTRAL);
        int updatedScore = clampScore((long) old.score() + amount);
        updateReputation(
                village,
                playerId,
                old,
                updatedScore,
                old.tradesSincePoint(),
                reason,
                gameTime);
        return updatedScore;
    }

    void recordTrades(class_2338 bell, UUID playerId, int count) {
        recordTrades(bell, playerId, count, -1L);
    }

    /**
     * Every three trades make one point and the rest carries over. With 2 pending and 4 new
     * trades, the total is 6, giving +2 points and 0 left over.
     */
    void recordTrades(class_2338 bell, UUID playerId, int count, long gameTime) {
        if (count <= 0) return;
        Village village = villageForReputation(bell);
        Reputation old = village.reputation.getOrDefault(playerId, NEUTRAL);
        long trades = (long) old.tradesSincePoint() + count;
        int updatedScore = clampScore(old.score() + trades / 3L);
        updateReputation(
                village,
                playerId,
                old,
                updatedScore,
                (int) (trades % 3L),
                VillageReputation.Reason.TRADE,
                gameTime);
    }

    /**
     * Write path: an unknown bell is resolved, which may create a village or merge neighbouring
     * ones.
     */
    private Village villageForReputation(class_2338 bell) {
        Village existing = find(bell);
        return existing == null ? resolve(bell) : existing;
    }

    private void updateReputation(
            Village village,
            UUID playerId,
            Reputation old,
            int score,
            int tradesSincePoint,
            VillageReputation.Reason reason,
            long gameTime) {
        int delta = score - old.score();
        // A call that changes neither score nor remainder returns without calling method_80.
        if (delta == 0 && tradesSincePoint == old.tradesSincePoint()) return;
        List<VillageReputation.Entry> history = old.history();
        // Only a real score change with a known game time adds a history entry. The new entry goes
        // first, followed by at most 19 older entries, so the total stays at 20.
        if (delta != 0 && gameTime >= 0L) {
            List<VillageReputation.Entry> entries = new ArrayList<>(HISTORY_LIMIT);
            entries.add(new VillageReputation.Entry(gameTime, delta, Objects.requireNonNull(reason)));
            entries.addAll(history.subList(0, Math.min(history.size(), HISTORY_LIMIT - 1)));
            history = List.copyOf(entries);
        }
        Reputation updated = new Reputation(score, tradesSincePoint, history);
        // A player back at neutral with empty history is dropped from the map.
        if (updated.equals(NEUTRAL)) village.reputation.remove(playerId);
        else village.reputation.put(playerId, updated);
        method_80();
    }

    private static int clampScore(long score) {
        return (int) Math.max(
                -100L,
                Math.min(100L, score));
    }

    /**
     * Merge rules: scores of 30 and -5 give -5, and 30 and 50 give 50. The pending trade counts
     * take the larger value, and both histories are joined, sorted newest first and cut to 20.
     */
    private static Reputation mergeReputation(Reputation first, Reputation second) {
        // A negative score on either side wins; otherwise the higher score is kept.
        int score = Math.min(first.score(), second.score());
        if (score >= 0) score = Math.max(first.score(), second.score());
        List<VillageReputation.Entry> history = new ArrayList<>(first.history());
        history.addAll(second.history());
        history.sort(NEWEST_FIRST);
        return new Reputation(
                score,
                Math.max(first.tradesSincePoint(), second.tradesSincePoint()),
                List.copyOf(history.subList(0, Math.min(history.size(), HISTORY_LIMIT))));
    }

    /**
     * Skips entries whose GameTime or Delta tag is not of the expected class. It keeps entries
     * with a non-negative time, a non-zero delta within ±200 and a known reason, stops after 20
     * accepted ones in stored order, then sorts them newest first.
     */
    private static List<VillageReputation.Entry> readHistory(class_2487 saved) {
        class_2499 history = SchematicIo.list(saved, "History");
        List<VillageReputation.Entry> entries =
                new ArrayList<>(Math.min(history.size(), HISTORY_LIMIT));
        for (int index = 0; index < history.size()
                && entries.size() < HISTORY_LIMIT; index++) {
            class_2487 entry = SchematicIo.at(history, index);
            if (!(entry.method_10580("GameTime") instanceof class_2503)
                    || !(entry.method_10580("Delta") instanceof class_2497)) {
                continue;
            }
            long gameTime = SchematicIo.number(entry, "GameTime");
            int delta = SchematicIo.integer(entry, "Delta");
            VillageReputation.Reason reason = VillageReputation.Reason.fromId(
                    SchematicIo.text(entry, "Reason"));
            if (gameTime >= 0L
                    && delta != 0
                    && delta >= -200
                    && delta <= 200
                    && reason != null) {
                entries.add(new VillageReputation.Entry(gameTime, delta, reason));
            }
        }
        entries.sort(NEWEST_FIRST);
        return List.copyOf(entries);
    }

    /**
     * A village with no bells is skipped, and its first stored bell seeds the new Village. When
     * the Mayor text is empty no mayor is set.
     */
    static VillageLeadershipData load(class_2487 root) {
        VillageLeadershipData data = new VillageLeadershipData();
        class_2499 list = SchematicIo.list(root, "Villages");
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = SchematicIo.at(list, i);
            long[] bells = SchematicIo.longs(tag, "Bells");
            if (bells.length == 0) continue;
            Village village = new Village(bells[0]);
            for (long bell : bells) village.bells.add(bell);
            String mayor = SchematicIo.text(tag, "Mayor");
            if (!mayor.isEmpty()) village.mayor = UUID.fromString(mayor);
            class_2499 reputation = SchematicIo.list(tag, "Reputation");
            for (int j = 0; j < reputation.size(); j++) {
                class_2487 entry = SchematicIo.at(reputation, j);
                try {
                    UUID playerId = UUID.fromString(SchematicIo.text(entry, "Player"));
                    // Saved values are clamped as they are read: the score to ±100 and the trade
                    // count to 0..2.
                    int score = clampScore(SchematicIo.integer(entry, "Score"));
                    int trades = Math.max(
                            0,
                            Math.min(
                                    2,
                                    SchematicIo.integer(entry, "Trades")));
                    Reputation saved = new Reputation(
                            score, trades, readHistory(entry));
                    // Neutral records are dropped, and repeated entries for one player are merged
                    // as in resolve.
                    if (!saved.equals(NEUTRAL)) {
                        village.reputation.merge(
                                playerId,
                                saved,
                                VillageLeadershipData::mergeReputation);
                    }
                } catch (IllegalArgumentException ignored) {
                    // One corrupt UUID must not discard unrelated settlements or relationships.
                }
            }
            data.villages.add(village);
        }
        return data;
    }

    /**
     * Writes Bells for every village, and writes Mayor, Reputation and History only when present
     * or non-empty. These are the same keys load reads.
     */
    public class_2487 save(class_2487 root) {
        class_2499 list = new class_2499();
        for (Village village : villages) {
            class_2487 tag = new class_2487();
            tag.method_10564("Bells", village.bells.stream().mapToLong(Long::longValue).toArray());
            if (village.mayor != null) tag.method_10582("Mayor", village.mayor.toString());
            if (!village.reputation.isEmpty()) {
                class_2499 reputation = new class_2499();
                for (var entry : village.reputation.entrySet()) {
                    class_2487 saved = new class_2487();
                    saved.method_10582("Player", entry.getKey().toString());
                    saved.method_10569("Score", entry.getValue().score());
                    saved.method_10569("Trades", entry.getValue().tradesSincePoint());
                    List<VillageReputation.Entry> history = entry.getValue().history();
                    if (!history.isEmpty()) {
                        class_2499 savedHistory = new class_2499();
                        for (VillageReputation.Entry change : history) {
                            class_2487 savedChange = new class_2487();
                            savedChange.method_10544("GameTime", change.gameTime());
                            savedChange.method_10569("Delta", change.delta());
                            savedChange.method_10582("Reason", change.reason().id());
                            savedHistory.add(savedChange);
                        }
                        saved.method_10566("History", savedHistory);
                    }
                    reputation.add(saved);
                }
                tag.method_10566("Reputation", reputation);
            }
            list.add(tag);
        }
        root.method_10566("Villages", list);
        return root;
    }
}
