// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.*;

// MinecraftServer: one overworld and its players saved under a world directory, game rules, the
// data (recipes, loot tables) found on the class path, and the tick loop. Tasks given to execute
// run at the start of the next tick.
public class MinecraftServer implements Executor {
    private final class_3218 overworld;
    private final class_3324 playerManager;
    private final class_1928 gameRules = new class_1928();
    private final class_3300 resourceManager = new class_3300(MinecraftServer.class.getClassLoader());
    private final class_1863 recipeManager = new class_1863(resourceManager);
    private final class_9383.class_9385 reloadableRegistries = new class_9383.class_9385();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int ticks;

    public MinecraftServer(Path worldDirectory) {
        overworld = new class_3218(this, class_1937.field_25179, worldDirectory.resolve("data"));
        playerManager = new class_3324(this, worldDirectory.resolve("playerdata"));
    }

    public class_3218 method_30002() { return overworld; } // getOverworld

    public Iterable<class_3218> method_3738() { return List.of(overworld); } // getWorlds

    public class_3324 method_3760() { return playerManager; } // getPlayerManager

    public class_1928 method_3767() { return gameRules; } // getGameRules

    public class_3300 method_34864() { return resourceManager; } // getResourceManager

    public class_1863 method_3772() { return recipeManager; } // getRecipeManager

    public class_9383.class_9385 method_58576() { return reloadableRegistries; } // getReloadableRegistries

    public int method_3780() { return ticks; } // getTicks

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    // One server tick: queued tasks, then each world (time and entities), then the end-of-world-tick callbacks.
    public void tick() {
        ticks++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (class_3218 world : method_3738()) {
            world.tick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
    }

    // Stops the server: saved data of every world is written, then the stopped callbacks run.
    public void stop() {
        for (class_3218 world : method_3738()) world.method_17983().save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
