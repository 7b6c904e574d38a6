// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** Merchant: marker only; the members the mod calls live on class_3988. */
public interface class_1915 {
}
