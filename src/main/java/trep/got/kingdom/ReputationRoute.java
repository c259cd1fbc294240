/*
 * Progression routes, each with a lowercase id for data and a display name. NONE means no route is
 * chosen.
 */
package trep.got.kingdom;

public enum ReputationRoute {
	NONE("none", "None"),
	ROYAL("royal", "Royal"),
	MERCENARY("mercenary", "Mercenary"),
	RELIGIOUS("religious", "Religious"),
	GOLDEN_COMPANY("golden_company", "Golden Company"),
	NIGHTS_WATCH("nights_watch", "Night's Watch"),
	WILDLING("wildling", "Wildling");

	private final String id;
	private final String displayName;

	ReputationRoute(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return this.id;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Null, blank or unknown ids give NONE. ReputationProfile saves routes by enum name, not by
	 * this id, so the two lookups can't be swapped.
	 */
	public static ReputationRoute byId(String id) {
		if (id == null || id.isBlank()) {
			return NONE;
		}
		for (ReputationRoute route : values()) {
			if (route.id.equals(id)) {
				return route;
			}
		}
		return NONE;
	}
}
