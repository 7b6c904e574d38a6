// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;

/** ComponentType: the key of one kind of item data (its id and the codec that saves its value). */
public final class class_9331<T> {
    private final String id;
    private final Codec<T> codec;

    public class_9331(String id, Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    public String getId() {
        return id;
    }

    public Codec<T> getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        return id;
    }
}
