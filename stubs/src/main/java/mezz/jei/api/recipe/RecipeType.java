// Stand-in for JEI (mezz.jei.api): the id and recipe class of a recipe category's recipes. Written from the mod's
// calls.
package mezz.jei.api.recipe;

import net.minecraft.class_2960;

/**
 * Unlike JEI, equal only to itself.
 */
public final class RecipeType<T> {
    private final class_2960 uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(class_2960 uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String nameSpace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(class_2960.method_60655(nameSpace, path), recipeClass);
    }

    @Override
    public String toString() {
        return this.uid.toString();
    }
}
