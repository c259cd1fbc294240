/*
 * Sorts a numeric relation value into five named tiers, each with a display label.
 */
package trep.got.relations;

public enum NpcRelationTier {
	HOSTILE("Hostile"),
	UNFRIENDLY("Unfriendly"),
	NEUTRAL("Neutral"),
	FRIENDLY("Friendly"),
	TRUSTED("Trusted");

	private final String displayName;

	NpcRelationTier(String displayName) {
		this.displayName = displayName;
	}

	public String displayName() {
		return displayName;
	}

	/**
	 * Bands: -11 or lower is hostile, -10 to -1 unfriendly, 0 neutral, 1 to 10 friendly, and above
	 * 10 trusted.
	 */
	public static NpcRelationTier fromValue(int relation) {
		if (relation <= -11) {
			return HOSTILE;
		}
		if (relation < 0) {
			return UNFRIENDLY;
		}
		if (relation == 0) {
			return NEUTRAL;
		}
		if (relation <= 10) {
			return FRIENDLY;
		}
		return TRUSTED;
	}
}
