// Stand-in for Polymer's ContextByteBuf: a RegistryByteBuf used by Polymer's own payloads.
package eu.pb4.polymer.networking.api;

import io.netty.buffer.ByteBuf;
import net.minecraft.class_9129;

public class ContextByteBuf extends class_9129 {
    public ContextByteBuf(ByteBuf buf) {
        super(buf);
    }
}
