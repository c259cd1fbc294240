// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// yarn: entity/player/ItemCooldownManager: per item, the tick its cooldown ends.
public class class_1796 {
    private final Map<class_1792, Integer> ends = new HashMap<>();
    private int tick;

    public void tick() { tick++; ends.values().removeIf(end -> end <= tick); }
    public boolean method_7904(class_1792 arg0) { return ends.getOrDefault(arg0, 0) > tick; }  // isCoolingDown
    public void method_7906(class_1792 arg0, int arg1) { ends.put(arg0, tick + arg1); }  // set
}
