// Stand-in for Minecraft's NbtElement (class_2520), with primitive tags and binary file IO.
package net.minecraft;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public interface class_2520 {
    byte getType();

    class_2520 copy();

    void write(DataOutput out) throws IOException;

    /** Byte, Short, Integer, Long, Float, Double or String tag. */
    record NbtPrimitive(Object value) implements class_2520 {
        public byte getType() {
            return value instanceof Byte ? 1 : value instanceof Short ? 2 : value instanceof Integer ? 3 : value instanceof Long ? 4
                    : value instanceof Float ? 5 : value instanceof Double ? 6 : (byte) 8;
        }

        public class_2520 copy() {
            return this;
        }

        public void write(DataOutput out) throws IOException {
            switch (getType()) {
                case 1 -> out.writeByte((Byte) value);
                case 2 -> out.writeShort((Short) value);
                case 3 -> out.writeInt((Integer) value);
                case 4 -> out.writeLong((Long) value);
                case 5 -> out.writeFloat((Float) value);
                case 6 -> out.writeDouble((Double) value);
                default -> out.writeUTF((String) value);
            }
        }

        @Override
        public String toString() {
            return switch (getType()) {
                case 1 -> value + "b";
                case 2 -> value + "s";
                case 4 -> value + "L";
                case 5 -> value + "f";
                case 6 -> value + "d";
                case 8 -> '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
                default -> String.valueOf(value);
            };
        }
    }

    /**
     * Byte, int and long arrays (types 7, 11 and 12) are unsupported here and throw, and nesting
     * and size have no limit, unlike Minecraft's reader, which tracks both.
     */
    static class_2520 read(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1: return new NbtPrimitive(in.readByte());
            case 2: return new NbtPrimitive(in.readShort());
            case 3: return new NbtPrimitive(in.readInt());
            case 4: return new NbtPrimitive(in.readLong());
            case 5: return new NbtPrimitive(in.readFloat());
            case 6: return new NbtPrimitive(in.readDouble());
            case 8: return new NbtPrimitive(in.readUTF());
            case 9: {
                class_2499 list = new class_2499();
                byte elementType = in.readByte();
                for (int i = in.readInt(); i > 0; i--) list.add(read(elementType, in));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.method_10566(key, read(t, in));
                }
                return compound;
            }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }

    /**
     * No root type byte or root name is written here, and readFile expects none, so these files
     * differ from Minecraft's compressed NBT format, which writes both.
     */
    static void writeFile(class_2487 nbt, Path path) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        try (OutputStream os = Files.newOutputStream(path); DataOutputStream out = new DataOutputStream(new GZIPOutputStream(os))) {
            nbt.write(out);
        }
    }

    static class_2487 readFile(Path path) throws IOException {
        try (InputStream is = Files.newInputStream(path); DataInputStream in = new DataInputStream(new GZIPInputStream(is))) {
            return (class_2487) read((byte) 10, in);
        }
    }

    static String quoteKey(String key) {
        return key.matches("[A-Za-z0-9._+-]+") ? key : new NbtPrimitive(key).toString();
    }

    static String toSnbt(Map<String, class_2520> entries) {
        StringBuilder sb = new StringBuilder("{");
        entries.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(quoteKey(k)).append(':').append(v));
        return sb.append('}').toString();
    }
}
