// Stand-in for Minecraft's CustomPayload (class_8710): a network payload with a typed id.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** codecOf: the payload writes itself (value first) and is read back by a buffer constructor. */
    static <B, T extends class_8710> class_9139<B, T> method_56484(BiConsumer<T, B> encoder, Function<B, T> decoder) {
        return new class_9139<>() {
            public T decode(B buf) {
                return decoder.apply(buf);
            }

            public void encode(B buf, T value) {
                encoder.accept(value, buf);
            }
        };
    }

    /** Id: the payload type's channel identifier. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
