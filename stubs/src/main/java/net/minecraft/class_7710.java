// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/book/CraftingRecipeCategory (field_40251 misc)
public enum class_7710 implements class_3542 {
    /**
     * Only misc; the game adds building, redstone, equipment.
     */
    field_40251;

    public String method_15434() { return "misc"; }
}
