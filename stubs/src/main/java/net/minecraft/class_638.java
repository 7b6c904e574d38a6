// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

// ClientWorld: the client's copy of a world. The in-process client's copy reads the server world's
// blocks as they are (the host keeps them in sync), with the same chunks loaded.
public class class_638 extends class_1937 {
    private final class_1937 source;

    public class_638(class_5321<class_1937> registryKey) {
        super(registryKey, true);
        this.source = null;
    }

    /** The in-process client's copy of the server world. */
    public class_638(class_1937 source) {
        super(source.method_27983(), true);
        this.source = source;
    }

    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return source != null ? source.isChunkLoaded(chunkX, chunkZ) : super.isChunkLoaded(chunkX, chunkZ);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState
        return source != null ? source.method_8320(pos) : super.method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { // getBlockEntity
        return source != null ? source.method_8321(pos) : super.method_8321(pos);
    }
}
