/*
 * Gates pledge option lookups behind the soldier crossroads: the title is SOLDIER and experience
 * is at least that title's floor plus its step. Below that, or for a null profile, both lookups
 * return an empty list without consulting the rules registry.
 */
package trep.got.kingdom;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class ReputationProgressionService {
	private ReputationProgressionService() {
	}

	public static boolean hasReachedSoldierCrossroads(ReputationProfile profile) {
		return profile != null
				&& profile.getTitle() == ReputationTitle.SOLDIER
				&& profile.getExperience() >= ReputationTitle.SOLDIER.totalExperienceRequired() + ReputationTitle.SOLDIER.getExperienceToNextTitle();
	}

	public static List<ReputationPledgeOption> availablePledgeOptions(@Nullable String kingdomId, ReputationProfile profile) {
		if (!hasReachedSoldierCrossroads(profile)) {
			return List.of();
		}
		return ReputationRulesRegistry.availablePledgeOptions(kingdomId, profile);
	}

	public static List<ReputationPledgeOption> sharedPledgeOptions(
			@Nullable String currentKingdomId,
			@Nullable String targetKingdomId,
			ReputationProfile profile
	) {
		if (!hasReachedSoldierCrossroads(profile)) {
			return List.of();
		}
		return ReputationRulesRegistry.sharedPledgeOptions(currentKingdomId, targetKingdomId, profile);
	}
}
