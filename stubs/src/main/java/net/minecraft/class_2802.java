// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ChunkManager: hands out the world's loaded chunks (null for an unloaded one; nothing is loaded here).
public class class_2802 {
    private final class_1937 world;

    public class_2802(class_1937 world) {
        this.world = world;
    }

    public class_2818 method_21730(int chunkX, int chunkZ) { // getWorldChunk
        return world.loadedChunk(chunkX, chunkZ);
    }
}
