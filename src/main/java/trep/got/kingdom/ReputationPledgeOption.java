/*
 * One pledge choice: the title it grants, the castle objective mode tied to it, and the
 * requirement a profile must meet.
 */
package trep.got.kingdom;

import trep.got.castle.CastleInvasionMode;

public record ReputationPledgeOption(
		String id,
		String label,
		ReputationTitle title,
		CastleInvasionMode objectiveMode,
		ReputationPledgeRequirement requirement
) {
	/**
	 * For example, id "x" gives "pledge_route:x".
	 */
	public String actionId() {
		return "pledge_route:" + this.id;
	}

	public boolean isAvailableFor(ReputationProfile profile) {
		return this.requirement.isMet(profile);
	}
}
