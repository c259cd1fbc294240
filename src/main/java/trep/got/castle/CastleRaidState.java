/*
 * Raid status of a castle. byId ignores case and returns PEACE for null or unknown ids.
 */
package trep.got.castle;

public enum CastleRaidState {
	PEACE,
	RAIDABLE,
	CONTESTED;

	public static CastleRaidState byId(String id) {
		for (CastleRaidState state : values()) {
			if (state.name().equalsIgnoreCase(id)) {
				return state;
			}
		}

		return PEACE;
	}
}
