// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;

// ServerPlayNetworkHandler: a connected player's side of the connection (in-process here).
public class class_3244 {
    public class_3222 field_14140; // player
    /** Play channels the player's client announced it listens on (none for a client without the mod). */
    public final java.util.Set<class_2960> channels = new java.util.HashSet<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** The client used (right-clicked) an entity with a hand: Fabric's UseEntityCallback decides first. */
    public class_1269 interactEntity(class_1297 entity, class_1268 hand) {
        return UseEntityCallback.EVENT.invoker().interact(field_14140, field_14140.method_73183(), hand, entity, null);
    }
}
