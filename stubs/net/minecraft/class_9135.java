// Stand-in for Minecraft's PacketCodecs (class_9135).
package net.minecraft;

import io.netty.buffer.ByteBuf;

public interface class_9135 {
    /** A fixed four-byte int. */
    class_9139<ByteBuf, Integer> field_49675 = new class_9139<>() {
        public Integer decode(ByteBuf buf) {
            return buf.readInt();
        }

        public void encode(ByteBuf buf, Integer value) {
            buf.writeInt(value);
        }
    };
}
