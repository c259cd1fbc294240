/*
 * Names the two negotiation results with string ids; byId maps an id back to its constant and
 * returns null for an unknown or null id.
 */
package trep.got.quest;

public enum QuestNegotiationOutcome {
    SUCCESS("success"),
    FAILURE("failure");

    private final String id;

    QuestNegotiationOutcome(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static QuestNegotiationOutcome byId(String id) {
        for (QuestNegotiationOutcome outcome : values()) {
            if (outcome.id.equals(id)) {
                return outcome;
            }
        }

        return null;
    }
}
