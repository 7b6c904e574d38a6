// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ScreenHandlerFactory: makes the server-side handler of a screen for a player. */
@FunctionalInterface
public interface class_3914 {
    class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player); // createMenu
}
