/*
 * Static helpers behind the mining controller menu. They build translation keys under
 * screen.smartvillagers.mining., decide whether a player may use the controller block, and find
 * and validate stations within 32 blocks of it. They also scan containers around a station for
 * storage, a pickaxe and room for cobblestone. supplies feeds nextStep, which reduces these checks
 * to the translation key of the next thing the player must do. open runs canUse before creating
 * the menu.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_747;

import ru.pelrivio.smartvillagers.MinerProfession;
import ru.pelrivio.smartvillagers.MiningController;
import ru.pelrivio.smartvillagers.config.SmartVillagersConfig;

public final class MiningControls {
    /**
     * Stations count only within this spherical radius of the controller. validStation uses its
     * square, 1024.
     */
    public static final int STATION_RADIUS = 32;

    private MiningControls() {
    }

    public static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469("screen.smartvillagers.mining." + key, args);
    }

    /**
     * The results of one container scan around a station.
     */
    record Supplies(boolean storageFound, boolean pickaxeFound, boolean roomForCobblestone) {
    }

    static int storageRadius() {
        // The configured radius is capped at 16, which bounds the scan box in supplies.
        return Math.min(16, SmartVillagersConfig.STORAGE_RADIUS.get());
    }

    static Supplies supplies(class_3218 level, class_2338 station, class_1646 worker) {
        boolean storage = false;
        // The pickaxe already counts as found when the worker holds a tool. The scan below can
        // also set it.
        boolean pickaxe = worker != null && !MinerWork.tool(worker).method_7960();
        boolean room = false;
        int radius = storageRadius();
        class_1799 cobblestone = new class_1799(class_1802.field_20412);
        // Scans a box of (2r+1) by 7 by (2r+1) around the station. With r = 16 that is 33 × 7 × 33
        // = 7623 positions. Unloaded positions are skipped.
        for (class_2338 position : class_2338.method_10097(station.method_10069(-radius, -3, -radius),
            station.method_10069(radius, 3, radius))) {
            if (!level.method_22340(position)) {
                continue;
            }
            class_2680 state = level.method_8320(position);
            // Only three specific container block types count, and only when their block entity is
            // an inventory.
            if (!(state.method_27852(class_2246.field_10034) || state.method_27852(class_2246.field_10380)
                || state.method_27852(class_2246.field_16328))
                || !(level.method_8321(position) instanceof class_1263 inventory)) {
                continue;
            }
            storage = true;
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5438(slot);
                pickaxe |= stack.method_31573(class_3489.field_42614);
                // A slot has room when it accepts cobblestone and is either empty or holds
                // matching cobblestone below the smaller of the container limit and the stack
                // maximum. For example, 63 of 64 counts as room, while 64 of 64 does not.
                room |= inventory.method_5437(slot, cobblestone)
                    && (stack.method_7960()
                    || class_1799.method_31577(stack, cobblestone)
                    && stack.method_7947() < Math.min(inventory.method_5444(), stack.method_7914()));
            }
        }
        return new Supplies(storage, pickaxe, room);
    }

    /**
     * Checks run in a fixed priority and only the first one that fails is reported: miner, config
     * switch, daytime, pickaxe, storage, cobblestone room, stored plan, then pause state. Missing
     * room is reported only while the miner holds a tool.
     */
    static String nextStep(class_3218 level, class_1646 worker, Supplies supplies, MiningPlans.Plan configured) {
        if (worker == null) {
            return "next_worker";
        }
        if (!SmartVillagersConfig.MINERS_WORK.get()) {
            return "next_disabled";
        }
        if (!level.method_8530()) {
            return "next_day";
        }
        if (!supplies.pickaxeFound()) {
            return "next_pickaxe";
        }
        if (!supplies.storageFound()) {
            return "next_storage";
        }
        if (!supplies.roomForCobblestone() && !MinerWork.tool(worker).method_7960()) {
            return "next_space";
        }
        if (configured == null) {
            return "next_configure";
        }
        return configured.paused() ? "next_start" : "next_status";
    }

    public static boolean open(class_3222 player, class_2338 controller) {
        if (!canUse(player, player.method_51469(), controller)) {
            return false;
        }
        // The menu factory ignores its player argument and binds the menu to this player and
        // controller.
        player.method_17355(new class_747((id, inventory, ignored) ->
            new MiningControlMenu(id, inventory, player, controller), tr("title")));
        return true;
    }

    static boolean canUse(class_3222 player, class_3218 level, class_2338 controller) {
        return player.method_5805() && !player.method_7325()
            && player.method_51469() == level
            && level.method_22340(controller)
            && level.method_8621().method_11952(controller)
            && player.method_5707(class_243.method_24953(controller)) <= 64.0
            && level.method_8320(controller).method_27852(MiningController.BLOCK.get());
    }

    static boolean validStation(class_3218 level, class_2338 controller, class_2338 station) {
        // 1024 is 32 squared, the same sphere that stations() searches, and the station block must
        // still be present.
        return station != null && controller.method_10262(station) <= 1024.0
            && level.method_22340(station)
            && level.method_8621().method_11952(station)
            && level.method_8320(station).method_27852(MinerProfession.STATION.get());
    }

    /**
     * Looks only at chunks the chunk lookup returns. Any chunk for which it returns null is
     * skipped.
     */
    public static List<class_2338> stations(class_3218 level, class_2338 controller) {
        List<class_2338> result = new ArrayList<>();
        int minY = Math.max(level.method_31607(), controller.method_10264() - STATION_RADIUS);
        int maxY = Math.min(level.method_31600() - 1, controller.method_10264() + STATION_RADIUS);
        // >> binds more loosely than + and -, so this is (x - 32) >> 4. The arithmetic shift
        // floors, so x = -5 gives -37 >> 4 = -3.
        int minChunkX = controller.method_10263() - STATION_RADIUS >> 4;
        int maxChunkX = controller.method_10263() + STATION_RADIUS >> 4;
        int minChunkZ = controller.method_10260() - STATION_RADIUS >> 4;
        int maxChunkZ = controller.method_10260() + STATION_RADIUS >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                class_2818 chunk = level.method_14178().method_21730(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                class_2826[] sections = chunk.method_12006();
                for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                    // + binds more tightly than <<, so this is (bottom section + index) × 16. For
                    // example, a bottom section of -4 at index 1 gives Y = -48.
                    int baseY = chunk.method_32891() + sectionIndex << 4;
                    class_2826 section = sections[sectionIndex];
                    // Skips sections entirely outside the Y range and sections whose block states
                    // contain no station, avoiding the per-block loop.
                    if (baseY > maxY || baseY + 15 < minY
                        || !section.method_19523(state -> state.method_27852(MinerProfession.STATION.get()))) {
                        continue;
                    }
                    int minLocalY = Math.max(0, minY - baseY);
                    int maxLocalY = Math.min(15, maxY - baseY);
                    for (int localY = minLocalY; localY <= maxLocalY; localY++) {
                        for (int localX = 0; localX < 16; localX++) {
                            for (int localZ = 0; localZ < 16; localZ++) {
                                if (!section.method_12254(localX, localY, localZ)
                                    .method_27852(MinerProfession.STATION.get())) {
                                    continue;
                                }
                                class_2338 position = new class_2338((chunkX << 4) + localX,
                                    baseY + localY, (chunkZ << 4) + localZ);
                                // The chunk box is square, so this check trims the results to the
                                // 32-block sphere. It also drops positions outside the world
                                // border.
                                if (controller.method_10262(position) <= STATION_RADIUS * STATION_RADIUS
                                    && level.method_8621().method_11952(position)) {
                                    result.add(position);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorted by distance, then x, y and z, so stations at equal distance keep the same order
        // between calls. The menu's index-based cycling relies on this.
        result.sort(Comparator.comparingDouble((class_2338 position) -> position.method_10262(controller))
            .thenComparingInt(class_2382::method_10263)
            .thenComparingInt(class_2382::method_10264)
            .thenComparingInt(class_2382::method_10260));
        return List.copyOf(result);
    }
}
