// Stand-in for DataFixerUpper's serialization (com.mojang.serialization): written from the mod's calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Decodes values of type A from a data format and encodes them back. */
public interface Codec<A> {
    /** Reads a value from the input. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** Writes the value as a new element. */
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };

    Codec<Integer> INT = number("Int", Number::intValue);

    Codec<Long> LONG = number("Long", Number::longValue);

    Codec<Float> FLOAT = number("Float", Number::floatValue);

    Codec<Double> DOUBLE = number("Double", Number::doubleValue);

    private static <N extends Number> Codec<N> number(String name, Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> checkRange(value, min, max));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(value -> checkRange(value, min, max));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(value -> checkRange(value, min, max));
    }

    private static <N extends Number & Comparable<N>> DataResult<N> checkRange(N value, N min, N max) {
        if (value.compareTo(min) >= 0 && value.compareTo(max) <= 0) {
            return DataResult.success(value);
        }
        return DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
    }

    /** A codec that reads nothing and always gives the value. */
    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    /** For codecs that refer to themselves: the codec is made on first use. */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) {
                    codec = supplier.get();
                }
                return codec;
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return get().parse(ops, input);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return get().encodeStart(ops, value);
            }
        };
    }

    /** A map with keys of keyCodec (read from the JSON keys) and values of valueCodec. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> result = new LinkedHashMap<>();
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        // The first bad key or value ends the decode with an error and no partial
                        // map. The library's map codec reads the remaining entries and keeps the
                        // good ones as a partial result.
                        if (key.isError()) {
                            return DataResult.error(() -> "Key " + entry.getKey() + ": " + key.error().get().message());
                        }
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        if (value.isError()) {
                            return DataResult.error(() -> entry.getKey() + ": " + value.error().get().message());
                        }
                        result.put(key.result().orElse(null), value.result().orElse(null));
                    }
                    return DataResult.success(result);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> entries = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) {
                        return DataResult.error(key.error().get().messageSupplier());
                    }
                    DataResult<T> encoded = valueCodec.encodeStart(ops, entry.getValue());
                    if (encoded.isError()) {
                        return encoded;
                    }
                    entries.put(key.getOrThrow(), encoded.getOrThrow());
                }
                return DataResult.success(ops.createMap(entries));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(values -> {
                    List<A> result = new ArrayList<>(values.size());
                    for (int i = 0; i < values.size(); i++) {
                        DataResult<A> decoded = element.parse(ops, values.get(i));
                        // The first element that fails ends the decode with an error and no
                        // partial list. The library's list codec decodes the remaining elements
                        // and keeps the good ones as a partial result.
                        if (decoded.isError()) {
                            int index = i;
                            String message = decoded.error().get().message();
                            return DataResult.error(() -> "[" + index + "]: " + message);
                        }
                        result.add(decoded.result().orElse(null));
                    }
                    return DataResult.success(List.copyOf(result));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> encoded = new ArrayList<>(value.size());
                for (A item : value) {
                    DataResult<T> result = element.encodeStart(ops, item);
                    if (result.isError()) {
                        return result;
                    }
                    encoded.add(result.getOrThrow());
                }
                return DataResult.success(ops.createList(encoded));
            }

            @Override
            public String toString() {
                return "List[" + element + "]";
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(a -> base.encodeStart(ops, (A) a));
            }

            @Override
            public String toString() {
                return base + "[mapped]";
            }
        };
    }

    /** Keeps only values the check accepts, both when reading and when writing. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** The value under the key name of a map; a missing key is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "Missing field \"" + name + "\"");
                }
                return codec.parse(ops, value).mapError(message -> "Field \"" + name + "\": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix) {
                return codec.encodeStart(ops, value).map(encoded -> {
                    prefix.put(name, encoded);
                    return prefix;
                });
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    /** The value under the key name, or empty when the key is missing; a bad value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return codec.parse(ops, value).map(Optional::of).mapError(message -> "Field \"" + name + "\": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> prefix) {
                if (value.isEmpty()) {
                    return DataResult.success(prefix);
                }
                return codec.encodeStart(ops, value.get()).map(encoded -> {
                    prefix.put(name, encoded);
                    return prefix;
                });
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }

    /** The value under the key name, or defaultValue when the key is missing; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }
}
