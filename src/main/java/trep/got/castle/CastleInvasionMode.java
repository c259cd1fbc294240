/*
 * Four invasion modes with string ids; byId returns the mode whose id matches, and RAID for any
 * unmatched id, including null.
 */
package trep.got.castle;

public enum CastleInvasionMode {
	CRUSADE("crusade"),
	RAID("raid"),
	CHALLENGE("challenge"),
	CONQUER("conquer");

	private final String id;

	private CastleInvasionMode(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public static CastleInvasionMode byId(String id) {
		for (CastleInvasionMode mode : values()) {
			if (mode.id.equals(id)) {
				return mode;
			}
		}
		return RAID;
	}
}
