// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

// yarn: world/PersistentState: data a world keeps; markDirty flags it for saving.
public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 arg0, class_7225.class_7874 arg1);  // writeNbt
    public void method_80() { dirty = true; }  // markDirty
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    // yarn: world/PersistentState$Type: how to make a new one and how to read a saved one.
    public record class_8645<T extends class_18>(Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> deserializer, class_4284 type) {
    }
}
