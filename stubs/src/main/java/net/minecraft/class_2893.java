// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/gen/GenerationStep
public class class_2893 {
    // yarn: world/gen/GenerationStep$Carver
    public enum class_2894 {
        AIR, LIQUID;
    }

    // yarn: world/gen/GenerationStep$Feature (field_13178 vegetal decoration)
    public enum class_2895 {
        field_13178;
    }
}
