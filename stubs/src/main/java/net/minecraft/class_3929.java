// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): HandledScreens; keeps the
// screen provider registered for each screen handler type. A plain host class written from the
// mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3929 {
    static final Map<class_3917<?>, class_3929.class_3930<?, ?>> PROVIDERS = new ConcurrentHashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3929.class_3930<M, U> provider) {  // register
        // A second provider for a type replaces the first here; the game throws on duplicates.
        PROVIDERS.put(type, provider);
    }

    /** The client side of a server opening a handled screen: the screen registered for the handler's type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void open(class_1703 handler, class_2561 title) {
        class_310 client = class_310.method_1551();
        class_3929.class_3930 provider = handler.getType() == null ? null : PROVIDERS.get(handler.getType());
        if (provider != null && client.field_1724 != null) {
            try {
                client.method_1507(provider.create(handler, client.field_1724.method_31548(), title));
            } catch (RuntimeException exception) {
                // A client failure is the client's: the server's open goes on.
                System.err.println("[client] screen for " + handler.getType() + " failed: " + exception);
                exception.printStackTrace();
            }
        }
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {  // Provider
        U create(T handler, class_1661 playerInventory, class_2561 title);
    }
}
