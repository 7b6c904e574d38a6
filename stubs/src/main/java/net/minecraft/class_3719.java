// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// BarrelBlockEntity: a barrel's 27 slots.
public class class_3719 extends class_2621 {
    public class_3719(class_2338 pos, class_2680 state) {
        super("minecraft:barrel", pos, state);
    }
}
