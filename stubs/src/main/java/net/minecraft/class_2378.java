// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.stream.Stream;

// yarn: registry/Registry. The stand-in registries are class_7923.SimpleRegistry.
public interface class_2378<T> extends class_2359<T> {
    class_5321<? extends class_2378<T>> getKey();

    Stream<T> method_10220();  // stream

    class_2960 method_10221(T arg0);  // getId

    T method_10223(class_2960 arg0);  // get

    boolean method_10250(class_2960 arg0);  // containsId

    Optional<T> method_17966(class_2960 arg0);  // getOrEmpty

    boolean method_35842(class_5321<T> arg0);  // contains

    Codec<T> method_39673();  // getCodec

    class_6880<T> method_47983(T arg0);  // getEntry

    class_6880.class_6883<T> add(class_5321<T> key, T value);

    static <V, T extends V> T method_10230(class_2378<V> arg0, class_2960 arg1, T arg2) {  // register
        return method_39197(arg0, class_5321.method_29179(arg0.getKey(), arg1), arg2);
    }

    static <V, T extends V> T method_39197(class_2378<V> arg0, class_5321<V> arg1, T arg2) {  // register
        arg0.add(arg1, arg2);
        return arg2;
    }

    static <T> class_6880.class_6883<T> method_47985(class_2378<T> arg0, class_2960 arg1, T arg2) {  // registerReference
        return arg0.add(class_5321.method_29179(arg0.getKey(), arg1), arg2);
    }
}
