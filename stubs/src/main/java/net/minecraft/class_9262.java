// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/** RawFilteredPair: a value as written, plus an optional chat-filtered version. */
public record class_9262<T>(T raw, Optional<T> filtered) {
    public static <T> class_9262<T> method_57137(T raw) { // of
        return new class_9262<>(raw, Optional.empty());
    }

    /** Codec saving {raw: .., filtered: ..}. */
    public static <T> Codec<class_9262<T>> codec(Codec<T> valueCodec) {
        return RecordCodecBuilder.create(i -> i.group(
                valueCodec.fieldOf("raw").forGetter(class_9262<T>::raw),
                valueCodec.optionalFieldOf("filtered").forGetter(class_9262<T>::filtered)
        ).apply(i, class_9262<T>::new));
    }
}
