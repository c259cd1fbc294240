/*
 * Recapture stages, each stored by its lowercase id. byId ignores case and falls back to DORMANT
 * for null or unknown ids.
 */
package trep.got.castle;

public enum CastleRecaptureStage {
	DORMANT("dormant"),
	INCOMING("incoming"),
	INVASION("invasion");

	private final String id;

	CastleRecaptureStage(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public static CastleRecaptureStage byId(String id) {
		for (CastleRecaptureStage stage : values()) {
			if (stage.id.equalsIgnoreCase(id)) {
				return stage;
			}
		}
		return DORMANT;
	}
}
