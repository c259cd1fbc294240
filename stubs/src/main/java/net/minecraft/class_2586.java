// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/entity/BlockEntity
public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;  // world
    protected final class_2338 field_11867;  // pos
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_2591<?> getType() { return type; }
    public class_1937 method_10997() { return field_11863; }  // getWorld
    public void setWorld(class_1937 world) { this.field_11863 = world; }
    public class_2338 method_11016() { return field_11867; }  // getPos
    public class_2680 method_11010() { return cachedState; }  // getCachedState
    public void method_31664(class_2680 arg0) { cachedState = arg0; }  // setCachedState
    public boolean method_11015() { return removed; }  // isRemoved
    public void markRemoved() { removed = true; }

    protected void method_11014(class_2487 arg0, class_7225.class_7874 arg1) { }  // readNbt
    protected void method_11007(class_2487 arg0, class_7225.class_7874 arg1) { }  // writeNbt

    public void read(class_2487 nbt, class_7225.class_7874 registries) { method_11014(nbt, registries); }

    public final class_2487 method_38244(class_7225.class_7874 arg0) {  // createNbt
        class_2487 nbt = new class_2487();
        method_11007(nbt, arg0);
        return nbt;
    }

    public class_2487 method_16887(class_7225.class_7874 arg0) { return new class_2487(); }  // toInitialChunkDataNbt
    public class_2596<class_2602> method_38235() { return null; }  // toUpdatePacket

    public void method_5431() { }  // markDirty (nothing is saved to disk)
}
