/*
 * Three advancement kinds, each carrying the lower-case string id that ModAdvancementService sends
 * as the payload type.
 */
package trep.got.advancement;

public enum ModAdvancementType {
    REPUTATION_RANK_UP("reputation_rank_up"),
    QUEST_ACCEPTED("quest_accepted"),
    QUEST_COMPLETED("quest_completed");

    private final String id;

    ModAdvancementType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
