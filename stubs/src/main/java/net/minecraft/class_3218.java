// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

// ServerWorld: the server's world; each tick advances time and ticks every entity through method_18762.
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final class_2802 chunkManager = new class_2802(this);

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, Path dataDirectory) {
        super(registryKey, false);
        this.server = server;
        this.persistentStateManager = new class_26(dataDirectory);
    }

    @Override
    public MinecraftServer method_8503() { return server; } // getServer

    public class_26 method_17983() { return persistentStateManager; } // getPersistentStateManager

    public class_1928 method_64395() { return server.method_3767(); } // getGameRules

    public class_2802 method_14178() { return chunkManager; } // getChunkManager

    public boolean method_37116(long chunkPos) { // isChunkLoaded(ChunkPos.toLong)
        return isChunkLoaded((int) chunkPos, (int) (chunkPos >> 32));
    }

    // One world tick: time moves on, then each entity in the list ticks in order.
    public void tick() {
        if (!method_54719().method_54751()) return;
        time++;
        timeOfDay++;
        for (class_1297 entity : new ArrayList<>(entities)) {
            if (!entity.method_31481()) method_18762(entity);
        }
        removeRemovedEntities();
    }

    public void method_18762(class_1297 entity) { // tickEntity
        entity.method_5773();
    }

    public void method_18763(class_1297 vehicle, class_1297 passenger) { // tickPassenger
        passenger.method_5773();
    }

    @Override
    protected void onEntityLoaded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityUnloaded(class_1297 entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    public Iterable<class_1297> method_27909() { return liveEntities(); } // iterateEntities

    public class_1297 method_66347(UUID uuid) { // getEntity
        class_1297 entity = entitiesByUuid.get(uuid);
        return entity == null || entity.method_31481() ? null : entity;
    }

    @Override
    public List<class_3222> method_18456() { // getPlayers
        List<class_3222> result = new ArrayList<>();
        for (class_1297 entity : liveEntities()) if (entity instanceof class_3222 player) result.add(player);
        return result;
    }

    // spawnParticles for one viewer: sent when the viewer is in this world and near enough.
    public boolean method_14166(class_3222 viewer, class_2394 particle, boolean force, boolean important,
                                double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        boolean sent = viewer.method_51469() == this && viewer.method_5649(x, y, z) < (force ? 512.0 * 512.0 : 32.0 * 32.0);
        if (sent) viewer.receivedParticles.add(particle);
        return sent;
    }

    // spawnParticles for everyone near: returns how many players they were sent to (nothing is drawn here).
    public int method_65096(class_2394 particle, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (class_3222 player : method_18456()) {
            if (method_14166(player, particle, false, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        }
        return sent;
    }
}
