// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// BellBlockEntity: a bell's block entity; the mod finds village bells through the chunk's block
// entity positions.
public class class_3721 extends class_2586 {
    public class_3721(class_2338 pos, class_2680 state) {
        super("minecraft:bell", pos, state);
    }
}
