// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ModelPredicateProviderRegistry;
// keeps the predicates registered for each item under their ids. A plain host class written from
// the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> ITEM_SPECIFIC = new ConcurrentHashMap<>();

    public static void method_27879(class_1792 item, class_2960 id, class_6395 provider) {  // register
        ITEM_SPECIFIC.computeIfAbsent(item, key -> new ConcurrentHashMap<>()).put(id, provider);
    }
}
