// Stand-in for the Fabric API (not the real library): written from the mod's callers.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

/** Client connection events; the host fires DISCONNECT when the in-process client leaves the server. */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {
    }

    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class, listeners -> (handler, client) -> {
        for (Disconnect listener : listeners) {
            listener.onPlayDisconnect(handler, client);
        }
    });

    @FunctionalInterface
    public interface Disconnect {
        /** handler: the client's connection handler (the stand-in passes whatever object stands for it, or null). */
        void onPlayDisconnect(Object handler, class_310 client);
    }
}
