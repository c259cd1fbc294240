/*
 * Lists the ranks of a player settlement, each with a lowercase id for storage and a display name.
 */
package trep.got.castle;

public enum PlayerSettlementTier {
    PLAYER_SETTLEMENT("player_settlement", "Player Settlement"),
    SETTLEMENT("settlement", "Settlement"),
    LORDSHIP("lordship", "Lordship"),
    CAPITAL("capital", "Capital");

    private final String id;
    private final String displayName;

    PlayerSettlementTier(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Matching ignores case, so "Capital" finds CAPITAL. Unknown ids fall back to
     * PLAYER_SETTLEMENT, and so does null, because equalsIgnoreCase(null) is false.
     */
    public static PlayerSettlementTier byId(String id) {
        for (PlayerSettlementTier tier : values()) {
            if (tier.id.equalsIgnoreCase(id)) {
                return tier;
            }
        }
        return PLAYER_SETTLEMENT;
    }
}
