// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: registry/tag/TagKey
public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {  // registry, id
    /**
     * A new key each call; the game interns them, so equal keys are one object.
     */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> arg0, class_2960 arg1) { return new class_6862<>(arg0, arg1); }  // of
}
