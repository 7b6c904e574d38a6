// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * LandPathNodeMaker: a mob stands where its feet and head blocks have no collision (doors by the
 * door options, ladders count as free) and the block below has a collision shape, or in a ladder,
 * or in water when it can swim. From a node it steps sideways, up one block, down up to three
 * blocks, or along a ladder.
 */
public class class_14 extends class_8 {
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    @Override
    public boolean passable(class_1922 view, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        class_2680 state = view.method_8320(pos);
        if (state.method_27852(class_2246.field_9983)) return true;
        if (state.method_26204() instanceof class_2323) {
            class_2769<?> open = state.method_26204().method_9595().method_11663("open");
            boolean isOpen = open != null && Boolean.TRUE.equals(state.method_11654(open));
            return method_24() || isOpen && method_23();
        }
        if (state.method_26227().method_15767(class_3486.field_15518)) return false;
        return state.method_26220(view, pos).method_1110();
    }

    private boolean solid(class_1922 view, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        class_2680 state = view.method_8320(pos);
        return !state.method_26220(view, pos).method_1110() || state.method_27852(class_2246.field_9983);
    }

    private boolean ladder(class_1922 view, int x, int y, int z) {
        return view.method_8320(new class_2338(x, y, z)).method_27852(class_2246.field_9983);
    }

    private boolean water(class_1922 view, int x, int y, int z) {
        return view.method_8316(new class_2338(x, y, z)).method_15767(class_3486.field_15517);
    }

    @Override
    public boolean canStand(class_1922 view, int x, int y, int z) {
        if (!passable(view, x, y, z) || !passable(view, x, y + 1, z)) return false;
        return solid(view, x, y - 1, z) || ladder(view, x, y, z) || canSwim() && water(view, x, y, z);
    }

    @Override
    public List<class_9> neighbors(class_1922 view, class_9 node) {
        int x = node.field_40, y = node.field_39, z = node.field_38;
        List<class_9> result = new ArrayList<>();
        for (int[] side : SIDES) {
            int nx = x + side[0], nz = z + side[1];
            if (canStand(view, nx, y, nz)) {
                result.add(new class_9(nx, y, nz));
            } else if (canStand(view, nx, y + 1, nz) && passable(view, x, y + 2, z)) {
                result.add(new class_9(nx, y + 1, nz));
            } else if (passable(view, nx, y, nz) && passable(view, nx, y + 1, nz)) {
                for (int drop = 1; drop <= 3; drop++) {
                    if (canStand(view, nx, y - drop, nz)) {
                        result.add(new class_9(nx, y - drop, nz));
                        break;
                    }
                    if (!passable(view, nx, y - drop, nz)) break;
                }
            }
        }
        if (ladder(view, x, y, z) && canStand(view, x, y + 1, z)) result.add(new class_9(x, y + 1, z));
        if (ladder(view, x, y - 1, z) && canStand(view, x, y - 1, z)) result.add(new class_9(x, y - 1, z));
        return result;
    }
}
