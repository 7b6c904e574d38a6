// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.UUID;
import java.util.stream.IntStream;

/** Uuids */
public final class class_4844 {
    /** INT_STREAM_CODEC: a UUID as four ints, most significant first (an int array in NBT). */
    public static final Codec<UUID> field_25122 = Codec.INT_STREAM.comapFlatMap(class_4844::fromInts, class_4844::toInts);

    private class_4844() {
    }

    private static DataResult<UUID> fromInts(IntStream stream) {
        int[] values = stream.limit(5).toArray();
        if (values.length != 4) return DataResult.error(() -> "Input is not a list of 4 ints, got " + values.length);
        return DataResult.success(new UUID((long) values[0] << 32 | values[1] & 0xFFFFFFFFL,
                (long) values[2] << 32 | values[3] & 0xFFFFFFFFL));
    }

    private static IntStream toInts(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return IntStream.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
    }
}
