// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

// Raid: an active raid, the waves it has spawned and the raiders still in it.
public class class_3765 {
    private final class_2338 center;
    private final Set<class_3763> raiders = new LinkedHashSet<>();
    private boolean active = true;
    private int groupsSpawned;

    public class_3765(class_2338 center) {
        this.center = center.method_10062();
    }

    public boolean method_16504() { return active; } // isActive

    public void stop() { active = false; }

    public int method_16490() { return groupsSpawned; } // getGroupsSpawned

    // Counts a new wave and adds its raiders.
    public void spawnWave(Iterable<class_3763> wave) {
        groupsSpawned++;
        for (class_3763 raider : wave) raiders.add(raider);
    }

    public void removeRaider(class_3763 raider) {
        raiders.remove(raider);
    }

    public int method_16517() { return raiders.size(); } // getRaiderCount

    public int method_20016(class_1267 difficulty) { // getMaxWaves
        return switch (difficulty) {
            case field_5805 -> 3;
            case field_5802 -> 5;
            case field_5807 -> 7;
            default -> 0;
        };
    }
}
