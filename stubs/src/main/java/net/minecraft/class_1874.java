// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/AbstractCookingRecipe
public abstract class class_1874 implements class_1860<class_9696> {
    protected final class_3956<?> type;
    protected final String group;
    protected final class_1856 ingredient;
    protected final class_1799 result;
    protected final float experience;
    protected final int cookingTime;

    public class_1874(class_3956<?> type, String group, class_1856 ingredient, class_1799 result, float experience, int cookingTime) {
        this.type = type;
        this.group = group;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public boolean method_8115(class_9696 arg0, class_1937 arg1) { return ingredient.method_8093(arg0.item()); }  // matches
    public class_1799 method_59982(class_9696 arg0, class_7225.class_7874 arg1) { return result.method_7972(); }  // craft
    public class_1799 method_8116(class_9696 arg0, class_7225.class_7874 arg1) { return method_59982(arg0, arg1); }  // craft
    public boolean method_8113(int arg0, int arg1) { return true; }  // fits
    public class_1799 method_8110(class_7225.class_7874 arg0) { return result; }  // getResult
    public class_3956<?> method_17716() { return type; }  // getType
    public int method_8167() { return cookingTime; }  // getCookingTime
}
