// Stand-in for DataFixerUpper's MapCodec (not the real library): written from the mod's callers.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Encodes a value as some entries of a map (fields of a record), and decodes it from them. */
public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds this value's entries to prefix and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    /** The codec for a whole map holding these entries. */
    public Codec<A> codec() {
        MapCodec<A> map = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return map.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> map.decode(ops, entries));
            }

            @Override
            public String toString() {
                return "MapCodec[" + map + "]";
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> map = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return map.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return map.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** A missing or undecodable entry gives value; an encoding error writes value instead. */
    public MapCodec<A> orElse(A value) {
        MapCodec<A> map = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<A> result = map.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                Map<String, T> attempt = new LinkedHashMap<>(prefix);
                DataResult<Map<String, T>> result = map.encode(input, ops, attempt);
                if (result.isError()) return map.encode(value, ops, prefix);
                prefix.putAll(attempt);
                return DataResult.success(prefix);
            }
        };
    }
}
