/*
 * Counts one player's completed trades per village id and derives a trade level from them: under 4
 * trades is level 1, 4 to 9 is level 2, and 10 or more is level 3. Null or blank ids never store
 * progress and read as zero trades. Counts are written to a compound holding a list named villages
 * and read back from that layout, with negatives clamped to zero on load.
 */
package trep.got.village.trade;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

public final class PlayerVillageTradeProfile {
    /**
     * Cumulative thresholds, so level 2 spans 10 - 4 = 6 trades.
     */
    private static final int LEVEL_TWO_TRADES_REQUIRED = 4;
    private static final int LEVEL_THREE_TRADES_REQUIRED = 10;
    private final Map<String, VillageTradeProgress> progressByVillage = new LinkedHashMap<>();

    /**
     * Null or blank ids and unseen villages share the EMPTY record with zero trades, so callers
     * never receive null.
     */
    public VillageTradeProgress getProgress(String villageId) {
        if (villageId == null || villageId.isBlank()) {
            return VillageTradeProgress.EMPTY;
        }
        return this.progressByVillage.getOrDefault(villageId, VillageTradeProgress.EMPTY);
    }

    public VillageTradeProgress recordTrade(String villageId) {
        if (villageId == null || villageId.isBlank()) {
            return VillageTradeProgress.EMPTY;
        }
        // Adds one to the current count; for an unseen village this goes from 0 to 1 and creates
        // the map entry.
        VillageTradeProgress updated = this.getProgress(villageId).withCompletedTrades(this.getProgress(villageId).completedTrades() + 1);
        this.progressByVillage.put(villageId, updated);
        return updated;
    }

    /**
     * Example: 7 trades is below 10 but at least 4, so the level is 2.
     */
    public int getLevel(String villageId) {
        int trades = this.getProgress(villageId).completedTrades();
        if (trades >= LEVEL_THREE_TRADES_REQUIRED) {
            return 3;
        }
        if (trades >= LEVEL_TWO_TRADES_REQUIRED) {
            return 2;
        }
        return 1;
    }

    /**
     * Trades made since reaching the current level, with no upper cap at level 3. For example, 7
     * trades at level 2 gives 7 - 4 = 3, and 12 trades at level 3 gives 2.
     */
    public int getLevelProgress(String villageId) {
        VillageTradeProgress progress = this.getProgress(villageId);
        int trades = progress.completedTrades();
        return switch (this.getLevel(villageId)) {
            default -> trades;
            case 2 -> trades - LEVEL_TWO_TRADES_REQUIRED;
            case 3 -> trades - LEVEL_THREE_TRADES_REQUIRED;
        };
    }

    /**
     * Width of the current level's span: 4 at level 1, 6 at level 2, and 0 at level 3, which has
     * no next level.
     */
    public int getTradesRequiredForNextLevel(String villageId) {
        return switch (this.getLevel(villageId)) {
            default -> LEVEL_TWO_TRADES_REQUIRED;
            case 2 -> LEVEL_THREE_TRADES_REQUIRED - LEVEL_TWO_TRADES_REQUIRED;
            case 3 -> 0;
        };
    }

    /**
     * Writes one compound per village with village_id and completed_trades and stores them all in
     * a list under villages.
     */
    public class_2487 toNbt() {
        class_2487 root = new class_2487();
        class_2499 villages = new class_2499();
        for (Map.Entry<String, VillageTradeProgress> entry : this.progressByVillage.entrySet()) {
            // Neither recordTrade nor fromNbt stores blank keys, so this skip is a second guard.
            if (entry.getKey().isBlank()) {
                continue;
            }
            class_2487 village = new class_2487();
            village.method_10582("village_id", entry.getKey());
            village.method_10569("completed_trades", entry.getValue().completedTrades());
            villages.add(village);
        }
        root.method_10566("villages", villages);
        return root;
    }

    public static PlayerVillageTradeProfile fromNbt(class_2487 root) {
        PlayerVillageTradeProfile profile = new PlayerVillageTradeProfile();
        class_2499 villages = root.method_10554("villages", 10);
        for (int index = 0; index < villages.size(); ++index) {
            class_2487 village = villages.method_10602(index);
            String villageId = village.method_10558("village_id");
            if (villageId.isBlank()) continue;
            // Entries with blank ids are dropped and negative counts load as 0; a later entry with
            // a repeated id overwrites the earlier one.
            profile.progressByVillage.put(villageId, new VillageTradeProgress(Math.max(0, village.method_10550("completed_trades"))));
        }
        return profile;
    }

    /**
     * Immutable count; EMPTY is shared by every village with no stored progress.
     */
    public record VillageTradeProgress(int completedTrades) {
        private static final VillageTradeProgress EMPTY = new VillageTradeProgress(0);

        /**
         * Floors the new count at zero, so -3 becomes 0.
         */
        public VillageTradeProgress withCompletedTrades(int completedTrades) {
            return new VillageTradeProgress(Math.max(0, completedTrades));
        }
    }
}
