// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/SpawnHelper (no natural spawning in the stand-in)
public class class_1948 {
    /**
     * Empty here; Minecraft spawns the chunk's first mobs.
     */
    public static void method_8661(class_5425 arg0, class_6880<class_1959> arg1, class_1923 arg2, class_5819 arg3) { }  // populateEntities
}
