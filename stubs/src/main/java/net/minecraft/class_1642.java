// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ZombieEntity: a plain hostile mob (no attack AI in the stand-in). */
public class class_1642 extends class_1588 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }
}
