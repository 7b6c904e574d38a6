// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** SlotActionType: the kinds of slot click. */
public enum class_1713 {
    field_7790, // PICKUP: left (button 0) or right (button 1) click
    field_7794, // QUICK_MOVE: shift-click
    field_7791; // SWAP: a hotbar number key (button 0-8) pressed over a slot
}
