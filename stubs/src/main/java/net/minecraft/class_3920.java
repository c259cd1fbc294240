// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/CampfireCookingRecipe
public class class_3920 extends class_1874 {
    public class_3920(String group, class_1856 ingredient, class_1799 result, float experience, int cookingTime) {
        super(class_3956.field_17549, group, ingredient, result, experience, cookingTime);
    }

    public class_1865<?> method_8119() { return null; }  // getSerializer (no vanilla serializers in the stand-in)
}
