// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** WriteView: writes an entity's saved data into a compound through codecs. */
public class class_11372 {
    private static final Logger LOGGER = LoggerFactory.getLogger("WriteView");
    private final class_2487 nbt;
    private final DynamicOps<class_2520> ops;

    public class_11372(class_2487 nbt) {
        this(nbt, class_2509.field_11560);
    }

    public class_11372(class_2487 nbt, DynamicOps<class_2520> ops) {
        this.nbt = nbt;
        this.ops = ops;
    }

    /** The compound being written. */
    public class_2487 nbt() {
        return nbt;
    }

    /** put(key, codec, value): a value that cannot be encoded is logged and not written. */
    public <T> void method_71468(String key, Codec<T> codec, T value) {
        DataResult<class_2520> encoded = codec.encodeStart(ops, value);
        if (encoded.isSuccess()) nbt.method_10566(key, encoded.result().orElseThrow());
        else LOGGER.error("Failed to write {}: {}", key, encoded.error().orElseThrow().message());
    }
}
