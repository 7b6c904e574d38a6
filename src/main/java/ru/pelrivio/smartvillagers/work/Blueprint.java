/*
 * Holds a block structure moved so that its smallest corner sits at 0,0,0, with cells ordered by
 * y, then z, then x, and the bounding size limited to 64 per axis and 131072 cells. rotated gives
 * quarter-turned copies that still start at 0, and builtins generates three small buildings and
 * adds those from CivicBlueprints.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_2680;

final class Blueprint {
    static final int MAX_BLOCKS = 20000;
    static final int MAX_VOLUME = 131072;
    static final int MAX_SIDE = 64;
    final String name;
    final List<Cell> cells;
    final int width;
    final int height;
    final int length;

    record Cell(class_2338 pos, class_2680 state) {
    }

    Blueprint(String name, Collection<Cell> input) {
        // Empty input, or more than MAX_BLOCKS cells, is rejected before any work.
        if (input.isEmpty() || input.size() > MAX_BLOCKS)
            throw new IllegalArgumentException("Empty or oversized blueprint");
        this.name = name;
        // The minimum corner is subtracted from each position, e.g. cells at x 10..14 become 0..4.
        int x = input.stream().mapToInt(cell -> cell.pos().method_10263()).min().orElse(0);
        int y = input.stream().mapToInt(cell -> cell.pos().method_10264()).min().orElse(0);
        int z = input.stream().mapToInt(cell -> cell.pos().method_10260()).min().orElse(0);
        LinkedHashMap<class_2338, class_2680> unique = new LinkedHashMap<>();
        for (Cell c : input) {
            class_2338 p = c.pos().method_10069(-x, -y, -z);
            // Repeated positions are allowed only with the identical state object (reference
            // comparison); the first one is kept.
            class_2680 previous = unique.putIfAbsent(p, c.state());
            if (previous != null && previous != c.state())
                throw new IllegalArgumentException("Conflicting overlapping regions");
        }
        cells = unique.entrySet().stream().map(e -> new Cell(e.getKey(), e.getValue()))
                .sorted(Comparator.<Cell>comparingInt(cell -> cell.pos().method_10264())
                        .thenComparingInt(cell -> cell.pos().method_10260())
                        .thenComparingInt(cell -> cell.pos().method_10263()))
                .toList();
        // Each size is the largest coordinate plus one because positions start at 0.
        width = cells.stream().mapToInt(cell -> cell.pos().method_10263()).max().orElse(0) + 1;
        height = cells.stream().mapToInt(cell -> cell.pos().method_10264()).max().orElse(0) + 1;
        length = cells.stream().mapToInt(cell -> cell.pos().method_10260()).max().orElse(0) + 1;
        // Each side may pass alone yet the product fail, e.g. 64×64×64 = 262144 is over
        // MAX_VOLUME.
        if (width > MAX_SIDE || height > MAX_SIDE || length > MAX_SIDE
                || (long) width * height * length > MAX_VOLUME)
            throw new IllegalArgumentException("Blueprint exceeds 64 blocks per axis / 131072 cells");
    }

    List<Cell> rotated(int turns) {
        // floorMod maps negative turns, e.g. -1 becomes 3; the same index picks the class_2470
        // constant applied to every state.
        int quarter = Math.floorMod(turns, 4);
        class_2470 rotation = class_2470.values()[quarter];
        return cells.stream().map(cell -> {
            int x = cell.pos().method_10263();
            int y = cell.pos().method_10264();
            int z = cell.pos().method_10260();
            // A quarter turn sends (x, z) to (length-1-z, x), so a 5-wide, 7-long footprint
            // becomes 7 wide and 5 long and still starts at 0.
            class_2338 moved = switch (quarter) {
                case 1 -> new class_2338(length - 1 - z, y, x);
                case 2 -> new class_2338(width - 1 - x, y, length - 1 - z);
                case 3 -> new class_2338(z, y, width - 1 - x);
                default -> cell.pos();
            };
            return new Cell(moved, cell.state().method_26186(rotation));
        }).toList();
    }

    static List<Blueprint> builtins() {
        List<Blueprint> list = new ArrayList<>();
        // Kind 0 is 5×5, kind 1 is 7×5 and kind 2 is 7×7, each with a floor at y 0, walls at y
        // 1..3 and a roof at y 4.
        for (int kind = 0; kind < 3; kind++) {
            List<Cell> cells = new ArrayList<>();
            int w = kind == 0 ? 5 : 7;
            int l = kind == 2 ? 7 : 5;
            for (int x = 0; x < w; x++)
                for (int z = 0; z < l; z++) {
                    cells.add(new Cell(new class_2338(x, 0, z), class_2246.field_10445.method_9564()));
                    for (int y = 1; y <= 3; y++) {
                        boolean edge = x == 0 || z == 0 || x == w - 1 || z == l - 1;
                        boolean corner = (x == 0 || x == w - 1) && (z == 0 || z == l - 1);
                        // The doorway is the middle of the z=0 wall at y 1 and 2, e.g. x 2 for
                        // width 5.
                        boolean door = x == w / 2 && z == 0 && y < 3;
                        // The pavilion only has corner pillars
                        if (!edge || door || kind == 2 && !corner)
                            continue;
                        // Corners get one block, the middle height of the two x-side walls
                        // another, and the remaining wall cells a third.
                        cells.add(new Cell(new class_2338(x, y, z), (corner ? class_2246.field_10431
                                : y == 2 && (x == 0 || x == w - 1) ? class_2246.field_10033 : class_2246.field_10161)
                                .method_9564()));
                    }
                    cells.add(new Cell(new class_2338(x, 4, z), class_2246.field_10161.method_9564()));
                }
            list.add(new Blueprint((new String[] { "builtin:cottage", "builtin:workshop", "builtin:pavilion" })[kind],
                    cells));
        }
        list.addAll(CivicBlueprints.builtins());
        return List.copyOf(list);
    }
}
