// Stand-in for Fabric API's AttachmentTarget: typed attachments over the target's own map.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;
import org.jetbrains.annotations.Nullable;

public interface AttachmentTarget {
    Map<AttachmentType<?>, Object> fabric_getAttachments();

    @Nullable
    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) fabric_getAttachments().get(type);
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) {
            if (type.initializer() == null) throw new IllegalArgumentException("No initializer for " + type.identifier());
            value = type.initializer().get();
            setAttached(type, value);
        }
        return value;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? fabric_getAttachments().remove(type) : fabric_getAttachments().put(type, value));
    }
}
