/*
 * Cancellable block events carrying a level, position and state. Subclasses cover a player
 * breaking a block and an entity placing one or several blocks. Place events take their level and
 * position from a BlockSnapshot of what was there before, while the state passed in is the new
 * block.
 */
package ru.pelrivio.smartvillagers.platform;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public class BlockEvent extends Cancellable {
    private final class_1936 level;
    private final class_2338 pos;
    private final class_2680 state;

    public BlockEvent(class_1936 level, class_2338 pos, class_2680 state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public class_1936 getLevel() {
        return level;
    }

    public class_2338 getPos() {
        return pos;
    }

    public class_2680 getState() {
        return state;
    }

    public static class BreakEvent extends BlockEvent {
        private final class_1657 player;

        public BreakEvent(class_1936 level, class_2338 pos, class_2680 state, class_1657 player) {
            super(level, pos, state);
            this.player = player;
        }

        public class_1657 getPlayer() {
            return player;
        }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final class_1297 entity;
        private final BlockSnapshot snapshot;

        public EntityPlaceEvent(BlockSnapshot snapshot, class_2680 placed, class_1297 entity) {
            // Level and position come from the snapshot, so the snapshot must be non-null, and the
            // event refers to the snapshot's position.
            super(snapshot.getLevel(), snapshot.getPos(), placed);
            this.snapshot = snapshot;
            this.entity = entity;
        }

        public class_1297 getEntity() {
            return entity;
        }

        /**
         * Returns the same value as getState: the state given to the constructor, not the
         * snapshot's replaced block.
         */
        public class_2680 getPlacedBlock() {
            return getState();
        }

        public BlockSnapshot getBlockSnapshot() {
            return snapshot;
        }
    }

    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> snapshots;

        public EntityMultiPlaceEvent(List<BlockSnapshot> snapshots, class_2680 placed, class_1297 e) {
            // The first snapshot supplies the primary position, so an empty list throws
            // IndexOutOfBoundsException here.
            super(snapshots.get(0), placed, e);
            // List.copyOf makes the stored list unmodifiable and independent of the caller's list,
            // and it throws on null elements.
            this.snapshots = List.copyOf(snapshots);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() {
            return snapshots;
        }
    }
}
