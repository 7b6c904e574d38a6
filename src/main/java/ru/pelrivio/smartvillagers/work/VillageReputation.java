/*
 * Binds reputation to one village bell: the record holds a level and bell and forwards score,
 * history, change and trade calls to VillageLeadershipData, stamping writes with the level's tick
 * counter. forVillager takes the villager's remembered meeting bell when it lies in the same
 * dimension within 96 blocks, and otherwise searches for the nearest bell within 64 blocks and a
 * vertical range of 8.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4140;
import net.minecraft.class_4208;

record VillageReputation(class_3218 level, class_2338 bell) {
    private static final int LOCAL_RADIUS = 64;
    private static final int LOCAL_HEIGHT = 8;
    private static final int MEETING_MEMORY_RADIUS = 96;

    /**
     * fromId inverts id() and returns null for any unknown string, so callers reading stored ids
     * have to handle null.
     */
    enum Reason {
        TRADE("trade"),
        QUEST("quest"),
        HURT("hurt"),
        KILL("kill"),
        OTHER("other");

        private final String id;

        Reason(String id) {
            this.id = id;
        }

        String id() {
            return id;
        }

        static Reason fromId(String id) {
            return switch (id) {
                case "trade" -> TRADE;
                case "quest" -> QUEST;
                case "hurt" -> HURT;
                case "kill" -> KILL;
                case "other" -> OTHER;
                default -> null;
            };
        }
    }

    /**
     * One history item: the tick it was recorded at, the signed change and its cause.
     */
    record Entry(long gameTime, int delta, Reason reason) {
    }

    static Optional<VillageReputation> forVillager(class_1646 villager) {
        if (!(villager.method_73183() instanceof class_3218 level)) {
            return Optional.empty();
        }
        class_2338 position = villager.method_24515();
        // Prefer the remembered meeting point if it is in this dimension and close enough
        Optional<class_2338> meetingBell = villager.method_18868().method_18904(class_4140.field_18440)
                .filter(site -> site.comp_2207().equals(level.method_27983()))
                .map(class_4208::comp_2208)
                .filter(bell -> bell.method_10262(position) <= MEETING_MEMORY_RADIUS * MEETING_MEMORY_RADIUS);
        // Without a usable meeting memory it falls back to a bell search around the villager's own
        // position.
        if (meetingBell.isEmpty()) {
            return nearby(level, position);
        }
        // A remembered bell is kept if it is still field_16332 or if VillageLeadershipData already
        // knows it; otherwise the result is empty and no nearby search is tried.
        return meetingBell
                .filter(bell -> level.method_22340(bell) && level.method_8320(bell).method_27852(class_2246.field_16332)
                        || VillageLeadershipData.get(level).find(bell) != null)
                .map(bell -> new VillageReputation(level, bell));
    }

    static Optional<VillageReputation> nearby(class_3218 level, class_2338 position) {
        return VillageBells.findNearest(level, position, LOCAL_RADIUS, LOCAL_HEIGHT)
                .map(bell -> new VillageReputation(level, bell));
    }

    int score(UUID playerId) {
        return VillageLeadershipData.get(level).reputation(bell, playerId);
    }

    List<Entry> history(UUID playerId) {
        return VillageLeadershipData.get(level).history(bell, playerId);
    }

    /**
     * Changes given no reason are recorded as OTHER; the returned value is whatever
     * changeReputation returns.
     */
    int change(UUID playerId, int amount) {
        return change(playerId, amount, Reason.OTHER);
    }

    int change(UUID playerId, int amount, Reason reason) {
        return VillageLeadershipData.get(level).changeReputation(bell, playerId, amount, reason, level.method_75260());
    }

    void recordTrades(UUID playerId, int count) {
        VillageLeadershipData.get(level).recordTrades(bell, playerId, count, level.method_75260());
    }
}
