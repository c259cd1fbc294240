/*
 * Lists the reward kinds with the string ids used in template JSON and NBT; byId matches the
 * exact, case-sensitive id and returns null for an unknown or null id.
 */
package trep.got.quest;

public enum QuestRewardType {
    REPUTATION_EXPERIENCE("reputation_experience"),
    GOLD_INGOTS("gold_ingots"),
    IRON_INGOTS("iron_ingots"),
    SKILL_POINTS("skill_points");

    private final String id;

    QuestRewardType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static QuestRewardType byId(String id) {
        for (QuestRewardType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
