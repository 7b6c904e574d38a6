// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// TickManager: whether the world runs its ticks (a frozen world does not).
public class class_8921 {
    private boolean frozen;

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean method_54751() { return !frozen; } // shouldTick
}
