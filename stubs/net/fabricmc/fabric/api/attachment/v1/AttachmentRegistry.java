// Stand-in for Fabric API's AttachmentRegistry: builds attachment types and registers them by id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.class_2960;

public final class AttachmentRegistry {
    private static final Map<class_2960, AttachmentType<?>> TYPES = new HashMap<>();

    private AttachmentRegistry() {
    }

    // Looks a registered type up by id (the host reads saved player attachments).
    public static AttachmentType<?> get(class_2960 id) {
        return TYPES.get(id);
    }

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    public static final class Builder<A> {
        private Codec<A> codec;
        private Supplier<A> initializer;

        private Builder() {
        }

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public AttachmentType<A> buildAndRegister(class_2960 id) {
            if (TYPES.containsKey(id)) throw new IllegalArgumentException("Attachment type already registered: " + id);
            AttachmentType<A> type = new AttachmentType<>(id, codec, initializer);
            TYPES.put(id, type);
            return type;
        }
    }
}
