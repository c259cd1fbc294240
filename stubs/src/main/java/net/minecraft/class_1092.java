// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BakedModelManager; gives one
// atlas per atlas id. A plain host class written from the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1092 {
    private final Map<class_2960, class_1059> atlases = new ConcurrentHashMap<>();

    public class_1059 method_24153(class_2960 id) { return this.atlases.computeIfAbsent(id, class_1059::new); }  // getAtlas
}
