/*
 * Lists commander orders, each pairing a lowercase id with a display name; byId maps an id back to
 * its constant.
 */
package trep.got.troop;

public enum CommanderActionType {
	CHARGE("charge", "Charge"),
	MOVE("move", "Move"),
	FORMATION("formation", "Formation"),
	RECALL("recall", "Recall"),
	FOLLOW_ME("follow_me", "Follow Me"),
	HALT("halt", "Halt");

	private final String id;
	private final String displayName;

	CommanderActionType(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String id() {
		return id;
	}

	public String displayName() {
		return displayName;
	}

	/**
	 * Matching is exact and case-sensitive; an unknown or null id falls back to MOVE instead of
	 * failing.
	 */
	public static CommanderActionType byId(String id) {
		for (CommanderActionType type : values()) {
			if (type.id.equals(id)) {
				return type;
			}
		}
		return MOVE;
	}
}
