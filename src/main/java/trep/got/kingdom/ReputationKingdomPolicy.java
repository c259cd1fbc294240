/*
 * Immutable rule set that names the kingdoms it covers, whether they allow the knighthood
 * ceremony, and the pledge options they offer.
 */
package trep.got.kingdom;

import java.util.List;
import java.util.Set;

public record ReputationKingdomPolicy(
		String id,
		Set<String> kingdomIds,
		boolean knighthoodCeremonyAvailable,
		List<ReputationPledgeOption> pledgeOptions
) {
	public ReputationKingdomPolicy {
		kingdomIds = Set.copyOf(kingdomIds);
		pledgeOptions = List.copyOf(pledgeOptions);
	}

	/**
	 * The null check is needed because a set made by Set.copyOf throws on contains(null).
	 */
	public boolean appliesTo(String kingdomId) {
		return kingdomId != null && this.kingdomIds.contains(kingdomId);
	}
}
