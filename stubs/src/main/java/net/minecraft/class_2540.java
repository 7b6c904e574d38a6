// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * PacketByteBuf: a growable byte array written at the end and read from a read index. Numbers are
 * big-endian; var-ints use 7 bits per byte; strings are a var-int byte length then UTF-8.
 */
public class class_2540 {
    private byte[] data;
    private int writeIndex;
    private int readIndex;

    public class_2540() {
        this.data = new byte[64];
    }

    /** A buffer holding these bytes, ready to read. */
    public class_2540(byte[] bytes) {
        this.data = bytes.clone();
        this.writeIndex = bytes.length;
    }

    /** The bytes written and not yet read. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readIndex, writeIndex);
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    private void ensure(int extra) {
        if (writeIndex + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writeIndex + extra));
        }
    }

    private void need(int count) {
        if (readableBytes() < count) {
            throw new IndexOutOfBoundsException("Need " + count + " bytes, only " + readableBytes() + " readable");
        }
    }

    // writeByte
    public class_2540 method_52997(int value) {
        ensure(1);
        data[writeIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readIndex++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public class_2540 writeBoolean(boolean value) {
        return method_52997(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public class_2540 writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            method_52997(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | readUnsignedByte();
        }
        return value;
    }

    public class_2540 writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            method_52997((int) (value >>> shift));
        }
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | readUnsignedByte();
        }
        return value;
    }

    // writeVarInt
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            method_52997(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return method_52997(value);
    }

    // readVarInt
    public int method_10816() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    // writeString(text, max length in chars)
    public class_2540 method_10788(String text, int maxLength) {
        // An overlong string throws IllegalStateException here; the game's writeString throws
        // Netty's EncoderException for this case.
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writeIndex, bytes.length);
        writeIndex += bytes.length;
        return this;
    }

    // readString(max length in chars)
    public String method_10800(int maxLength) {
        int length = method_10816();
        // These checks throw IllegalStateException, where the game's readString throws Netty's
        // DecoderException, with a separate message for a negative length.
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not valid: " + length);
        }
        need(length);
        String text = new String(data, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string is longer than allowed: " + text.length() + " > " + maxLength);
        }
        return text;
    }

    // writeBlockPos: the packed long form
    public class_2540 method_10807(class_2338 pos) {
        return writeLong(pos.method_10063());
    }

    // readBlockPos
    public class_2338 method_10811() {
        return class_2338.method_10092(readLong());
    }
}
