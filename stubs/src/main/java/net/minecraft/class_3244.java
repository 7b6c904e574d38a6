// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ServerPlayNetworkHandler: a connected player's side of the connection (in-process here).
public class class_3244 {
    public class_3222 field_14140; // player

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }
}
