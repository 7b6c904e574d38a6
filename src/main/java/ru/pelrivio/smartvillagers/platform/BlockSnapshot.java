/*
 * Captures a position's block state and any block-entity data when it is created, so both can be
 * written back later with restore.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_5321;

public final class BlockSnapshot {
    private final class_1937 level;
    private final class_2338 pos;
    private final class_2680 state;
    private final class_2487 data;

    private BlockSnapshot(class_1937 level, class_2338 pos) {
        this.level = level;
        this.pos = pos.method_10062();
        this.state = level.method_8320(pos);
        class_2586 blockEntity = level.method_8321(pos);
        // Data stays null when there is no block entity, which tells restore to skip recreating
        // one.
        this.data = blockEntity == null ? null : blockEntity.method_38242(level.method_30349());
    }

    /**
     * Reads the block at pos from level right away; later changes to the world do not alter this
     * snapshot.
     */
    public static BlockSnapshot create(class_5321<class_1937> dimension, class_1937 level, class_2338 pos) {
        return new BlockSnapshot(level, pos);
    }

    public class_2338 getPos() {
        return pos;
    }

    public class_2680 getReplacedBlock() {
        return state;
    }

    public class_1937 getLevel() {
        return level;
    }

    public boolean restore(int flags) {
        boolean changed = level.method_8652(pos, state, flags);
        if (data != null) {
            // A new block entity is built from the saved data for the restored state. The return
            // value still reflects only the state write, even when this yields null.
            class_2586 blockEntity = class_2586.method_11005(pos, state, data, level.method_30349());
            if (blockEntity != null) level.method_8438(blockEntity);
        }
        return changed;
    }

    public boolean restore(boolean force, boolean notify) {
        // notify selects a flags value of 3, otherwise 2.
        return restore(notify ? 3 : 2);
    }
}
