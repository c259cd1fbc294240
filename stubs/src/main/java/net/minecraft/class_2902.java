// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.Set;

// yarn: world/Heightmap (heights are read from the blocks directly in the stand-in)
public class class_2902 {
    public static void method_16684(class_2791 arg0, Set<class_2902.class_2903> arg1) { }  // populateHeightmaps

    // yarn: world/Heightmap$Type
    public enum class_2903 {
        field_13194, field_13195, field_13197, field_13200, field_13202, field_13203;
    }
}
