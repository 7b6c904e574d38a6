// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Task: a brain behaviour that starts when its conditions hold, ticks while running, and stops. */
public interface class_7893<E extends class_1309> {
    /** Starts the task when it can run now; true when it is running afterwards. */
    boolean method_18922(class_3218 world, E entity, long time); // tryStarting

    /** One tick of a running task. */
    void method_18923(class_3218 world, E entity, long time); // tick

    void method_18925(class_3218 world, E entity, long time); // stop

    boolean isRunning();
}
