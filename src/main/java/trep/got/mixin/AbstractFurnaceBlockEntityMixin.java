/*
 * Injected at the start of method_17763 on class_2609, grants smithing skill experience for the
 * entries in field_11986 before the original body runs. Each key is looked up among the recipe ids
 * of the two class_3956 types collected here. For each match, SmithingSkillExperienceSource
 * receives the recipe's result stack and the stored int count.
 */
package trep.got.mixin;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1874;
import net.minecraft.class_2609;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3956;
import net.minecraft.class_8786;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import trep.got.skill.source.SmithingSkillExperienceSource;

@Mixin(class_2609.class)
public abstract class AbstractFurnaceBlockEntityMixin {
    @Shadow
    private Object2IntOpenHashMap<class_2960> field_11986;

    @Inject(method = "method_17763", at = @At("HEAD"))
    private void got$grantSmithingExperienceForSmelting(class_3222 player, CallbackInfo ci) {
        // Building the lookup is skipped when method_51469 returns null or nothing is recorded.
        if (player.method_51469() != null && !this.field_11986.isEmpty()) {
            // The lookup is rebuilt on every call and covers every recipe of both types, not just
            // the recorded ones.
            Map<class_2960, class_1799> resultsByRecipeId = got$buildCookingResults(player.method_51469());
            for (Object2IntMap.Entry<class_2960> entry : this.field_11986.object2IntEntrySet()) {
                class_1799 result = resultsByRecipeId.get(entry.getKey());
                if (result != null) {
                    // Keys with no matching recipe are skipped without any experience.
                    SmithingSkillExperienceSource.grantSmeltingExperience(player, result, entry.getIntValue());
                }
            }
        }
    }

    @Unique
    private static Map<class_2960, class_1799> got$buildCookingResults(class_3218 world) {
        Map<class_2960, class_1799> results = new HashMap<>();
        got$collectRecipeResults(world, class_3956.field_17546, results);
        got$collectRecipeResults(world, class_3956.field_17547, results);
        return results;
    }

    @Unique
    private static void got$collectRecipeResults(
            class_3218 world,
            class_3956<? extends class_1874> recipeType,
            Map<class_2960, class_1799> results
    ) {
        for (class_8786<? extends class_1874> entry : world.method_8433().method_30027(recipeType)) {
            // If a recipe id appears under both types, the later type's result wins, because put
            // overwrites.
            results.put(entry.comp_1932(), entry.comp_1933().method_8110(world.method_30349()));
        }
    }
}
