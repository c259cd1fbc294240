// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/player/HungerManager: food level (0-20) and saturation.
public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int method_7586() { return foodLevel; }  // getFoodLevel
    public float method_7589() { return saturationLevel; }  // getSaturationLevel
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public void method_7585(int arg0, float arg1) {  // add(food, saturation)
        foodLevel = Math.min(20, foodLevel + arg0);
        saturationLevel = Math.min(foodLevel, saturationLevel + arg1);
    }
}
