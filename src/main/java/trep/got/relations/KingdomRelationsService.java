/*
 * Keeps relation values within -100..100 and scales a player's relation by the kingdom relation
 * tier.
 */
package trep.got.relations;

public final class KingdomRelationsService {
	private KingdomRelationsService() {
	}

	public static int clamp(int relation) {
		return Math.max(-100, Math.min(100, relation));
	}

	/**
	 * A null or blank kingdom id only clamps. Otherwise raw 60 at relation -100 gives 0.5 and 30,
	 * while raw 80 with ALLY gives 120, clamped to 100.
	 */
	public static int computeEffectivePlayerRelation(String playerKingdomId, int rawPlayerRelation, int kingdomRelation) {
		if (playerKingdomId == null || playerKingdomId.isBlank()) {
			return clamp(rawPlayerRelation);
		}

		float modifier = KingdomRelationTier.fromValue(kingdomRelation).getPlayerModifier();
		return clamp(Math.round(rawPlayerRelation * modifier));
	}
}
