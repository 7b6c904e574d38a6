// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

/** ReadView: reads an entity's saved data from a compound through codecs. */
public class class_11368 {
    private final class_2487 nbt;
    private final DynamicOps<class_2520> ops;

    public class_11368(class_2487 nbt) {
        this(nbt, class_2509.field_11560);
    }

    public class_11368(class_2487 nbt, DynamicOps<class_2520> ops) {
        this.nbt = nbt;
        this.ops = ops;
    }

    /** The compound being read. */
    public class_2487 nbt() {
        return nbt;
    }

    /** read(key, codec): empty when the key is missing or the value does not decode. */
    public <T> Optional<T> method_71426(String key, Codec<T> codec) {
        return nbt.method_67492(key, codec, ops);
    }
}
