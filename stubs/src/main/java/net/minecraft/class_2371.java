// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// yarn: util/collection/DefaultedList: a fixed-size list whose empty slots hold a default value.
public class class_2371<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private class_2371(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    // Fixed size, backed by an array: add and addAll throw.
    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int arg0, E arg1) {  // ofSize
        return new class_2371<>(Arrays.asList((E[]) Collections.nCopies(arg0, arg1).toArray()), arg1);
    }

    static <E> class_2371<E> growable() { return new class_2371<>(new ArrayList<>(), null); }

    public void add(int i, E e) { list.add(i, e); }
    public E get(int i) { return list.get(i); }
    public E set(int i, E e) { return list.set(i, e); }
    public int size() { return list.size(); }

    @Override
    public void clear() {
        if (defaultValue == null) { list.clear(); return; }
        for (int i = 0; i < list.size(); i++) list.set(i, defaultValue);
    }
}
