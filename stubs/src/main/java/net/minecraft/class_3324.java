// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

// PlayerManager: the connected players, in the order they joined.
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() { return Collections.unmodifiableList(players); } // getPlayerList

    public class_3222 method_14602(UUID uuid) { // getPlayer
        for (class_3222 player : players) if (player.method_5667().equals(uuid)) return player;
        return null;
    }

    // Connects a player: gives it a network handler, puts it into its world, then fires JOIN.
    public void connect(class_3222 player) {
        player.field_13987 = new class_3244(player);
        players.add(player);
        player.method_51469().method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
    }

    // Fires DISCONNECT, then takes the player out of the list and its world.
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        players.remove(player);
        player.method_51469().removeEntity(player);
    }
}
