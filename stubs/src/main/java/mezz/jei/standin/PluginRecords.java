// Part of the JEI stand-in (mezz.jei), not JEI's API: runs a plugin's three registration steps with
// registrations that keep what it adds (categories, catalysts, recipes per type), and the plain
// helpers they hand out. The host calls load for each jei_mod_plugin entry point.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IJeiShapedRecipeBuilder;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1865;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_3955;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9694;

public final class PluginRecords {
    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<class_1935>> catalysts = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    private PluginRecords() {
    }

    /**
     * Calls only registerCategories, registerRecipeCatalysts and registerRecipes, in that order;
     * JEI also calls the plugin's other hooks, such as registerItemSubtypes and
     * onRuntimeAvailable, which never run here.
     */
    public static PluginRecords load(IModPlugin plugin) {
        PluginRecords records = new PluginRecords();
        IJeiHelpers helpers = () -> GUI_HELPER;
        plugin.registerCategories(new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
                records.categories.addAll(List.of(recipeCategories));
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                return helpers;
            }
        });
        plugin.registerRecipeCatalysts((catalyst, recipeTypes) -> {
            for (RecipeType<?> type : recipeTypes) {
                records.catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(catalyst);
            }
        });
        plugin.registerRecipes(new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipeList) {
                records.recipes.computeIfAbsent(recipeType, key -> new ArrayList<>()).addAll(recipeList);
            }

            @Override
            public IVanillaRecipeFactory getVanillaRecipeFactory() {
                // JEI's builder makes a vanilla shaped recipe; this one makes the ShapedRecipe
                // record below.
                return ShapedRecipe.Builder::new;
            }
        });
        return records;
    }

    private static final IGuiHelper GUI_HELPER = new IGuiHelper() {
        @Override
        public IDrawable createDrawable(net.minecraft.class_2960 texture, int u, int v, int width, int height) {
            // Keeps only the size and ignores the texture and the u, v offset; JEI's helper draws
            // that region of the texture.
            return new Drawable(width, height);
        }

        @Override
        public IDrawable createDrawableItemLike(class_1935 item) {
            // A fixed 16 by 16 size with no item drawn; JEI's version renders the item's icon.
            return new Drawable(16, 16);
        }
    };

    private record Drawable(int width, int height) implements IDrawable {
        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public int getHeight() {
            return this.height;
        }
    }

    /** A shaped crafting recipe as the builder was given it: rows, symbol key, results, group. */
    public record ShapedRecipe(class_7710 category, List<String> pattern, Map<Character, class_1856> key,
                               List<class_1799> results, String group) implements class_3955 {
        // Shown, never crafted: it matches no grid and has no serializer.
        @Override
        public boolean method_8115(class_9694 input, class_1937 world) {  // matches
            return false;
        }

        @Override
        public class_1799 method_8116(class_9694 input, class_7225.class_7874 lookup) {  // craft
            return this.method_8110(lookup).method_7972();
        }

        @Override
        public boolean method_8113(int width, int height) {  // fits
            return this.pattern.size() <= height && this.pattern.stream().allMatch(row -> row.length() <= width);
        }

        @Override
        public class_1799 method_8110(class_7225.class_7874 lookup) {  // getResult
            return this.results.isEmpty() ? class_1799.field_8037 : this.results.get(0);
        }

        @Override
        public class_1865<?> method_8119() {  // getSerializer
            return null;
        }

        private static final class Builder implements IJeiShapedRecipeBuilder {
            private final class_7710 category;
            private final List<class_1799> results;
            private final List<String> pattern = new ArrayList<>();
            private final Map<Character, class_1856> key = new LinkedHashMap<>();
            private String group = "";

            private Builder(class_7710 category, List<class_1799> results) {
                this.category = category;
                this.results = List.copyOf(results);
            }

            @Override
            public IJeiShapedRecipeBuilder pattern(String row) {
                this.pattern.add(row);
                return this;
            }

            @Override
            public IJeiShapedRecipeBuilder group(String group) {
                this.group = group;
                return this;
            }

            @Override
            public IJeiShapedRecipeBuilder define(char symbol, class_1856 ingredient) {
                this.key.put(symbol, ingredient);
                return this;
            }

            @Override
            public class_3955 build() {
                return new ShapedRecipe(this.category, List.copyOf(this.pattern), Map.copyOf(this.key), this.results, this.group);
            }
        }
    }
}
