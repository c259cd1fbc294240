// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/Recipe
public interface class_1860<T extends class_9695> {
    boolean method_8115(T arg0, class_1937 arg1);  // matches
    class_1799 method_8116(T arg0, class_7225.class_7874 arg1);  // craft
    boolean method_8113(int arg0, int arg1);  // fits
    class_1799 method_8110(class_7225.class_7874 arg0);  // getResult
    class_1865<?> method_8119();  // getSerializer
    class_3956<?> method_17716();  // getType
}
