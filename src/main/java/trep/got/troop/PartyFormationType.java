/*
 * Lists the three party formations, each with a stored id, a display name, a cyclic next() and a
 * lookup by id.
 */
package trep.got.troop;

public enum PartyFormationType {
	LINE("line"),
	BOX("box"),
	LOOSE("loose");

	private final String id;

	PartyFormationType(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public String displayName() {
		return switch (this) {
			case LINE -> "Line Formation";
			case BOX -> "Box Formation";
			case LOOSE -> "Loose Formation";
		};
	}

	public PartyFormationType next() {
		PartyFormationType[] values = values();
		// The modulo wraps the last constant back to the first, so LOOSE is followed by LINE.
		return values[(this.ordinal() + 1) % values.length];
	}

	public static PartyFormationType byId(String id) {
		for (PartyFormationType type : values()) {
			if (type.id.equals(id)) {
				return type;
			}
		}
		// An unknown or null id yields LINE.
		return LINE;
	}
}
