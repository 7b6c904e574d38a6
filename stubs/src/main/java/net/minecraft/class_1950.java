// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ChunkCache: a read view of a world region for path finding; reads go straight to the world.
public class class_1950 implements class_1922 {
    protected final class_1937 world;

    public class_1950(class_1937 world, class_2338 min, class_2338 max) {
        this.world = world;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) { return world.method_8320(pos); } // getBlockState

    @Override
    public class_3610 method_8316(class_2338 pos) { return world.method_8316(pos); } // getFluidState

    @Override
    public class_2586 method_8321(class_2338 pos) { return world.method_8321(pos); } // getBlockEntity

    public class_1922 method_22338(int chunkX, int chunkZ) { return world.method_22338(chunkX, chunkZ); } // getChunkAsView
}
