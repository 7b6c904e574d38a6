// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PillagerEntity: a raider (no attack AI in the stand-in). */
public class class_1604 extends class_3763 {
    public class_1604(class_1299<? extends class_1604> type, class_1937 world) {
        super(type, world);
    }
}
