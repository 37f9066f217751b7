// Stand-in for Minecraft's Identifier (class_2960): namespace:path.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/**
 * Invalid text makes method_60655 and method_60654 throw IllegalArgumentException, where
 * Minecraft's Identifier throws its InvalidIdentifierException; this stub also does not implement
 * Comparable.
 */
public final class class_2960 {
    public static final class_9139<ByteBuf, class_2960> field_48267 = new class_9139<>() {
        public class_2960 decode(ByteBuf buf) {
            return method_60654(class_2540.readString(buf, 32767));
        }

        public void encode(ByteBuf buf, class_2960 value) {
            class_2540.writeString(buf, value.toString(), 32767);
        }
    };

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        class_2960 id = method_12829(namespace + ":" + path);
        if (id == null || !id.namespace.equals(namespace)) throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        return id;
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    public static class_2960 method_60654(String id) {
        class_2960 result = method_12829(id);
        if (result == null) throw new IllegalArgumentException("Invalid identifier: " + id);
        return result;
    }

    /** Returns null if the text is not a valid identifier. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (namespace.isEmpty()) namespace = "minecraft";
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new class_2960(namespace, path);
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
