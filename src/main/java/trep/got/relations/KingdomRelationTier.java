/*
 * Groups a relation value into five tiers, each carrying a multiplier that KingdomRelationsService
 * applies to player relations.
 */
package trep.got.relations;

public enum KingdomRelationTier {
	ENEMY("enemy", 0.5F),
	SUSPICIOUS("suspicious", 0.75F),
	NEUTRAL("neutral", 1.0F),
	FRIEND("friend", 1.25F),
	ALLY("ally", 1.5F);

	private final String id;
	private final float playerModifier;

	KingdomRelationTier(String id, float playerModifier) {
		this.id = id;
		this.playerModifier = playerModifier;
	}

	public String getId() {
		return this.id;
	}

	public float getPlayerModifier() {
		return this.playerModifier;
	}

	/**
	 * Ranges: -60 and below is ENEMY, -59..-20 SUSPICIOUS, -19..19 NEUTRAL, 20..59 FRIEND, 60 and
	 * above ALLY. For example, 40 gives FRIEND.
	 */
	public static KingdomRelationTier fromValue(int relation) {
		if (relation <= -60) {
			return ENEMY;
		}
		if (relation <= -20) {
			return SUSPICIOUS;
		}
		if (relation < 20) {
			return NEUTRAL;
		}
		if (relation < 60) {
			return FRIEND;
		}
		return ALLY;
	}
}
