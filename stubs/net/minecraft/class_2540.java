// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty ByteBuf wrapper with var-int and string helpers.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 extends WrappedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalStateException("Var number too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * An over-long string throws IllegalArgumentException here and readString throws
     * IllegalStateException, where Minecraft throws netty's EncoderException and DecoderException.
     */
    public static void writeString(ByteBuf buf, String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (" + value.length() + " > " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarLong(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readString(ByteBuf buf, int maxLength) {
        int length = (int) readVarLong(buf, 5);
        if (length < 0 || length > maxLength * 3) throw new IllegalStateException("String too big: " + length + " bytes");
        String value = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) throw new IllegalStateException("String too big (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public class_2540 method_10804(int value) {
        writeVarLong(this, value & 0xFFFFFFFFL);
        return this;
    }

    public int method_10816() {
        return (int) readVarLong(this, 5);
    }

    public class_2540 method_10791(long value) {
        writeVarLong(this, value);
        return this;
    }

    public long method_10792() {
        return readVarLong(this, 10);
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_52997(int value) {
        writeByte(value);
        return this;
    }

    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    public class_2540 method_10788(String value, int maxLength) {
        writeString(this, value, maxLength);
        return this;
    }

    public class_2540 method_10814(String value) {
        return method_10788(value, 32767);
    }

    public String method_10800(int maxLength) {
        return readString(this, maxLength);
    }

    public String method_19772() {
        return method_10800(32767);
    }
}
