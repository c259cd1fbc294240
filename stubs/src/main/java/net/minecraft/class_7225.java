// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: registry/RegistryWrapper
public interface class_7225<T> extends class_7871<T> {
    // yarn: registry/RegistryWrapper$WrapperLookup
    interface class_7874 {
        <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> arg0);  // getWrapperOrThrow
    }

    // yarn: registry/RegistryWrapper$Impl
    interface class_7226<T> extends class_7225<T> {
    }
}
