// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * NbtIo: the binary NBT format (big-endian, modified UTF-8 strings; the root is a named compound).
 * "Compressed" means the whole stream is gzipped.
 */
public final class class_2507 {
    private static final byte END = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6,
            BYTE_ARRAY = 7, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    private class_2507() {
    }

    /** readCompound(input, tracker): reads a named root compound from plain (not gzipped) data. */
    public static class_2487 method_10625(DataInput input, class_2505 tracker) throws IOException {
        byte type = input.readByte();
        if (type != COMPOUND) throw new IOException("Root tag must be a named compound tag, found type " + type);
        input.readUTF();
        return (class_2487) read(input, COMPOUND, tracker);
    }

    /** write(compound, output): writes a named root compound (empty name) as plain data. */
    public static void method_10628(class_2487 compound, DataOutput output) throws IOException {
        output.writeByte(COMPOUND);
        output.writeUTF("");
        write(compound, output);
    }

    /** readCompressed(stream, tracker) */
    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        // Nothing here closes the gzip and data streams that wrap the given stream, so the
        // caller's stream stays open. Minecraft's NbtIo reads through a try-with-resources block
        // that closes the stream it is given.
        DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        return method_10625(input, tracker);
    }

    /** writeCompressed(compound, stream): the stream is finished but not closed. */
    public static void method_10634(class_2487 compound, OutputStream stream) throws IOException {
        // The stream is only finished, not closed. Minecraft's NbtIo closes the given stream once
        // the compound is written, so code tested against this stub can leave a stream open
        // without any failure.
        GZIPOutputStream gzip = new GZIPOutputStream(stream);
        DataOutputStream output = new DataOutputStream(new BufferedOutputStream(gzip));
        method_10628(compound, output);
        output.flush();
        gzip.finish();
    }

    /** readCompressed(path, tracker) */
    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (InputStream stream = Files.newInputStream(path)) {
            return method_10629(stream, tracker);
        }
    }

    /** writeCompressed(compound, path) */
    public static void method_30614(class_2487 compound, Path path) throws IOException {
        try (OutputStream stream = Files.newOutputStream(path)) {
            method_10634(compound, stream);
        }
    }

    private static class_2520 read(DataInput input, byte type, class_2505 tracker) throws IOException {
        switch (type) {
            case END -> {
                tracker.add(8);
                return class_2491.INSTANCE;
            }
            case BYTE -> {
                tracker.add(9);
                return new class_2481(input.readByte());
            }
            case SHORT -> {
                tracker.add(10);
                return new class_2516(input.readShort());
            }
            case INT -> {
                tracker.add(12);
                return new class_2497(input.readInt());
            }
            case LONG -> {
                tracker.add(16);
                return new class_2503(input.readLong());
            }
            case FLOAT -> {
                tracker.add(12);
                return new class_2494(input.readFloat());
            }
            case DOUBLE -> {
                tracker.add(16);
                return new class_2489(input.readDouble());
            }
            case STRING -> {
                tracker.add(36);
                String value = input.readUTF();
                tracker.add(2L * value.length());
                return new class_2519(value);
            }
            case BYTE_ARRAY -> {
                int length = length(input, tracker, 1);
                byte[] values = new byte[length];
                input.readFully(values);
                return new class_2479(values);
            }
            case INT_ARRAY -> {
                int length = length(input, tracker, 4);
                int[] values = new int[length];
                for (int i = 0; i < length; i++) values[i] = input.readInt();
                return new class_2495(values);
            }
            case LONG_ARRAY -> {
                int length = length(input, tracker, 8);
                long[] values = new long[length];
                for (int i = 0; i < length; i++) values[i] = input.readLong();
                return new class_2501(values);
            }
            case LIST -> {
                tracker.pushStack();
                try {
                    byte elementType = input.readByte();
                    int length = length(input, tracker, 4);
                    if (elementType == END && length > 0) throw new IOException("Missing type on non-empty list");
                    class_2499 list = new class_2499();
                    for (int i = 0; i < length; i++) list.add(unwrap(read(input, elementType, tracker)));
                    return list;
                } finally {
                    tracker.popStack();
                }
            }
            case COMPOUND -> {
                tracker.pushStack();
                try {
                    tracker.add(48);
                    class_2487 compound = new class_2487();
                    byte entryType;
                    while ((entryType = input.readByte()) != END) {
                        String key = input.readUTF();
                        tracker.add(28 + 2L * key.length());
                        class_2520 value = read(input, entryType, tracker);
                        if (compound.method_10566(key, value) == null) tracker.add(36);
                    }
                    return compound;
                } finally {
                    tracker.popStack();
                }
            }
            default -> throw new IOException("Invalid NBT tag type " + type);
        }
    }

    /** Reads an array or list length and counts the memory it will take. */
    private static int length(DataInput input, class_2505 tracker, int elementBytes) throws IOException {
        int length = input.readInt();
        if (length < 0) throw new IOException("Negative NBT length " + length);
        tracker.add(24 + (long) elementBytes * length);
        return length;
    }

    /** Lists of mixed types are written as compounds holding the value under the key "". */
    private static class_2520 unwrap(class_2520 value) {
        if (value instanceof class_2487 compound && compound.method_10541().size() == 1) {
            class_2520 inner = compound.method_10580("");
            if (inner != null) return inner;
        }
        return value;
    }

    private static byte typeOf(class_2520 value) {
        if (value instanceof class_2481) return BYTE;
        if (value instanceof class_2516) return SHORT;
        if (value instanceof class_2497) return INT;
        if (value instanceof class_2503) return LONG;
        if (value instanceof class_2494) return FLOAT;
        if (value instanceof class_2489) return DOUBLE;
        if (value instanceof class_2479) return BYTE_ARRAY;
        if (value instanceof class_2519) return STRING;
        if (value instanceof class_2499) return LIST;
        if (value instanceof class_2487) return COMPOUND;
        if (value instanceof class_2495) return INT_ARRAY;
        if (value instanceof class_2501) return LONG_ARRAY;
        return END;
    }

    private static void write(class_2520 value, DataOutput output) throws IOException {
        if (value instanceof class_2481 v) output.writeByte(v.value());
        else if (value instanceof class_2516 v) output.writeShort(v.value());
        else if (value instanceof class_2497 v) output.writeInt(v.value());
        else if (value instanceof class_2503 v) output.writeLong(v.value());
        else if (value instanceof class_2494 v) output.writeFloat(v.value());
        else if (value instanceof class_2489 v) output.writeDouble(v.value());
        else if (value instanceof class_2519 v) output.writeUTF(v.value());
        else if (value instanceof class_2479 v) {
            output.writeInt(v.value().length);
            output.write(v.value());
        } else if (value instanceof class_2495 v) {
            output.writeInt(v.value().length);
            for (int element : v.value()) output.writeInt(element);
        } else if (value instanceof class_2501 v) {
            output.writeInt(v.value().length);
            for (long element : v.value()) output.writeLong(element);
        } else if (value instanceof class_2499 list) {
            byte elementType = list.isEmpty() ? END : typeOf(list.get(0));
            boolean mixed = false;
            for (class_2520 element : list) mixed |= typeOf(element) != elementType;
            output.writeByte(mixed ? COMPOUND : elementType);
            output.writeInt(list.size());
            for (class_2520 element : list) {
                if (mixed) {
                    class_2487 wrapper = new class_2487();
                    wrapper.method_10566("", element);
                    write(wrapper, output);
                } else {
                    write(element, output);
                }
            }
        } else if (value instanceof class_2487 compound) {
            for (String key : compound.method_10541()) {
                class_2520 element = compound.method_10580(key);
                if (element instanceof class_2491) continue;
                output.writeByte(typeOf(element));
                output.writeUTF(key);
                write(element, output);
            }
            output.writeByte(END);
        }
        // NbtEnd has no payload.
    }
}
