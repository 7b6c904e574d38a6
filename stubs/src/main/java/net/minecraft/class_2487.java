// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/** NbtCompound: named NBT values, kept in insertion order. */
public class class_2487 implements class_2520 {
    /** CODEC: any map-shaped value of any format, converted to and from a compound. */
    public static final Codec<class_2487> field_25128 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2487 input) {
            return DataResult.success(class_2509.field_11560.convertTo(ops, input));
        }

        @Override
        public <T> DataResult<class_2487> parse(DynamicOps<T> ops, T input) {
            class_2520 nbt = ops.convertTo(class_2509.field_11560, input);
            if (nbt instanceof class_2487 compound) return DataResult.success(compound);
            return DataResult.error(() -> "Not a compound tag: " + nbt);
        }

        @Override
        public String toString() {
            return "CompoundTag";
        }
    };

    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    /** getKeys: a live view of the keys. */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** isEmpty */
    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** contains */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** get: the stored value, or null. */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** put: stores value and returns the previous one (or null). */
    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(Objects.requireNonNull(key), Objects.requireNonNull(value, "Invalid null NBT value"));
    }

    /** remove */
    public void method_10551(String key) {
        entries.remove(key);
    }

    /** copy: deep copy. */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    /** copyFrom: deep-merges source into this (nested compounds merge) and returns this. */
    public class_2487 method_10543(class_2487 source) {
        source.entries.forEach((key, value) -> {
            if (value instanceof class_2487 compound && entries.get(key) instanceof class_2487 existing) {
                existing.method_10543(compound);
            } else {
                entries.put(key, value.method_10707());
            }
        });
        return this;
    }

    // --- put

    /** putInt */
    public void method_10569(String key, int value) {
        method_10566(key, new class_2497(value));
    }

    /** putLong */
    public void method_10544(String key, long value) {
        method_10566(key, new class_2503(value));
    }

    /** putFloat */
    public void method_10548(String key, float value) {
        method_10566(key, new class_2494(value));
    }

    /** putDouble */
    public void method_10549(String key, double value) {
        method_10566(key, new class_2489(value));
    }

    /** putBoolean: stored as a byte 1 or 0. */
    public void method_10556(String key, boolean value) {
        method_10566(key, new class_2481((byte) (value ? 1 : 0)));
    }

    /** putString */
    public void method_10582(String key, String value) {
        method_10566(key, new class_2519(value));
    }

    /** putLongArray: the array is stored, not copied. */
    public void method_10564(String key, long[] value) {
        method_10566(key, new class_2501(value));
    }

    // --- get with a fallback (a missing or differently typed value gives the fallback)

    private Number number(String key) {
        return entries.get(key) instanceof class_2514 number ? number.numberValue() : null;
    }

    /** getInt(key, fallback): any numeric value, as int. */
    public int method_68083(String key, int fallback) {
        Number value = number(key);
        return value == null ? fallback : value.intValue();
    }

    /** getLong(key, fallback) */
    public long method_68080(String key, long fallback) {
        Number value = number(key);
        return value == null ? fallback : value.longValue();
    }

    /** getFloat(key, fallback) */
    public float method_66563(String key, float fallback) {
        Number value = number(key);
        return value == null ? fallback : value.floatValue();
    }

    /** getDouble(key, fallback) */
    public double method_68563(String key, double fallback) {
        Number value = number(key);
        return value == null ? fallback : value.doubleValue();
    }

    /** getBoolean(key, fallback): a non-zero number is true. */
    public boolean method_68566(String key, boolean fallback) {
        Number value = number(key);
        return value == null ? fallback : value.byteValue() != 0;
    }

    /** getString(key, fallback) */
    public String method_68564(String key, String fallback) {
        return entries.get(key) instanceof class_2519 string ? string.value() : fallback;
    }

    /** getString: the mod reads it as a plain String; "" when missing or not a string. */
    public String method_10558(String key) {
        return method_68564(key, "");
    }

    /** getCompoundOrEmpty: the stored compound itself, or a new empty one (not stored). */
    public class_2487 method_68568(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** getListOrEmpty: the stored list itself, or a new empty one (not stored). */
    public class_2499 method_68569(String key) {
        return entries.get(key) instanceof class_2499 list ? list : new class_2499();
    }

    /** getByteArray: the stored array, if the value is a byte array. */
    public Optional<byte[]> method_10547(String key) {
        return entries.get(key) instanceof class_2479 array ? Optional.of(array.value()) : Optional.empty();
    }

    /** getIntArray */
    public Optional<int[]> method_10561(String key) {
        return entries.get(key) instanceof class_2495 array ? Optional.of(array.value()) : Optional.empty();
    }

    /** getLongArray */
    public Optional<long[]> method_10565(String key) {
        return entries.get(key) instanceof class_2501 array ? Optional.of(array.value()) : Optional.empty();
    }

    // --- values through codecs

    /** get(key, codec): decoded with NbtOps; empty when missing or undecodable. */
    public <T> Optional<T> method_67491(String key, Codec<T> codec) {
        return method_67492(key, codec, class_2509.field_11560);
    }

    /** get(key, codec, ops): empty when missing or undecodable. */
    public <T> Optional<T> method_67492(String key, Codec<T> codec, DynamicOps<class_2520> ops) {
        class_2520 value = entries.get(key);
        return value == null ? Optional.empty() : codec.parse(ops, value).result();
    }

    /** put(key, codec, value): encoded with NbtOps; throws if it cannot be encoded. */
    public <T> void method_67494(String key, Codec<T> codec, T value) {
        method_67493(key, codec, class_2509.field_11560, value);
    }

    /** put(key, codec, ops, value): throws if it cannot be encoded. */
    public <T> void method_67493(String key, Codec<T> codec, DynamicOps<class_2520> ops, T value) {
        method_10566(key, codec.encodeStart(ops, value).getOrThrow());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2487 compound && entries.equals(compound.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        entries.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(value));
        return text.append('}').toString();
    }
}
