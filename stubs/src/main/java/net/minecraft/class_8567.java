// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: loot/context/LootContextParameterSet
public class class_8567 {
    private final class_3218 world;

    public class_8567(class_3218 world) {
        this.world = world;
    }

    public class_3218 getWorld() { return world; }
}
