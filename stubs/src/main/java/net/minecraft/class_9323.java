// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

// yarn: component/ComponentMap
public interface class_9323 {
    class_9323 EMPTY = new class_9323() {
        public <T> T get(class_9331<? extends T> type) { return null; }
        public Map<class_9331<?>, Object> toMap() { return Map.of(); }
    };

    <T> T get(class_9331<? extends T> type);

    // The components present, by type.
    Map<class_9331<?>, Object> toMap();

    default <T> T method_57830(class_9331<? extends T> arg0, T arg1) {  // getOrDefault
        T value = get(arg0);
        return value != null ? value : arg1;
    }

    static class_9323 of(Map<class_9331<?>, Object> values) {
        Map<class_9331<?>, Object> copy = new LinkedHashMap<>(values);
        return new class_9323() {
            @SuppressWarnings("unchecked")
            public <T> T get(class_9331<? extends T> type) { return (T) copy.get(type); }
            public Map<class_9331<?>, Object> toMap() { return copy; }
        };
    }
}
