// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/SpecialCraftingRecipe
public abstract class class_1852 implements class_3955 {
    private final class_7710 category;

    public class_1852(class_7710 category) {
        this.category = category;
    }

    public class_7710 getCategory() { return category; }
    public class_1799 method_8110(class_7225.class_7874 arg0) { return class_1799.field_8037; }  // getResult
    public boolean method_8113(int arg0, int arg1) { return true; }  // fits
}
