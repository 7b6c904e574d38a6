package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1937;

/**
 * Groups tick-phase values with a level tick payload.
 */
public final class TickEvent {
    public enum Phase {
        START,
        END
    }

    public static class LevelTickEvent {
        public final class_1937 level;
        public final Phase phase;

        /**
         * The only constructor fixes phase to END, so instances built here never carry START.
         */
        public LevelTickEvent(class_1937 level) {
            this.level = level;
            this.phase = Phase.END;
        }
    }
}
