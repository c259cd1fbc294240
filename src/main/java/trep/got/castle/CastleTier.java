/*
 * Defines the three castle tiers, each pairing a stable string id with a display name, a storage
 * row count and a default loot table location.
 */
package trep.got.castle;

import net.minecraft.class_2960;

public enum CastleTier {
    SETTLEMENT("settlement", "Settlement"),
    LORDSHIP("lordship", "Lordship"),
    CAPITAL("capital", "Capital");

    private final String id;
    private final String displayName;

    CastleTier(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return this.id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getStorageRows() {
        return switch (this) {
            case SETTLEMENT -> 1;
            case LORDSHIP -> 2;
            case CAPITAL -> 3;
        };
    }

    public class_2960 defaultLootTableId() {
        // CAPITAL borrows the lordship table, so it resolves to namespace agob with path
        // castle/lordship.
        String lootTier = this == CAPITAL ? LORDSHIP.id : this.id;
        return class_2960.method_60655("agob", "castle/" + lootTier);
    }

    public static CastleTier byId(String id) {
        for (CastleTier tier : values()) {
            if (tier.id.equals(id)) {
                return tier;
            }
        }
        // Unknown or null ids fall back to SETTLEMENT instead of failing.
        return SETTLEMENT;
    }
}
