/*
 * Lists the quest actions, each tied to a lowercase string id; byId turns an id back into its
 * constant.
 */
package trep.got.quest;

public enum QuestActionType {
    ACCEPT("accept"),
    NEGOTIATE("negotiate"),
    DELIVER("deliver"),
    PLEDGE_KNIGHT("pledge_knight"),
    PLEDGE_HEDGE_KNIGHT("pledge_hedge_knight"),
    PLEDGE_PRIEST("pledge_priest"),
    PLEDGE_COMPLETE_LORD_SIGIL("pledge_complete_lord_sigil"),
    REVOKE_PLEDGE("revoke_pledge"),
    VALYRIAN_TARGARYEN_CLAIM("valyrian_targaryen_claim"),
    VALYRIAN_CONFIRM_IDENTITY("valyrian_confirm_identity"),
    VALYRIAN_DELIVER_NEWS("valyrian_deliver_news"),
    VALYRIAN_DELIVER_DRAGON("valyrian_deliver_dragon");

    private final String id;

    QuestActionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Linear search over values(); an unknown or null id gives null rather than an exception, so
     * callers must check the result.
     */
    public static QuestActionType byId(String id) {
        for (QuestActionType actionType : values()) {
            if (actionType.id.equals(id)) {
                return actionType;
            }
        }

        return null;
    }
}
