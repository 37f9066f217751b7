// Stand-in for DataFixerUpper's DynamicOps: the primitives a serialized format offers to codecs.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createInt(int value);

    T createLong(long value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }
}
