// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** HostileEntity. */
public abstract class class_1588 extends class_1314 {
    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
    }
}
