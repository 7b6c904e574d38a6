// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** PlayerAbilities. */
public class class_1656 {
    public boolean field_7477; // creativeMode
}
