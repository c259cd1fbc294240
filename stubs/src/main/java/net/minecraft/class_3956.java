// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: recipe/RecipeType (field_17546 smelting, field_17547 blasting, field_17549 campfire cooking)
public interface class_3956<T extends class_1860<?>> {
    class_3956<class_3955> CRAFTING = method_17726("crafting");
    class_3956<class_1874> field_17546 = method_17726("smelting");  // SMELTING
    class_3956<class_1874> field_17547 = method_17726("blasting");  // BLASTING
    class_3956<class_3920> field_17549 = method_17726("campfire_cooking");  // CAMPFIRE_COOKING

    static <T extends class_1860<?>> class_3956<T> method_17726(String arg0) {  // register
        class_3956<T> type = new class_3956<>() {
            @Override
            public String toString() { return arg0; }
        };
        return class_2378.method_10230(class_7923.RECIPE_TYPE, class_2960.method_60656(arg0), type);
    }
}
