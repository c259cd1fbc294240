// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Supplier;

// yarn: util/StringIdentifiable
public interface class_3542 {
    String method_15434();  // asString

    static <E extends Enum<E> & class_3542> class_3542.class_7292<E> method_28140(Supplier<E[]> arg0) { return new class_7292<>(arg0.get()); }  // createCodec

    // yarn: util/StringIdentifiable$EnumCodec: an enum value by its string.
    class class_7292<E extends Enum<E> & class_3542> implements Codec<E> {
        private final E[] values;

        class_7292(E[] values) {
            this.values = values;
        }

        public E byId(String id) {
            for (E e : values) if (e.method_15434().equals(id)) return e;
            return null;
        }

        public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(s -> {
                E e = byId(s);
                return e != null ? DataResult.success(e) : DataResult.error(() -> "Unknown element name: " + s);
            });
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E value) { return DataResult.success(ops.createString(value.method_15434())); }
    }
}
