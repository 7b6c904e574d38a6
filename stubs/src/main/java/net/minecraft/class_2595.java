// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ChestBlockEntity: a chest's 27 slots.
public class class_2595 extends class_2621 {
    public class_2595(class_2338 pos, class_2680 state) {
        super("minecraft:chest", pos, state);
    }
}
