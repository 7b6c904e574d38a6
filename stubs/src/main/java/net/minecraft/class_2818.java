// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// WorldChunk: a chunk that belongs to a world.
public class class_2818 extends class_2791 {
    private final class_1937 world;

    public class_2818(class_1937 world, int chunkX, int chunkZ) {
        super(chunkX, chunkZ);
        this.world = world;
    }

    void putBlockEntity(class_2586 blockEntity) {
        class_2586 previous = blockEntities.put(blockEntity.method_11016(), blockEntity);
        if (previous != null && previous != blockEntity) previous.method_11012();
    }

    void removeBlockEntity(class_2338 pos) {
        class_2586 previous = blockEntities.remove(pos);
        if (previous != null) previous.method_11012();
    }
}
