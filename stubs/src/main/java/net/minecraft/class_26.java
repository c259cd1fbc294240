// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// yarn: world/PersistentStateManager: the persistent states of one world by id. save() keeps the
// dirty ones as NBT; a state asked for again after that is read back from it.
public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Map<String, class_2487> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> arg0, String arg1) {  // getOrCreate
        class_18 state = loaded.get(arg1);
        if (state == null) {
            class_2487 nbt = saved.get(arg1);
            state = nbt != null ? arg0.deserializer().apply(nbt.method_10562("data"), class_7923.REGISTRY_MANAGER) : arg0.constructor().get();
            loaded.put(arg1, state);
        }
        return (T) state;
    }

    /**
     * Keeps the NBT in memory only; Minecraft writes each dirty state to a file.
     */
    public void save() {
        loaded.forEach((id, state) -> {
            if (!state.isDirty()) return;
            class_2487 nbt = new class_2487();
            nbt.method_10566("data", state.method_75(new class_2487(), class_7923.REGISTRY_MANAGER));
            saved.put(id, nbt);
            state.setDirty(false);
        });
    }

    public void unloadAll() { save(); loaded.clear(); }
}
