// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

// yarn: nbt/NbtList
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> list = new ArrayList<>();

    public class_2499() {
    }

    public class_2520 get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    public class_2520 set(int i, class_2520 e) { return list.set(i, e); }
    /**
     * Any type is accepted; the game's list throws on an element of another type.
     */
    public void add(int i, class_2520 e) { list.add(i, e); }
    public class_2520 remove(int i) { return list.remove(i); }

    public class_2520 method_10534(int arg0) { return list.get(arg0); }  // get

    public class_2487 method_10602(int arg0) {  // getCompound
        return arg0 >= 0 && arg0 < list.size() && list.get(arg0) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int arg0) {  // getString
        return arg0 >= 0 && arg0 < list.size() && list.get(arg0) instanceof class_2519 s ? s.value : "";
    }

    public class_2520 method_10707() {  // copy
        class_2499 copy = new class_2499();
        for (class_2520 e : list) copy.add(e.method_10707());
        return copy;
    }

    int elementType() { return list.isEmpty() ? 0 : class_2487.typeOf(list.get(0)); }

    @Override
    public String toString() { return list.toString(); }
}
