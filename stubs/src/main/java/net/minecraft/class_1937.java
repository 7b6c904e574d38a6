// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

// World: block states kept in chunks (air elsewhere), block entities, a list of entities, game time
// and time of day. Chunks within LOADED_RADIUS chunks of 0,0 are loaded unless marked otherwise.
public class class_1937 implements class_1936 {
    public static final int LOADED_RADIUS = 4096; // the tests give each case its own area 256 blocks apart
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179( // OVERWORLD
            class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));

    public final class_5819 field_9229 = class_5819.method_43047(); // random
    private final class_5321<class_1937> registryKey;
    private final boolean client;
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final Map<Long, Boolean> chunkLoadedMarks = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    protected final Map<UUID, class_1297> entitiesByUuid = new HashMap<>();
    private final class_2784 worldBorder = new class_2784();
    private final class_8921 tickManager = new class_8921();
    private final class_8109 damageSources = new class_8109();
    private class_1267 difficulty = class_1267.field_5802;
    protected long time;
    protected long timeOfDay;

    public class_1937(class_5321<class_1937> registryKey, boolean client) {
        this.registryKey = registryKey;
        this.client = client;
    }

    // ---- chunks and loading ----

    private static long chunkKey(int chunkX, int chunkZ) {
        return class_1923.method_8331(chunkX, chunkZ);
    }

    // Marks a chunk loaded or unloaded (overrides the default radius rule).
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        chunkLoadedMarks.put(chunkKey(chunkX, chunkZ), loaded);
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        Boolean mark = chunkLoadedMarks.get(chunkKey(chunkX, chunkZ));
        if (mark != null) return mark;
        return Math.abs(chunkX) <= LOADED_RADIUS && Math.abs(chunkZ) <= LOADED_RADIUS;
    }

    // The chunk at these chunk coordinates when it is loaded (an empty one is made on first use), else null.
    public class_2818 loadedChunk(int chunkX, int chunkZ) {
        return isChunkLoaded(chunkX, chunkZ) ? chunk(chunkX, chunkZ) : null;
    }

    private class_2818 chunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new class_2818(this, chunkX, chunkZ));
    }

    public class_1922 method_22338(int chunkX, int chunkZ) { return loadedChunk(chunkX, chunkZ); } // getChunkAsView

    public boolean method_22340(class_2338 pos) { // isChunkLoaded
        return isChunkLoaded(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    public boolean method_33597(int minX, int minZ, int maxX, int maxZ) { // isRegionLoaded
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int z = minZ >> 4; z <= maxZ >> 4; z++) {
                if (!isChunkLoaded(x, z)) return false;
            }
        }
        return true;
    }

    // ---- height ----

    public int method_31607() { return class_2791.BOTTOM_Y; } // getBottomY

    public int method_31600() { return class_2791.BOTTOM_Y + class_2791.HEIGHT - 1; } // getTopYInclusive

    public int method_32891() { return class_2791.BOTTOM_Y >> 4; } // getBottomSectionCoord

    public boolean method_31606(class_2338 pos) { return class_2791.outOfHeight(pos.method_10264()); } // isOutOfHeightLimit

    // getTopY: one above the highest block of the column that the heightmap type counts.
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 chunk = chunks.get(chunkKey(x >> 4, z >> 4));
        if (chunk != null) {
            for (int y = method_31600(); y >= method_31607(); y--) {
                class_2338 pos = new class_2338(x, y, z);
                if (type.counts(this, pos, chunk.method_8320(pos))) return y + 1;
            }
        }
        return method_31607();
    }

    // isSkyVisible: no block above the position stops light (solid shapes, fluids and leaves do).
    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260());
    }

    // ---- blocks ----

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState
        class_2818 chunk = chunks.get(chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4));
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { // getBlockEntity
        class_2818 chunk = chunks.get(chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4));
        return chunk == null ? null : chunk.method_8321(pos);
    }

    // setBlockState: stores the state; a changed block drops its block entity and gets a new one when it has one.
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (method_31606(pos)) return false;
        pos = pos.method_10062();
        class_2818 chunk = chunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        class_2680 previous = chunk.setState(pos, state);
        if (previous == state) return false;
        if (previous.method_26204() != state.method_26204()) chunk.removeBlockEntity(pos);
        if (chunk.method_8321(pos) == null) {
            class_2586 blockEntity = class_2586.create(pos, state);
            if (blockEntity != null) method_8438(blockEntity);
        } else {
            chunk.method_8321(pos).method_31664(state);
        }
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) { // removeBlock
        return method_8652(pos, class_2246.field_10124.method_9564(), 3 | (move ? 64 : 0));
    }

    // breakBlock: replaces the block with air, dropping its items as item entities when asked.
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (drop && this instanceof class_3218 server) {
            List<class_1799> stacks = class_2248.method_9609(state, server, pos, method_8321(pos), breaker, class_1799.field_8037);
            for (class_1799 stack : stacks) {
                if (!stack.method_7960()) {
                    method_8649(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack));
                }
            }
        }
        return method_8650(pos, false);
    }

    public void method_8438(class_2586 blockEntity) { // addBlockEntity
        class_2338 pos = blockEntity.method_11016();
        if (method_31606(pos)) return;
        blockEntity.method_31662(this);
        chunk(pos.method_10263() >> 4, pos.method_10260() >> 4).putBlockEntity(blockEntity);
    }

    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { // updateListeners
        // No renderers or clients listen to block changes in the stand-in.
    }

    @Override
    public void method_8408(class_2338 pos, class_2248 block) { // updateNeighbors
        // Neighbour updates drive vanilla block behaviour, which the stand-in does not run.
    }

    @Override
    public void method_20290(int eventId, class_2338 pos, int data) { // syncWorldEvent: client effects only
    }

    @Override
    public void method_33596(class_1297 entity, class_6880<class_5712> event, class_2338 pos) { // emitGameEvent: no listeners here
    }

    @Override
    public void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { // playSound
    }

    public boolean method_8505(class_1657 player, class_2338 pos) { // canPlayerModifyAt
        return worldBorder.method_11952(pos);
    }

    // ---- entities ----

    // spawnEntity: adds the entity to the world's list (false when it is already in it).
    public boolean method_8649(class_1297 entity) {
        if (entity == null || entity.method_31481() || entitiesByUuid.containsKey(entity.method_5667())) return false;
        entities.add(entity);
        entitiesByUuid.put(entity.method_5667(), entity);
        onEntityLoaded(entity);
        return true;
    }

    protected void onEntityLoaded(class_1297 entity) {
    }

    protected void onEntityUnloaded(class_1297 entity) {
    }

    // Takes an entity out of the world's list.
    public void removeEntity(class_1297 entity) {
        if (entities.remove(entity)) {
            entitiesByUuid.remove(entity.method_5667(), entity);
            onEntityUnloaded(entity);
        }
    }

    // Drops the entities that were removed since the last call.
    protected void removeRemovedEntities() {
        for (class_1297 entity : new ArrayList<>(entities)) {
            if (entity.method_31481()) removeEntity(entity);
        }
    }

    // The entities still in the world, in the order they were added.
    public List<class_1297> liveEntities() {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : entities) if (!entity.method_31481()) result.add(entity);
        return result;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) { // getOtherEntities
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : liveEntities()) {
            if (entity != except && entity.method_5829().method_994(box) && (predicate == null || predicate.test(entity))) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) { // getEntitiesByClass
        List<T> result = new ArrayList<>();
        for (class_1297 entity : liveEntities()) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box)) {
                T typed = type.cast(entity);
                if (predicate == null || predicate.test(typed)) result.add(typed);
            }
        }
        return result;
    }

    public List<? extends class_1657> method_18456() { // getPlayers
        List<class_1657> result = new ArrayList<>();
        for (class_1297 entity : liveEntities()) if (entity instanceof class_1657 player) result.add(player);
        return result;
    }

    public class_1657 method_18470(UUID uuid) { // getPlayerByUuid
        for (class_1657 player : method_18456()) if (player.method_5667().equals(uuid)) return player;
        return null;
    }

    public class_1297 method_8469(int id) { // getEntityById
        for (class_1297 entity : liveEntities()) if (entity.method_5628() == id) return entity;
        return null;
    }

    // ---- time and world state ----

    public long method_75260() { return time; } // getTime

    public long method_8532() { return timeOfDay; } // getTimeOfDay

    public void setTime(long time) { this.time = time; }

    public void setTimeOfDay(long timeOfDay) { this.timeOfDay = timeOfDay; }

    // isDay: outside the night window in which beds can be used (12542..23459).
    public boolean method_8530() {
        long dayTime = Math.floorMod(timeOfDay, 24000L);
        return dayTime < 12542L || dayTime >= 23460L;
    }

    public boolean method_8608() { return client; } // isClient

    public class_5321<class_1937> method_27983() { return registryKey; } // getRegistryKey

    public class_5455 method_30349() { return class_5455.STAND_IN; } // getRegistryManager

    public class_8109 method_48963() { return damageSources; } // getDamageSources

    public class_8921 method_54719() { return tickManager; } // getTickManager

    public class_2784 method_8621() { return worldBorder; } // getWorldBorder

    @Override
    public class_1267 method_8407() { return difficulty; } // getDifficulty

    public void setDifficulty(class_1267 difficulty) { this.difficulty = difficulty; }

    @Override
    public net.minecraft.server.MinecraftServer method_8503() { return null; } // getServer
}
