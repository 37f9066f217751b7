// Stand-in for DataFixerUpper's Encoder: writes a value with the ops it is given.
package com.mojang.serialization;

public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
}
