// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Optional;
import java.util.function.BiFunction;

// yarn: screen/ScreenHandlerContext: the world and position a screen was opened at, if any.
public interface class_3914 {
    class_3914 EMPTY = new class_3914() {
        public <T> Optional<T> get(BiFunction<class_1937, class_2338, T> getter) { return Optional.empty(); }
    };

    <T> Optional<T> get(BiFunction<class_1937, class_2338, T> getter);

    static class_3914 method_17392(class_1937 arg0, class_2338 arg1) {  // create
        return new class_3914() {
            public <T> Optional<T> get(BiFunction<class_1937, class_2338, T> getter) { return Optional.ofNullable(getter.apply(arg0, arg1)); }
        };
    }
}
