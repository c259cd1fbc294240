// Stand-in for DataFixerUpper's serialization (com.mojang.serialization): written from the mod's calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * How to read and write one data format (JSON for {@link JsonOps}): the codecs go through these
 * methods only. Maps are keyed by strings, as in JSON objects.
 */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    /**
     * DataFixerUpper's DynamicOps takes map keys of type T, not only strings.
     */
    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map value, in their order. */
    DataResult<Map<String, T>> getMap(T input);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }
}
