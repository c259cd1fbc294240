// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

// yarn: entity/data/DataTracker: the values an entity keeps for its tracked data.
public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final class_9221 trackedEntity;
    private final Map<class_2940<?>, Object> values;

    private class_2945(class_9221 trackedEntity, Map<class_2940<?>, Object> values) {
        this.trackedEntity = trackedEntity;
        this.values = values;
    }

    /**
     * The entity class is ignored and ids come from one global counter, unlike Minecraft, which
     * numbers tracked data per entity class.
     */
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> arg0, class_2941<T> arg1) {  // registerData
        return new class_2940<>(NEXT_ID.getAndIncrement(), arg1);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> arg0) {  // get
        if (!values.containsKey(arg0)) throw new IllegalArgumentException("Unknown data " + arg0 + " for " + trackedEntity);
        return (T) values.get(arg0);
    }

    public <T> void method_12778(class_2940<T> arg0, T arg1) {  // set
        if (!values.containsKey(arg0)) throw new IllegalArgumentException("Unknown data " + arg0 + " for " + trackedEntity);
        Object old = values.put(arg0, arg1);
        if (!java.util.Objects.equals(old, arg1)) trackedEntity.method_5674(arg0);
    }

    // The values of the same entity on the other side, as the game's tracker packets bring them.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyFrom(class_2945 other) {
        other.values.forEach((data, value) -> { if (values.containsKey(data)) method_12778((class_2940) data, value); });
    }

    // yarn: entity/data/DataTracker$Builder
    public static class class_9222 {
        private final class_9221 entity;
        private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

        public class_9222(class_9221 entity) {
            this.entity = entity;
        }

        public <T> class_2945.class_9222 method_56912(class_2940<T> arg0, T arg1) {  // add
            if (values.containsKey(arg0)) throw new IllegalArgumentException("Duplicate id value for " + arg0);
            values.put(arg0, arg1);
            return this;
        }

        public class_2945 build() { return new class_2945(entity, values); }
    }
}
