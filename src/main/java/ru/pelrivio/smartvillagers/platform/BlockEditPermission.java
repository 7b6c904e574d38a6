/*
 * Defines a Fabric event through which listeners can refuse a block edit by an actor at a
 * position. The edit can be a placement or, when isPlacing is false, another kind of change.
 */
package ru.pelrivio.smartvillagers.platform;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

@FunctionalInterface
public interface BlockEditPermission {
    /**
     * The combined invoker asks listeners in order and stops at the first false. With no listeners
     * it returns true, so edits are allowed by default.
     */
    Event<BlockEditPermission> EVENT = EventFactory.createArrayBacked(BlockEditPermission.class, listeners -> (level, pos, actor, state, isPlacing) -> {
        for (BlockEditPermission listener : listeners) if (!listener.allow(level, pos, actor, state, isPlacing)) return false;
        return true;
    });

    boolean allow(class_1937 level, class_2338 pos, class_1297 actor, class_2680 state, boolean isPlacing);
}
