// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

// PlayerManager: the connected players, in the order they joined.
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    // Each player is saved here when it leaves (playerdata/<uuid>.dat) and read back when it connects again.
    private final Path playerData;

    public class_3324(MinecraftServer server, Path playerData) {
        this.server = server;
        this.playerData = playerData;
    }

    private Path file(class_3222 player) { return playerData.resolve(player.method_5667() + ".dat"); }

    public List<class_3222> method_14571() { return Collections.unmodifiableList(players); } // getPlayerList

    public class_3222 method_14602(UUID uuid) { // getPlayer
        for (class_3222 player : players) if (player.method_5667().equals(uuid)) return player;
        return null;
    }

    // Connects a player: gives it a network handler, puts it into its world, then fires JOIN.
    public void connect(class_3222 player) {
        try {
            if (Files.exists(file(player))) player.method_5651(new class_11368(class_2507.method_30613(file(player), class_2505.method_53898())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.field_13987 = new class_3244(player);
        players.add(player);
        player.method_51469().method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
    }

    // Fires DISCONNECT, saves the player, then takes it out of the list and its world.
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        class_2487 saved = new class_2487();
        player.method_5647(new class_11372(saved));
        try {
            Files.createDirectories(playerData);
            class_2507.method_30614(saved, file(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.remove(player);
        player.method_51469().removeEntity(player);
    }

    // Respawns a player (after death, or alive on leaving the End): a new player entity with the
    // same profile and connection takes its place; COPY_FROM lets the mods copy their data over.
    public class_3222 respawn(class_3222 player, boolean alive) {
        class_3222 fresh = new class_3222(server, player.method_51469(), player.method_7334(), player.method_53823());
        if (alive) fresh.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
        fresh.field_13987 = player.field_13987;
        fresh.field_13987.field_14140 = fresh;
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(player, fresh, alive);
        player.method_51469().removeEntity(player);
        players.set(players.indexOf(player), fresh);
        fresh.method_51469().method_8649(fresh);
        return fresh;
    }
}
