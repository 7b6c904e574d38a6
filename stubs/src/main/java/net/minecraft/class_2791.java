// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

// Chunk: one 16-wide column of sections from Y -64 to 319, plus the block entities in it.
public abstract class class_2791 implements class_1922 {
    public static final int BOTTOM_Y = -64;
    public static final int HEIGHT = 384;

    protected final int chunkX;
    protected final int chunkZ;
    private final class_2826[] sections = new class_2826[HEIGHT >> 4];
    protected final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

    protected class_2791(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826();
    }

    public class_2826[] method_12006() { return sections; } // getSectionArray

    public Set<class_2338> method_12021() { return new LinkedHashSet<>(blockEntities.keySet()); } // getBlockEntityPositions

    public int method_31607() { return BOTTOM_Y; } // getBottomY

    public int method_32891() { return BOTTOM_Y >> 4; } // getBottomSectionCoord

    public static boolean outOfHeight(int y) {
        return y < BOTTOM_Y || y >= BOTTOM_Y + HEIGHT;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState
        int y = pos.method_10264();
        if (outOfHeight(y)) return class_2246.field_10124.method_9564();
        return sections[(y - BOTTOM_Y) >> 4].method_12254(pos.method_10263(), y, pos.method_10260());
    }

    // Stores a state and returns the previous one (nothing is stored outside the height range).
    public class_2680 setState(class_2338 pos, class_2680 state) {
        int y = pos.method_10264();
        if (outOfHeight(y)) return state;
        return sections[(y - BOTTOM_Y) >> 4].method_12256(pos.method_10263(), y, pos.method_10260(), state);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { // getBlockEntity
        return blockEntities.get(pos);
    }
}
