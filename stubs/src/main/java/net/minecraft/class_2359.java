// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/collection/IndexedIterable
public interface class_2359<T> extends Iterable<T> {
    int method_10206(T arg0);  // getRawId

    T method_10200(int arg0);  // get
}
