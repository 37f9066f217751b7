/*
 * Models a terminal key's storage target as one of three subtypes with final fields and converts
 * it to and from a colon-separated string. CODEC is built on that string, so a ref is saved as a
 * single string value. decode parses the three prefixes that encode writes and reports failures as
 * DataResult errors instead of throwing. toTerminalRef maps each subtype onto the matching
 * TerminalStorageRef variant.
 */
package com.brivalin.component;

import com.brivalin.terminal.model.TerminalStorageRef;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.UUID;

import net.minecraft.class_1767;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Storage reference embedded in a terminal key's data component.
 * Determines which network (local chest, shared channel, or private channel) the key belongs to.
 */
public abstract class KeyStorageRef {

    /**
     * comapFlatMap makes decoding fallible through DataResult, while encoding always yields a
     * string.
     */
    public static final Codec<KeyStorageRef> CODEC = Codec.STRING.comapFlatMap(
            KeyStorageRef::decode, KeyStorageRef::encode);

    /**
     * Each subtype passes its own fields into the corresponding TerminalStorageRef class.
     */
    public abstract TerminalStorageRef toTerminalRef();

    // --- Encoding/Decoding ---

    public static String encode(KeyStorageRef ref) {
        if (ref instanceof LocalChestRef local) {
            class_4208 gpos = local.chestPos;
            String dimId = gpos.comp_2207().method_29177().toString();
            // For example "local:10:64:-3:minecraft:overworld". The dimension id comes last
            // because it contains a colon of its own.
            return "local:" + gpos.comp_2208().method_10263() + ":" + gpos.comp_2208().method_10264() + ":" + gpos.comp_2208().method_10260() + ":" + dimId;
        } else if (ref instanceof SharedChannelRef shared) {
            return "shared:" + shared.color.method_7789();
        } else if (ref instanceof PrivateChannelRef priv) {
            // UUID.toString uses hyphens, not colons, so the owner stays in a single part when
            // decoded.
            return "private:" + priv.ownerUuid + ":" + priv.color.method_7789();
        }
        return "";
    }

    public static DataResult<KeyStorageRef> decode(String encoded) {
        try {
            // Limit keeps the namespaced dimension id of a local ref in one part
            String[] parts = encoded.split(":", 5);
            // For the local example, the limit yields five parts: "local", "10", "64", "-3",
            // "minecraft:overworld".
            if (parts.length < 2) return DataResult.error(() -> "Invalid format");

            return switch (parts[0]) {
                case "local" -> {
                    // Fewer than five parts cannot hold x, y, z and a dimension, so the result is
                    // an error rather than a thrown exception.
                    if (parts.length < 5) yield DataResult.error(() -> "Local ref needs x:y:z:dim");
                    int x = Integer.parseInt(parts[1]);
                    int y = Integer.parseInt(parts[2]);
                    int z = Integer.parseInt(parts[3]);
                    String dimStr = parts[4];
                    class_5321<class_1937> dimKey = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimStr));
                    yield DataResult.success(new LocalChestRef(
                            class_4208.method_19443(dimKey, new class_2338(x, y, z))));
                }
                case "shared" -> {
                    if (parts.length < 2) yield DataResult.error(() -> "Shared ref needs colorId");
                    int colorId = Integer.parseInt(parts[1]);
                    // The id is checked against 0 to 15 before method_7791 is called, so
                    // out-of-range ids return an error.
                    if (colorId < 0 || colorId > 15) yield DataResult.error(() -> "Invalid color ID");
                    yield DataResult.success(new SharedChannelRef(class_1767.method_7791(colorId)));
                }
                case "private" -> {
                    if (parts.length < 3) yield DataResult.error(() -> "Private ref needs ownerUUID:colorId");
                    // A malformed UUID throws here and is converted by the catch below.
                    UUID owner = UUID.fromString(parts[1]);
                    int colorId = Integer.parseInt(parts[2]);
                    if (colorId < 0 || colorId > 15) yield DataResult.error(() -> "Invalid color ID");
                    yield DataResult.success(new PrivateChannelRef(owner, class_1767.method_7791(colorId)));
                }
                default -> DataResult.error(() -> "Unknown storage ref type: " + parts[0]);
            };
        } catch (Exception e) {
            // Any exception thrown while parsing numbers, the UUID or the identifier becomes an
            // error result carrying its message.
            return DataResult.error(() -> "Failed to decode: " + e.getMessage());
        }
    }

    // --- Subtypes ---

    public static class LocalChestRef extends KeyStorageRef {
        /**
         * Holds both the dimension key, read through comp_2207, and the block position, read
         * through comp_2208.
         */
        public final class_4208 chestPos;

        public LocalChestRef(class_4208 chestPos) {
            this.chestPos = chestPos;
        }

        @Override
        public TerminalStorageRef toTerminalRef() {
            return new TerminalStorageRef.LocalChestRef(chestPos);
        }
    }

    public static class SharedChannelRef extends KeyStorageRef {
        public final class_1767 color;

        public SharedChannelRef(class_1767 color) {
            this.color = color;
        }

        @Override
        public TerminalStorageRef toTerminalRef() {
            return new TerminalStorageRef.SharedChannelRef(color);
        }
    }

    public static class PrivateChannelRef extends KeyStorageRef {
        public final UUID ownerUuid;
        public final class_1767 color;

        public PrivateChannelRef(UUID ownerUuid, class_1767 color) {
            this.ownerUuid = ownerUuid;
            this.color = color;
        }

        @Override
        public TerminalStorageRef toTerminalRef() {
            return new TerminalStorageRef.PrivateChannelRef(ownerUuid, color);
        }
    }
}
