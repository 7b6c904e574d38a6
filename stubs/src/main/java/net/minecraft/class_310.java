// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/**
 * MinecraftClient: the one in-process client. The host sets its world and player; nothing is
 * rendered. Tasks given to execute() run at once, on the calling thread.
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
}
