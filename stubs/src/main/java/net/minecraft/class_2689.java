// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// yarn: state/StateManager: the owner's properties and its states, one per combination of values
// (made when first asked for).
public class class_2689<O, S extends class_2688<O, S>> {
    // Makes a state of the owner with the given values.
    public interface Factory<O, S extends class_2688<O, S>> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> values, class_2689<O, S> manager);
    }

    private final O owner;
    private final List<class_2769<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<class_2769<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S defaultState;

    private class_2689(O owner, List<class_2769<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
        Map<class_2769<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (class_2769<?> p : properties) first.put(p, p.getValues().get(0));
        this.defaultState = state(first);
    }

    /**
     * States are made on first request; Minecraft makes every combination when building the
     * manager.
     */
    synchronized S state(Map<class_2769<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> factory.create(owner, v, this));
    }

    public S method_11664() { return defaultState; }  // getDefaultState

    public List<class_2769<?>> getProperties() { return properties; }

    // yarn: state/StateManager$Builder
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2689.class_2690<O, S> method_11667(class_2769<?>... arg0) {  // add
            // A repeated property is skipped; Minecraft throws.
            for (class_2769<?> p : arg0) if (!properties.contains(p)) properties.add(p);
            return this;
        }

        public class_2689<O, S> build(Factory<O, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
