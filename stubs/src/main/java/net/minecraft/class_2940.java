// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/data/TrackedData: an id and the kind of value.
public final class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    public int getId() { return id; }
    public class_2941<T> getType() { return handler; }

    @Override
    public String toString() { return "<entity data: " + id + ">"; }
}
