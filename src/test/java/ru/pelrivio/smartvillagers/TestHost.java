package ru.pelrivio.smartvillagers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1263;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import standin.cloud.ResponsesEndpoint;
import standin.server.StandInServer;

/**
 * Boots the stand-in server with the mod once per JVM; each test builds its own small world in an
 * area of its own (see {@link #area()}), far from the others.
 */
public final class TestHost {
    private static final AtomicInteger AREAS = new AtomicInteger();
    private static StandInServer host;
    private static Path root;

    private TestHost() {}

    public static synchronized StandInServer host() {
        if (host == null) {
            try {
                root = Files.createTempDirectory("smartvillagers-test");
                System.setProperty("fabric.configDir", root.resolve("config").toString());
                new ResponsesEndpoint(java.net.URI.create(System.getenv("OPENAI_BASE_URL")).getPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            host = StandInServer.start(root.resolve("world"));
            host.tick(1);
        }
        return host;
    }

    public static Path root() { host(); return root; }

    public static class_3218 level() { return host().overworld(); }

    /** A fresh 200-block-wide area of flat grass at y=64 (surface at y=65), by day. */
    public static class_2338 area() {
        class_3218 level = level();
        class_2338 origin = new class_2338(AREAS.incrementAndGet() * 256, 65, 0);
        fill(origin.method_10069(-20, -2, -20), origin.method_10069(20, -2, 20), class_2246.field_10566);
        fill(origin.method_10069(-20, -1, -20), origin.method_10069(20, -1, 20), class_2246.field_10219);
        level.setTimeOfDay(1000L);
        return origin;
    }

    public static void fill(class_2338 from, class_2338 to, class_2248 block) {
        for (class_2338 pos : class_2338.method_10097(from, to)) level().method_8652(pos.method_10062(), block.method_9564(), 3);
    }

    public static void set(class_2338 pos, class_2248 block) {
        level().method_8652(pos, block.method_9564(), 3);
    }

    /** An adult villager of the profession standing at pos, its job site remembered when given. */
    public static class_1646 villager(class_2338 pos, class_5321<class_3852> profession, class_2338 jobSite) {
        class_1646 villager = class_1299.field_6077.method_5883(level());
        villager.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        villager.method_7195(new class_3850(class_3852.entry(profession), 1));
        if (jobSite != null) villager.method_18868().method_18878(class_4140.field_18439, class_4208.method_39460(level().method_27983(), jobSite));
        level().method_8649(villager);
        return villager;
    }

    public static class_3222 player(String name, class_2338 pos) {
        class_3222 player = host().login(name, "en_us");
        player.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        return player;
    }

    public static void tick(int count) { host().tick(count); }

    public static int run(class_3222 player, String command) { return host().run(player, command); }

    /** Everything the player was sent, rendered, one message a line. */
    public static String said(class_3222 player) {
        StringBuilder out = new StringBuilder();
        for (class_2561 message : player.receivedMessages()) out.append(message.getString()).append('\n');
        return out.toString();
    }

    public static int count(class_1263 inventory, net.minecraft.class_1792 item) {
        int total = 0;
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }

    public static class_1263 container(class_2338 pos) {
        return (class_1263) level().method_8321(pos);
    }

    public static List<class_3222> players() { return host().server().method_3760().method_14571(); }

    /** Ticks in steps of 10 until the condition holds; the ticks spent, or -1 once limit has passed. */
    public static int until(java.util.function.BooleanSupplier done, int limit) {
        for (int spent = 0; spent <= limit; spent += 10) {
            if (done.getAsBoolean()) return spent;
            tick(10);
        }
        return -1;
    }

    /**
     * A reload of one entity: saved to NBT and unloaded as the host does on stop, then loaded back
     * from that NBT as a new entity (same UUID) as the host does on start. Returns the new entity.
     */
    @SuppressWarnings("unchecked")
    public static <T extends net.minecraft.class_1297> T reload(T entity) {
        net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
        entity.method_5647(new net.minecraft.class_11372(nbt));
        entity.method_5650(net.minecraft.class_1297.class_5529.field_27000);
        tick(1);
        T loaded = (T) entity.method_5864().method_5883(level());
        loaded.method_5651(new net.minecraft.class_11368(nbt));
        level().method_8649(loaded);
        return loaded;
    }

    /**
     * Runs before every test (registered through junit-platform.properties): the players and mobs
     * of earlier tests leave the shared world and it is morning again, so tests do not share work
     * passes or daylight.
     */
    public static final class Isolation implements org.junit.jupiter.api.extension.BeforeEachCallback {
        @Override
        public void beforeEach(org.junit.jupiter.api.extension.ExtensionContext context) {
            for (class_3222 player : List.copyOf(players())) host().server().method_3760().disconnect(player);
            for (net.minecraft.class_1297 entity : List.copyOf(level().liveEntities())) level().removeEntity(entity);
            level().setTimeOfDay(1000L);
        }
    }
}
