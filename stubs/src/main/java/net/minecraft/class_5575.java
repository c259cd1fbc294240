// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/TypeFilter
public interface class_5575<B, T extends B> {
    T downcast(B obj);
    Class<? extends B> getBaseClass();

    static <B, T extends B> class_5575<B, T> method_31795(Class<T> arg0) {  // instanceOf
        return new class_5575<>() {
            public T downcast(B obj) { return arg0.isInstance(obj) ? arg0.cast(obj) : null; }
            public Class<? extends B> getBaseClass() { return arg0; }
        };
    }
}
