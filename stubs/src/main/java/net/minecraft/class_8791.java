// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

/** SyncedClientOptions: the client settings the server keeps for a player. */
public record class_8791(String comp_1951) { // language
    public static class_8791 method_53821() { return new class_8791("en_us"); } // createDefault
}
