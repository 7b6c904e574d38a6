// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** NbtOps: DynamicOps over NBT values. Booleans are bytes; number types are kept. */
public final class class_2509 implements DynamicOps<class_2520> {
    /** INSTANCE */
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }

    @Override
    public class_2520 empty() {
        return class_2491.INSTANCE;
    }

    @Override
    public class_2520 createNumeric(Number value) {
        // Each boxed type keeps its own tag here, so an Integer gives an int tag and a Float a
        // float tag. Minecraft's NbtOps turns any number passed this way into a double tag.
        if (value instanceof Byte v) return new class_2481(v);
        if (value instanceof Short v) return new class_2516(v);
        if (value instanceof Integer v) return new class_2497(v);
        if (value instanceof Long v) return new class_2503(v);
        if (value instanceof Float v) return new class_2494(v);
        return new class_2489(value.doubleValue());
    }

    @Override
    public class_2520 createByte(byte value) {
        return new class_2481(value);
    }

    @Override
    public class_2520 createShort(short value) {
        return new class_2516(value);
    }

    @Override
    public class_2520 createInt(int value) {
        return new class_2497(value);
    }

    @Override
    public class_2520 createLong(long value) {
        return new class_2503(value);
    }

    @Override
    public class_2520 createFloat(float value) {
        return new class_2494(value);
    }

    @Override
    public class_2520 createDouble(double value) {
        return new class_2489(value);
    }

    @Override
    public class_2520 createBoolean(boolean value) {
        return new class_2481((byte) (value ? 1 : 0));
    }

    @Override
    public class_2520 createString(String value) {
        return new class_2519(value);
    }

    @Override
    public class_2520 createList(Stream<class_2520> values) {
        class_2499 list = new class_2499();
        values.forEach(list::add);
        return list;
    }

    /** Empty (NbtEnd) values are left out. */
    @Override
    public class_2520 createMap(Map<String, class_2520> values) {
        class_2487 compound = new class_2487();
        values.forEach((key, value) -> {
            if (!(value instanceof class_2491)) compound.method_10566(key, value);
        });
        return compound;
    }

    /**
     * Only int lists become an array type in this stub. Byte and long lists go through the
     * DynamicOps defaults and come out as a list of single byte or long tags. Minecraft's NbtOps
     * makes a byte array and a long array for them.
     */
    @Override
    public class_2520 createIntList(IntStream values) {
        return new class_2495(values.toArray());
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        if (input instanceof class_2514 number) return DataResult.success(number.numberValue());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        if (input instanceof class_2519 string) return DataResult.success(string.value());
        return DataResult.error(() -> "Not a string: " + input);
    }

    /** Lists and the three array types. */
    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        if (input instanceof class_2499 list) return DataResult.success(list.stream());
        if (input instanceof class_2479 array) {
            byte[] values = array.value();
            return DataResult.success(IntStream.range(0, values.length).mapToObj(i -> new class_2481(values[i])));
        }
        if (input instanceof class_2495 array) return DataResult.success(IntStream.of(array.value()).mapToObj(class_2497::new));
        if (input instanceof class_2501 array) {
            return DataResult.success(java.util.Arrays.stream(array.value()).mapToObj(class_2503::new));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<IntStream> getIntStream(class_2520 input) {
        if (input instanceof class_2495 array) return DataResult.success(IntStream.of(array.value()));
        return DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<Map<String, class_2520>> getMap(class_2520 input) {
        if (!(input instanceof class_2487 compound)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, class_2520> entries = new LinkedHashMap<>();
        for (String key : compound.method_10541()) entries.put(key, compound.method_10580(key));
        return DataResult.success(entries);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, class_2520 input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        if (input instanceof class_2481 v) return outOps.createByte(v.value());
        if (input instanceof class_2516 v) return outOps.createShort(v.value());
        if (input instanceof class_2497 v) return outOps.createInt(v.value());
        if (input instanceof class_2503 v) return outOps.createLong(v.value());
        if (input instanceof class_2494 v) return outOps.createFloat(v.value());
        if (input instanceof class_2489 v) return outOps.createDouble(v.value());
        if (input instanceof class_2519 v) return outOps.createString(v.value());
        if (input instanceof class_2495 v) return outOps.createIntList(IntStream.of(v.value()));
        if (input instanceof class_2479 || input instanceof class_2501 || input instanceof class_2499) {
            return outOps.createList(getStream(input).result().orElseThrow().map(element -> convertTo(outOps, element)));
        }
        if (input instanceof class_2487 compound) {
            Map<String, U> entries = new LinkedHashMap<>();
            for (String key : compound.method_10541()) entries.put(key, convertTo(outOps, compound.method_10580(key)));
            return outOps.createMap(entries);
        }
        return outOps.empty();
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
