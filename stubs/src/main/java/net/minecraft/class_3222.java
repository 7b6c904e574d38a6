// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;


/** ServerPlayerEntity: a player on the server, with its connection and client options. */
public class class_3222 extends class_1657 {

    public class_3244 field_13987; // networkHandler
    private final MinecraftServer server;
    private class_8791 clientOptions;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 options) {
        super(world, profile);
        this.server = server;
        this.clientOptions = options;
    }

    public MinecraftServer method_5682() { return server; } // getServer

    public class_3218 method_51469() { return (class_3218) method_73183(); } // getServerWorld

    public class_8791 method_53823() { return clientOptions; } // getClientOptions

    public void method_14213(class_8791 options) { clientOptions = options; } // setClientOptions

    public void method_64398(class_2561 message) { method_7353(message, false); } // sendMessage

    /** Particles the server sent to this player's client, oldest first (nothing is drawn). */
    public final java.util.List<class_2394> receivedParticles = new java.util.ArrayList<>();

    /**
     * A tick also sends the open screen's changed slots to the client; as in the host, an open
     * screen the player may no longer use is closed first.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        if (field_7512 != null && !field_7512.method_7597(this)) method_7346();
        if (field_7512 != null) field_7512.method_7623();
    }

}
