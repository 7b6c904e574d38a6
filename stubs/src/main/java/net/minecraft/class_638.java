// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ClientWorld: the client's copy of a world.
public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> registryKey) {
        super(registryKey, true);
    }
}
