// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

// yarn: state/State: an owner with a value for each of its properties. States are made and kept
// by the owner's state manager, so each combination of values is one instance.
public abstract class class_2688<O, S> {
    protected final O owner;
    private final Map<class_2769<?>, Comparable<?>> values;
    private final class_2689<O, ?> manager;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> values, class_2689<O, ?> manager) {
        this.owner = owner;
        this.values = values;
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> arg0) {  // get
        Comparable<?> value = values.get(arg0);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + arg0 + " as it does not exist in " + owner);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> arg0, V arg1) {  // with
        if (!values.containsKey(arg0)) throw new IllegalArgumentException("Cannot set property " + arg0 + " as it does not exist in " + owner);
        if (!arg0.getValues().contains(arg1)) throw new IllegalArgumentException("Cannot set property " + arg0 + " to " + arg1 + " on " + owner);
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(arg0, arg1);
        @SuppressWarnings("unchecked") S state = (S) manager.state(next);
        return state;
    }

    public <T extends Comparable<T>> boolean method_28498(class_2769<T> arg0) { return values.containsKey(arg0); }  // contains

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> Optional<T> method_28500(class_2769<T> arg0) { return Optional.ofNullable((T) values.get(arg0)); }  // getOrEmpty

    public Collection<class_2769<?>> method_28501() { return values.keySet(); }  // getProperties

    Map<class_2769<?>, Comparable<?>> values() { return values; }

    @Override
    public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
