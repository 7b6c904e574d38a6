// Stand-in for the host's dedicated server launcher (not the real game): boots the stand-in server
// with the mod, logs players in, runs their commands and ticks; also the start command's main.
package standin.server;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2507;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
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

    /**
     * The player right-clicks the block's top face with the hand, as the host's interaction manager
     * does it: the use-block callback first; on PASS the block is used (with the item, then without
     * it for the main hand) unless the player sneaks with something in hand; then a held block item
     * is placed.
     */
    public class_1269 useBlock(class_3222 player, class_2338 pos, class_1268 hand) {
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, player.method_73183(), hand, hit);
        if (result != class_1269.field_5811) return result;
        class_1799 stack = player.method_5998(hand);
        boolean holding = !player.method_5998(class_1268.field_5808).method_7960() || !player.method_5998(class_1268.field_5810).method_7960();
        if (!(player.method_5715() && holding)) {
            class_2680 state = player.method_73183().method_8320(pos);
            result = state.method_55780(stack, player.method_73183(), player, hand, hit);
            if (result.method_23665()) return result;
            if (result == class_1269.field_52423 && hand == class_1268.field_5808) {
                result = state.method_55781(player.method_73183(), player, hit);
                if (result.method_23665()) return result;
            }
        }
        if (stack.method_7909() instanceof class_1747 blockItem) return blockItem.method_7712(new class_1750(player, hand, stack, hit));
        return class_1269.field_5811;
    }

    /** The player breaks the block (dropping its items), and the host's after-break callback fires. */
    public boolean breakBlock(class_3222 player, class_2338 pos) {
        class_2680 state = overworld().method_8320(pos);
        class_2586 blockEntity = overworld().method_8321(pos);
        if (!overworld().method_8651(pos, true, player)) return false;
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(overworld(), player, pos, state, blockEntity);
        return true;
    }

    /** The player right-clicks the entity with the hand: the use-entity callback decides first, as in the host. */
    public class_1269 useEntity(class_3222 player, class_1297 entity, class_1268 hand) {
        return UseEntityCallback.EVENT.invoker().interact(player, player.method_73183(), hand, entity, null);
    }

    /** Advances the server (and the in-process client) by the given number of ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            class_310.method_1551().follow();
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
