/*
 * Event holding a level; FabricBridge posts the Post subclass at the end of each world tick.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1937;

public class LevelTickEvent {
    private final class_1937 level;
    protected LevelTickEvent(class_1937 level) { this.level = level; }
    public class_1937 getLevel() { return level; }
    public static final class Post extends LevelTickEvent {
        public Post(class_1937 level) { super(level); }
    }
}
