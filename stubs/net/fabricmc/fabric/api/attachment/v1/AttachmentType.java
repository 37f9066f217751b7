// Stand-in for Fabric API's AttachmentType: id, optional save codec and optional initializer.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.class_2960;
import org.jetbrains.annotations.Nullable;

public final class AttachmentType<A> {
    private final class_2960 identifier;
    @Nullable private final Codec<A> persistenceCodec;
    @Nullable private final Supplier<A> initializer;

    AttachmentType(class_2960 identifier, @Nullable Codec<A> persistenceCodec, @Nullable Supplier<A> initializer) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
        this.initializer = initializer;
    }

    public class_2960 identifier() {
        return identifier;
    }

    @Nullable
    public Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    public boolean isPersistent() {
        return persistenceCodec != null;
    }

    @Nullable
    public Supplier<A> initializer() {
        return initializer;
    }
}
