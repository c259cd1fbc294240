/*
 * Computes a negotiation success chance from charisma points and rewrites a quest's reputation,
 * gold and iron rewards by the outcome, passing the skill reward through unchanged.
 */
package trep.got.quest;

import net.minecraft.class_3532;

public final class QuestNegotiationService {

	private QuestNegotiationService() {
	}

	public static int successChance(int charismaPoints) {
		// Halving truncates, so 31 charisma points gives 20 + 15 = 35 before the call with 20 and
		// 70.
		return class_3532.method_15340(20 + charismaPoints / 2, 20, 70);
	}

	public static QuestInstance applyOutcome(QuestInstance quest, QuestNegotiationOutcome outcome) {
		if (quest == null || outcome == null) {
			return quest;
		}

		int rewardReputation = quest.reputationExperience();
		int rewardGold = quest.goldIngots();
		int rewardIron = quest.ironIngots();

		// Any outcome other than SUCCESS takes the else branch; with 20 reputation, success gives
		// 22 and failure 18, while gold and iron move by one only when above zero.
		if (outcome == QuestNegotiationOutcome.SUCCESS) {
			rewardReputation = Math.max(0, Math.round(rewardReputation * 1.10F));
			rewardGold = rewardGold > 0 ? rewardGold + 1 : 0;
			rewardIron = rewardIron > 0 ? rewardIron + 1 : 0;
		} else {
			rewardReputation = Math.max(0, Math.round(rewardReputation * 0.90F));
			rewardGold = Math.max(0, rewardGold - 1);
			rewardIron = Math.max(0, rewardIron - 1);
		}

		return quest.withRewards(
				rewardReputation,
				rewardGold,
				rewardIron,
				quest.skillTypeId(),
				quest.skillPoints()
		);
	}
}
