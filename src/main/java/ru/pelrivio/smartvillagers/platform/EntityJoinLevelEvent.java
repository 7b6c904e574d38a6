/*
 * Immutable pair of an entity and the level it joined; FabricBridge posts it when an entity loads.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

public record EntityJoinLevelEvent(class_1297 entity, class_1937 level) {
    public class_1297 getEntity() { return entity; }
    public class_1937 getLevel() { return level; }
}
