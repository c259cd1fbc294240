// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): HandledScreens; keeps the
// screen provider registered for each screen handler type. A plain host class written from the
// mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3929 {
    static final Map<class_3917<?>, class_3929.class_3930<?, ?>> PROVIDERS = new ConcurrentHashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3929.class_3930<M, U> provider) {  // register
        PROVIDERS.put(type, provider);
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {  // Provider
        U create(T handler, class_1661 playerInventory, class_2561 title);
    }
}
