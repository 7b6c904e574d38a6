// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** ClientOptionsC2SPacket: carries the client's options to the server. */
public record class_2803(class_8791 comp_1963) { // options
}
