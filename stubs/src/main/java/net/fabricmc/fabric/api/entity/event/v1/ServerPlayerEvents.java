// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

/** Player events; the host fires COPY_FROM when a player is respawned or returns from the End. */
public final class ServerPlayerEvents {
    private ServerPlayerEvents() {
    }

    public static final Event<CopyFrom> COPY_FROM = EventFactory.createArrayBacked(CopyFrom.class, listeners -> (oldPlayer, newPlayer, alive) -> {
        for (CopyFrom listener : listeners) {
            listener.copyFromPlayer(oldPlayer, newPlayer, alive);
        }
    });

    @FunctionalInterface
    public interface CopyFrom {
        /** alive is false when the old player died, true when it changed dimension alive. */
        void copyFromPlayer(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
    }
}
