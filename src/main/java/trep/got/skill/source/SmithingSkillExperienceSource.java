/*
 * Awards smithing experience for blacksmith recipes and for smelting four specific output items.
 * Both paths grow with recipe size and tier. Both also pass through scaleExperience, which shrinks
 * rewards as the player's smithing points rise. Both return silently on null or empty input.
 */
package trep.got.skill.source;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import trep.got.blacksmith.BlacksmithRecipe;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;

public final class SmithingSkillExperienceSource implements SkillExperienceSource {
    @Override
    public SkillAttributeType type() {
        return SkillAttributeType.SMITHING;
    }

    public static void grantCraftingExperience(class_3222 player, BlacksmithRecipe recipe) {
        if (player == null || recipe == null) {
            return;
        }

        // Preview stacks failing the method_7963 check count as materials weighted by stack size,
        // while stacks passing it are only counted one each below.
        int materialCount = recipe.ingredients().stream()
                .map(ingredient -> ingredient.createPreviewStack())
                .filter(stack -> !stack.method_7963())
                .mapToInt(class_1799::method_7947)
                .sum();
        int hammerWeight = (int) recipe.ingredients().stream()
                .map(ingredient -> ingredient.createPreviewStack())
                .filter(class_1799::method_7963)
                .count();

        // requiredSmithingLevel / 5 is integer division. With 5 materials, 1 counted stack and a
        // required level of 10, the base is 30 + 2 + 2 = 34 and the tier is 1 + 2 + 1.25 = 4.25,
        // so a player with 0 points gets 144.5, rounded to 145.
        int baseExperience = materialCount * 6 + hammerWeight * 2 + Math.max(0, recipe.requiredSmithingLevel() / 5);
        double recipeTier = 1.0 + (materialCount / 2.5) + (recipe.requiredSmithingLevel() / 8.0);
        SkillExperienceService.addExperience(player, SkillAttributeType.SMITHING, scaleExperience(player, baseExperience, recipeTier));
    }

    public static void grantSmeltingExperience(class_3222 player, class_1799 outputStack, int recipeUses) {
        if (player == null || outputStack == null || outputStack.method_7960() || recipeUses <= 0) {
            return;
        }

        int basePerItem = 0;
        // Only these four outputs earn anything; every other output returns below with no
        // experience.
        if (outputStack.method_31574(class_1802.field_27022)) {
            basePerItem = 6;
        } else if (outputStack.method_31574(class_1802.field_8620)) {
            basePerItem = 8;
        } else if (outputStack.method_31574(class_1802.field_8695)) {
            basePerItem = 10;
        } else if (outputStack.method_31574(class_1802.field_22021)) {
            basePerItem = 16;
        }

        if (basePerItem <= 0) {
            return;
        }

        int totalItems = outputStack.method_7947() * recipeUses;
        // The tier is keyed on the per-item value, so changing a value above also means updating
        // this switch. Smelting 1 item over 4 uses at 8 per item gives 32, times 1.5 makes 48 at 0
        // points.
        double recipeTier = switch (basePerItem) {
            case 6 -> 1.0;
            case 8 -> 1.5;
            case 10 -> 2.0;
            default -> 3.0;
        };
        SkillExperienceService.addExperience(player, SkillAttributeType.SMITHING, scaleExperience(player, basePerItem * totalItems, recipeTier));
    }

    /**
     * Same shape as riding scaling but with a floor of 8 and a slope of 10. At tier 4.25 the
     * divisor uses 42.5, so 42 points halve the reward.
     */
    private static int scaleExperience(class_3222 player, int baseExperience, double tier) {
        if (player instanceof PlayerSkillHolder skillHolder) {
            int points = skillHolder.got$getSkillProfile().get(SkillAttributeType.SMITHING).getPoints();
            double scaled = (baseExperience * tier) / (1.0 + Math.pow(points / Math.max(8.0, tier * 10.0), 2.0));
            return Math.max(1, (int) Math.round(scaled));
        }

        return Math.max(1, baseExperience);
    }
}
