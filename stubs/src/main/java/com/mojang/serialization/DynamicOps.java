// Stand-in for DataFixerUpper's DynamicOps (not the real library): written from the mod's callers.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Builds and reads values of one data format T (for example NBT). Maps are keyed by strings.
 * A forwarding implementation should forward every method, defaults included.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> values);

    default T createIntList(IntStream values) {
        return createList(values.mapToObj(this::createInt));
    }

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> elements = stream.toList();
            int[] values = new int[elements.size()];
            for (int i = 0; i < values.length; i++) {
                DataResult<Number> number = getNumberValue(elements.get(i));
                if (number.isError()) return DataResult.error(() -> "Not an int list: " + input);
                values[i] = number.result().orElseThrow().intValue();
            }
            return DataResult.success(IntStream.of(values));
        });
    }

    /** The entries of a map value, in order; the returned map may be a copy. */
    DataResult<Map<String, T>> getMap(T input);

    /** Converts a value of this format into another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
