/*
 * Lists the claim kinds, each with the string id used when it is saved.
 */
package trep.got.world.event.context;

public enum WorldEventClaimType {
	NONE("none"),
	PLAYER_SETTLEMENT("player_settlement"),
	SETTLEMENT("settlement"),
	LORDSHIP("lordship"),
	CAPITAL("capital");

	private final String id;

	WorldEventClaimType(String id) {
		this.id = id;
	}

	public String id() {
		return this.id;
	}

	/**
	 * Linear search over the values; an id matching no constant falls back to NONE rather than
	 * throwing.
	 */
	public static WorldEventClaimType byId(String id) {
		for (WorldEventClaimType type : values()) {
			if (type.id.equals(id)) {
				return type;
			}
		}
		return NONE;
	}
}
