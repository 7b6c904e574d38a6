// Stand-in for the host's dedicated server launcher (not the real game): boots the stand-in server
// with the mod, logs players in, runs their commands and ticks; also the start command's main.
package standin.server;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StandInServer {
    private final Path worldDir;
    private final MinecraftServer server;
    private final class_2170 commands;

    private StandInServer(Path worldDir) {
        this.worldDir = worldDir;
        server = new MinecraftServer(worldDir);
        commands = new class_2170(class_2170.RegistrationEnvironment.DEDICATED, new class_7225.class_7874() {});
        loadEntities();
    }

    /** Loads the mod (main and client entrypoints, once per JVM) and starts a server on the world folder. */
    public static StandInServer start(Path worldDir) {
        StandInLoader.initMods(true);
        return new StandInServer(worldDir);
    }

    public MinecraftServer server() { return server; }

    public class_3218 overworld() { return server.method_30002(); }

    /** Logs a player in; its client sends its options (language) as it joins. */
    public class_3222 login(String name, String language) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_8791 options = new class_8791(language);
        class_3222 player = new class_3222(server, overworld(), new GameProfile(id, name), options);
        player.method_14213(options);
        server.method_3760().connect(player);
        return player;
    }

    /** Runs a command line as the player (operator level); a failure is sent to the player as an error. */
    public int run(class_3222 player, String line) {
        return commands.execute(new class_2168(player, 4), line);
    }

    /** Advances the server (and the in-process client) by the given number of ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
        }
    }

    /** Disconnects the players, saves entities and saved data, and stops the server. */
    public void stop() {
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) server.method_3760().disconnect(player);
        saveEntities();
        server.stop();
    }

    private Path entitiesFile() { return worldDir.resolve("entities.dat"); }

    private void saveEntities() {
        class_2499 list = new class_2499();
        for (class_1297 entity : overworld().liveEntities()) {
            if (entity instanceof class_1657) continue;
            class_2487 nbt = new class_2487();
            nbt.method_10582("id", class_1299.method_5890(entity.method_5864()).toString());
            entity.method_5647(new class_11372(nbt));
            list.add(nbt);
        }
        class_2487 root = new class_2487();
        root.method_10566("Entities", list);
        try {
            Files.createDirectories(worldDir);
            class_2507.method_30614(root, entitiesFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadEntities() {
        if (!Files.exists(entitiesFile())) return;
        try {
            class_2487 root = class_2507.method_30613(entitiesFile(), class_2505.method_53898());
            for (class_2520 element : root.method_68569("Entities")) {
                class_2487 nbt = (class_2487) element;
                String id = nbt.method_68564("id", "").replace("minecraft:", "");
                class_1299.method_5898(id).ifPresent(type -> {
                    class_1297 entity = type.method_5883(overworld());
                    entity.method_5651(new class_11368(nbt));
                    overworld().method_8649(entity);
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The start command: one player logs in, each line of standard input runs as that player's
     * command (one server tick follows it), and every message the player is sent is printed.
     * End of input stops the server, saving. Arguments: [world folder] [player name].
     */
    public static void main(String[] args) throws IOException {
        StandInServer host = start(Path.of(args.length > 0 ? args[0] : "run/world"));
        class_3222 player = host.login(args.length > 1 ? args[1] : "Player", "en_us");
        int[] printed = {0};
        Runnable print = () -> {
            List<class_2561> messages = player.receivedMessages();
            for (; printed[0] < messages.size(); printed[0]++) System.out.println(messages.get(printed[0]).getString());
            System.out.flush();
        };
        host.tick(1);
        print.run();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.run(player, line.trim());
            host.tick(1);
            print.run();
        }
        host.stop();
        print.run();
    }
}
