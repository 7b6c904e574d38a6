// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// WorldAccess: the block view plus events, sounds and the server behind it.
public interface class_1936 extends class_1922 {
    void method_20290(int eventId, class_2338 pos, int data); // syncWorldEvent

    void method_33596(class_1297 entity, class_6880<class_5712> event, class_2338 pos); // emitGameEvent

    void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch); // playSound

    class_1267 method_8407(); // getDifficulty

    void method_8408(class_2338 pos, class_2248 block); // updateNeighbors

    net.minecraft.server.MinecraftServer method_8503(); // getServer
}
