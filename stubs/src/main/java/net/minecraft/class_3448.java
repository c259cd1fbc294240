// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// yarn: stat/StatType
public class class_3448<T> {
    private final String name;
    private final Map<T, class_3445<T>> stats = new HashMap<>();

    public class_3448(String name) {
        this.name = name;
    }

    public class_3445<T> method_14956(T arg0) { return stats.computeIfAbsent(arg0, v -> new class_3445<>(this, v)); }  // getOrCreateStat

    @Override
    public String toString() { return name; }
}
