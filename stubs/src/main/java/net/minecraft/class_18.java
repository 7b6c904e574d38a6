// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// PersistentState: saved data of a world; only dirty data is written on save.
public abstract class class_18 {
    private boolean dirty;

    public void method_80() { dirty = true; } // markDirty

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
