// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PathAwareEntity. */
public abstract class class_1314 extends class_1308 {
    protected class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }
}
