/*
 * Builds three fixed room plans (laboratory, market and restaurant) on a shared Room shell, and
 * repairs the double-door hinges in jobs saved from those plans. Room fills a LinkedHashMap keyed
 * by position. A later put at the same position replaces the state but keeps that position's first
 * insertion slot, and blueprint() turns the map into an ordered cell list. repairSavedDoors only
 * replaces cells in place and never changes list size or order, so the caller's finished BitSet
 * still points at the same cells.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2750;
import net.minecraft.class_2756;

import ru.pelrivio.smartvillagers.BusinessProfessions;
import ru.pelrivio.smartvillagers.CookProfession;
import ru.pelrivio.smartvillagers.ScienceProfession;

final class CivicBlueprints {
    private CivicBlueprints() {
    }

    /**
     * New plans are built on every call, and the list order is laboratory, market, restaurant.
     */
    static List<Blueprint> builtins() {
        return List.of(laboratory(), market(), restaurant());
    }

    /**
     * Finds pairs of lower halves where one has hinge field_12588 and its partner has field_12586
     * with the same facing, and where each has a matching upper half directly above. It then swaps
     * the two hinges on every leaf that has no finished half.
     */
    static List<Blueprint.Cell> repairSavedDoors(
            String blueprint,
            List<Blueprint.Cell> cells,
            BitSet finished
    ) {
        // Only the built-in plans get their double-door hinges repaired; other blueprints keep their data.
        if (!List.of("builtin:laboratory", "builtin:market", "builtin:restaurant").contains(blueprint)) {
            return cells;
        }
        // Maps each relative position to its cell index; if a position repeats, the later index
        // wins.
        Map<class_2338, Integer> indexByPosition = new LinkedHashMap<>();
        for (int i = 0; i < cells.size(); i++) {
            indexByPosition.put(cells.get(i).pos(), i);
        }
        // Stays null until a leaf is rewritten, so an untouched plan returns the very same list
        // instance; Job.load compares references to detect a repair.
        List<Blueprint.Cell> repaired = null;
        for (int i = 0; i < cells.size(); i++) {
            Blueprint.Cell lowerCell = cells.get(i);
            class_2680 lower = lowerCell.state();
            // A match starts only from a lower half with hinge field_12588 and requires the
            // partner to have field_12586, so each pair is found from one side only.
            if (!lower.method_27852(class_2246.field_10149)
                    || lower.method_11654(class_2323.field_10946) != class_2756.field_12607
                    || lower.method_11654(class_2323.field_10941) != class_2750.field_12588) {
                continue;
            }
            class_2350 direction = lower.method_11654(class_2323.field_10938);
            // The partner lies one step along the facing turned by method_10160, and each lower
            // half needs a cell directly above it via method_10084.
            Integer paired = indexByPosition.get(lowerCell.pos().method_10093(direction.method_10160()));
            Integer upper = indexByPosition.get(lowerCell.pos().method_10084());
            if (paired == null || upper == null) {
                continue;
            }
            Blueprint.Cell pairedCell = cells.get(paired);
            class_2680 lowerRight = pairedCell.state();
            Integer pairedUpper = indexByPosition.get(pairedCell.pos().method_10084());
            // The pair qualifies only if the partner shares this facing and each upper cell equals
            // its own lower state with the half set to field_12609, so the halves differ in
            // nothing else.
            if (pairedUpper == null
                    || !lowerRight.method_27852(class_2246.field_10149)
                    || lowerRight.method_11654(class_2323.field_10946) != class_2756.field_12607
                    || lowerRight.method_11654(class_2323.field_10938) != direction
                    || lowerRight.method_11654(class_2323.field_10941) != class_2750.field_12586
                    || !cells.get(upper).state().equals(lower.method_11657(class_2323.field_10946, class_2756.field_12609))
                    || !cells.get(pairedUpper).state().equals(
                    lowerRight.method_11657(class_2323.field_10946, class_2756.field_12609))) {
                continue;
            }
            // Slot 0 is this leaf and gets field_12586, slot 1 is the partner and gets
            // field_12588, which swaps the two hinges.
            int[] lowerIndexes = new int[]{i, paired};
            int[] upperIndexes = new int[]{upper, pairedUpper};
            class_2750[] hinges = new class_2750[]{class_2750.field_12586, class_2750.field_12588};
            for (int pair = 0; pair < lowerIndexes.length; pair++) {
                // A leaf is only rewritten while neither of its halves has been built.
                if (finished.get(lowerIndexes[pair]) || finished.get(upperIndexes[pair])) {
                    continue;
                }
                // The copy is made on the first rewrite; all lookups above keep reading the
                // original cells.
                if (repaired == null) {
                    repaired = new ArrayList<>(cells);
                }
                for (int index : new int[]{lowerIndexes[pair], upperIndexes[pair]}) {
                    Blueprint.Cell cell = cells.get(index);
                    // Only the hinge property changes; position, facing and half are kept.
                    class_2680 state = cell.state().method_11657(class_2323.field_10941, hinges[pair]);
                    repaired.set(index, new Blueprint.Cell(cell.pos(), state));
                }
            }
        }
        // The returned copy is immutable and keeps the input's size and order.
        return repaired == null ? cells : List.copyOf(repaired);
    }

    /**
     * A 9x9 shell whose interior blocks stand at y=1 on the y=0 floor; the two TEST_SUBJECT blocks
     * sit two cells either side of the LAB_TABLE at x=4.
     */
    private static Blueprint laboratory() {
        Room room = new Room(9, 9, class_2246.field_10360, class_2246.field_10148);
        room.put(4, 1, 4, ScienceProfession.LAB_TABLE.get());
        room.put(6, 1, 4, ScienceProfession.TEST_SUBJECT.get());
        room.put(2, 1, 4, ScienceProfession.TEST_SUBJECT.get());
        room.put(1, 1, 7, class_2246.field_10504);
        room.put(2, 1, 7, class_2246.field_10504);
        room.put(6, 1, 6, class_2246.field_10333);
        room.put(2, 1, 6, class_2246.field_16328);
        room.put(6, 1, 7, class_2246.field_9980);
        return room.blueprint("builtin:laboratory");
    }

    /**
     * An 11x9 shell; the loops below place four stacks at x in {2,8} and z in {3,5}, each a
     * field_16328 block at y=1 with a MARKET_SHELF on top at y=2.
     */
    private static Blueprint market() {
        Room room = new Room(11, 9, class_2246.field_10056, class_2246.field_10161);
        room.put(5, 1, 6, BusinessProfessions.MARKET_DESK.get());
        room.put(5, 1, 3, BusinessProfessions.CASH_REGISTER.get());
        room.put(8, 1, 7, BusinessProfessions.CLEANING_STATION.get());
        for (int x : new int[]{2, 8}) {
            for (int z : new int[]{3, 5}) {
                room.put(x, 1, z, class_2246.field_16328);
                room.put(x, 2, z, BusinessProfessions.MARKET_SHELF.get());
            }
        }
        room.put(2, 1, 7, class_2246.field_16328);
        return room.blueprint("builtin:market");
    }

    private static Blueprint restaurant() {
        Room room = new Room(11, 9, class_2246.field_10104, class_2246.field_10148);
        room.put(2, 1, 6, BusinessProfessions.RESTAURANT_DESK.get());
        room.put(5, 1, 6, BusinessProfessions.SERVING_STATION.get());
        room.put(2, 1, 7, BusinessProfessions.CLEANING_STATION.get());
        room.put(8, 1, 6, CookProfession.TABLE.get());
        room.put(8, 1, 7, class_2246.field_16328);
        room.put(7, 1, 7, class_2246.field_16334);
        // At x=2 and x=8 this puts a field_10620 block with field_10484 above it at z=3, flanked
        // at z=2 and z=4 by field_10563 blocks whose field_11571 is set to opposite directions.
        for (int x : new int[]{2, 8}) {
            room.put(x, 1, 3, class_2246.field_10620);
            room.put(x, 2, 3, class_2246.field_10484);
            room.put(x, 1, 2, class_2246.field_10563.method_9564()
                    .method_11657(class_2510.field_11571, class_2350.field_11035));
            room.put(x, 1, 4, class_2246.field_10563.method_9564()
                    .method_11657(class_2510.field_11571, class_2350.field_11043));
        }
        return room.blueprint("builtin:restaurant");
    }

    /**
     * Shell with the floor at y=0, walls on the outer ring for y=1 to 3, a full layer at y=4 and a
     * two-wide door in the z=0 wall; furniture put later overrides the shell at the same position.
     */
    private static final class Room {
        private final Map<class_2338, class_2680> blocks = new LinkedHashMap<>();

        Room(int width, int length, class_2248 floor, class_2248 wall) {
            // The door columns are width/2 and width/2+1, which gives x=4 and 5 for width 9 and
            // x=5 and 6 for width 11.
            int door = width / 2;
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < length; z++) {
                    put(x, 0, z, floor);
                    boolean edge = x == 0 || z == 0 || x == width - 1 || z == length - 1;
                    boolean corner = (x == 0 || x == width - 1) && (z == 0 || z == length - 1);
                    for (int y = 1; y <= 3; y++) {
                        // Interior columns get no wall; the two door columns on z=0 skip y=1 and
                        // 2, which the door halves fill, but keep a block at y=3.
                        if (!edge || z == 0 && (x == door || x == door + 1) && y < 3) {
                            continue;
                        }
                        // Windows are only at y=2 and stay two cells from each corner, so they run
                        // along z from 2 to length-3 on the x walls and along x from 2 to width-3
                        // on the z walls; for a 9x9 room that is 2 to 6.
                        boolean window = y == 2 && !corner
                                && (x == 0 || x == width - 1 ? z >= 2 && z <= length - 3 : x >= 2 && x <= width - 3);
                        put(x, y, z, corner ? class_2246.field_10037 : window ? class_2246.field_10033 : wall);
                    }
                    // Every column, walls included, gets the y=4 block, so that layer covers the
                    // whole footprint.
                    put(x, 4, z, class_2246.field_9975);
                }
            }
            // i=0 puts both halves at x=door with hinge field_12586 and i=1 puts them at x=door+1
            // with field_12588; both face field_11035.
            for (int i = 0; i < 2; i++) {
                class_2680 lower = class_2246.field_10149.method_9564()
                        .method_11657(class_2323.field_10938, class_2350.field_11035)
                        .method_11657(class_2323.field_10941, i == 0 ? class_2750.field_12586 : class_2750.field_12588);
                put(door + i, 1, 0, lower.method_11657(class_2323.field_10946, class_2756.field_12607));
                put(door + i, 2, 0, lower.method_11657(class_2323.field_10946, class_2756.field_12609));
            }
            // Four field_10171 blocks replace y=4 cells at x in {2, width-3} and z in {2,
            // length-3}; for 11x9 they land at (2,2), (2,6), (8,2) and (8,6).
            for (int x : new int[]{2, width - 3}) {
                for (int z : new int[]{2, length - 3}) {
                    put(x, 4, z, class_2246.field_10171);
                }
            }
        }

        void put(int x, int y, int z, class_2248 block) {
            put(x, y, z, block.method_9564());
        }

        void put(int x, int y, int z, class_2680 state) {
            blocks.put(new class_2338(x, y, z), state);
        }

        /**
         * Cells come out in map insertion order, so the first put at a position fixes its index
         * even when the state is overwritten later.
         */
        Blueprint blueprint(String id) {
            List<Blueprint.Cell> cells = new ArrayList<>();
            blocks.forEach((position, state) -> cells.add(new Blueprint.Cell(position, state)));
            return new Blueprint(id, cells);
        }
    }
}
