/*
 * Describes one reward that a quest can pay, stored in NBT and rolled into an amount; roll derives
 * everything from the seed, so the same seed, count and title always give the same amount.
 */
package trep.got.quest;

import net.minecraft.class_2487;

import trep.got.kingdom.ReputationTitle;
import trep.got.skill.SkillAttributeType;

public record QuestReward(
        QuestRewardType type,
        int minAmount,
        int maxAmount,
        SkillAttributeType skillType,
        boolean perItem,
        int chancePercent,
        int peasantBonus
) {

    public int roll(long seed, int requiredCount, ReputationTitle reputationTitle) {
        if (chancePercent > 0) {
            // A chancePercent of 0 or less skips this gate; otherwise the seed-derived value in
            // 0..99 must be below it, so 100 always passes and 25 passes a quarter of values.
            int chanceRoll = Math.floorMod((int) ((seed * 31L) ^ (seed >>> 28)), 100);
            if (chanceRoll >= chancePercent) {
                return 0;
            }
        }
        // An equal or reversed range pays minAmount, raised to zero if negative; otherwise min 2
        // and max 5 give bound 4 and amounts 2 through 5.
        if (maxAmount <= minAmount) {
            return scaleAmount(Math.max(0, minAmount), requiredCount, reputationTitle);
        }
        int bound = maxAmount - minAmount + 1;
        int amount = minAmount + Math.floorMod((int) (seed ^ (seed >>> 32)), bound);
        return scaleAmount(amount, requiredCount, reputationTitle);
    }

    private int scaleAmount(int amount, int requiredCount, ReputationTitle reputationTitle) {
        // For example, 3 per item over 4 items plus a PEASANT bonus of 2 gives 14, and a negative
        // total becomes 0.
        int scaled = perItem ? amount * Math.max(1, requiredCount) : amount;
        if (reputationTitle == ReputationTitle.PEASANT) {
            scaled += peasantBonus;
        }
        return Math.max(0, scaled);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("type", type.getId());
        nbt.method_10569("min_amount", minAmount);
        nbt.method_10569("max_amount", maxAmount);
        // A null skill type is written as an empty string, which fromNbt passes to
        // SkillAttributeType.byId.
        nbt.method_10582("skill_type", skillType == null ? "" : skillType.getId());
        nbt.method_10556("per_item", perItem);
        nbt.method_10569("chance_percent", chancePercent);
        nbt.method_10569("peasant_bonus", peasantBonus);
        return nbt;
    }

    public static QuestReward fromNbt(class_2487 nbt) {
        return new QuestReward(
                QuestRewardType.byId(nbt.method_10558("type")),
                nbt.method_10550("min_amount"),
                nbt.method_10550("max_amount"),
                SkillAttributeType.byId(nbt.method_10558("skill_type")),
        nbt.method_10577("per_item"),
        nbt.method_10550("chance_percent"),
        nbt.method_10550("peasant_bonus")
        );
    }
}
