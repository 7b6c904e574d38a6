// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.List;

/**
 * MinecraftClient: the one in-process client. It joins as one server player (join), which gives it
 * its world and player; a frame only records vertices. Tasks given to execute() run at once, on
 * the calling thread.
 */
public class class_310 {
    private static class_310 instance;

    // world
    public class_638 field_1687;
    // player
    public class_746 field_1724;
    private final class_776 blockRenderManager = new class_776();

    protected class_310() {
    }

    // getInstance
    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    // getBlockRenderManager
    public class_776 method_1541() {
        return blockRenderManager;
    }

    public void execute(Runnable task) {
        task.run();
    }

    // ---- the host's side: joining a server player, following it, rendering a frame ----

    private class_3222 serverPlayer;

    /**
     * This client plays as the server player: it gets a copy of the player's world and a client
     * player, and announces the play channels it listens on to the player's connection.
     */
    public void join(class_3222 player) {
        serverPlayer = player;
        field_1687 = new class_638(player.method_51469());
        field_1724 = new class_746(field_1687, player.method_7334());
        player.field_13987.channels.addAll(net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.channels());
        follow();
    }

    /** Called by the host each client tick: the client player stands where its server player is. */
    public void follow() {
        if (serverPlayer != null && field_1724 != null) {
            field_1724.method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        }
    }

    /**
     * Renders one frame: fires the world-render hook (END_MAIN) with a fresh matrix stack and the
     * camera at the client player's eyes; returns the vertices drawn during the frame.
     */
    public List<class_4597.Vertex> renderFrame() {
        class_4597.class_4598.SCREEN.clear();
        if (field_1724 != null) {
            class_4587 matrices = new class_4587();
            net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext.WorldState state =
                    new net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext.WorldState();
            state.field_63082.field_63078 = new class_243(field_1724.method_23317(), field_1724.method_23320(), field_1724.method_23321());
            net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents.END_MAIN.invoker().endMain(
                    new net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext() {
                        @Override public class_4587 matrices() { return matrices; }
                        @Override public WorldState worldState() { return state; }
                    });
        }
        List<class_4597.Vertex> drawn = List.copyOf(class_4597.class_4598.SCREEN);
        class_4597.class_4598.SCREEN.clear();
        return drawn;
    }
}
