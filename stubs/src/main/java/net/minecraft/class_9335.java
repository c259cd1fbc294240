// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

// yarn: component/ComponentMapImpl: the defaults plus the changes made to them.
public final class class_9335 implements class_9323 {
    private final class_9323 base;
    private final Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();

    public class_9335(class_9323 base) {
        this.base = base;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<? extends T> type) {
        Optional<?> changed = changes.get(type);
        return changed != null ? (T) changed.orElse(null) : base.get(type);
    }

    public Map<class_9331<?>, Object> toMap() {
        Map<class_9331<?>, Object> map = new LinkedHashMap<>(base.toMap());
        changes.forEach((k, v) -> { if (v.isPresent()) map.put(k, v.get()); else map.remove(k); });
        return map;
    }

    public <T> T method_57938(class_9331<? super T> arg0, T arg1) {  // set
        @SuppressWarnings("unchecked") T old = (T) get(arg0);
        if (arg1 == null) {
            if (base.get(arg0) != null) changes.put(arg0, Optional.empty()); else changes.remove(arg0);
        } else {
            // This stub records every non-null value as a change, even one equal to the default;
            // Minecraft instead drops the change when the value equals the default, so getChanges
            // can differ.
            changes.put(arg0, Optional.of(arg1));
        }
        return old;
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(class_9331<? extends T> type) {
        T old = get(type);
        if (base.get(type) != null) changes.put(type, Optional.empty()); else changes.remove(type);
        return old;
    }

    public void applyChanges(class_9326 changes) {
        changes.changes.forEach((k, v) -> this.changes.put(k, v));
    }

    public class_9326 getChanges() { return new class_9326(changes); }

    public class_9335 copy() {
        class_9335 copy = new class_9335(base);
        copy.changes.putAll(changes);
        return copy;
    }
}
