// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BlockEntityRendererFactories;
// keeps the renderer factory registered for each block entity type. A plain host class written
// from the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5616 {
    static final Map<class_2591<?>, class_5614<?>> FACTORIES = new ConcurrentHashMap<>();

    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {  // register
        FACTORIES.put(type, factory);
    }
}
