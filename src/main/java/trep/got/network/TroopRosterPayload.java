/*
 * Carries a troop roster as three parallel arrays indexed by troop type, plus three totals, and
 * defines the payload id and the codec that moves it over the network. The encoder writes the type
 * count, then one id and two counts per type, then the totals. The decoder reads them back in the
 * same order to rebuild the arrays.
 */
package trep.got.network;

import java.util.Arrays;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TroopRosterPayload(
    String[] troopIds,
    int[] troopCounts,
    int[] troopUpgradeableCounts,
    int totalCount,
    int capacity,
    int upgradeableCount
) implements class_8710
{
    public static final class_8710.class_9154<TroopRosterPayload> ID = new class_8710.class_9154(class_2960.method_60655("agob", "troop_roster"));
    public static final class_9139<class_9129, TroopRosterPayload> CODEC = class_8710.method_56484((value, buf) -> {
        buf.method_10804(value.troopIds.length);
        for (int i = 0; i < value.troopIds.length; ++i) {
            buf.method_10814(value.troopIds[i]);
            // Count arrays shorter than troopIds are padded with 0. With three ids and two counts,
            // the third count goes out as 0 and decodes as 0. Entries past troopIds' length are
            // never written.
            buf.method_10804(i < value.troopCounts.length ? value.troopCounts[i] : 0);
            buf.method_10804(i < value.troopUpgradeableCounts.length ? value.troopUpgradeableCounts[i] : 0);
        }
        buf.method_10804(value.totalCount);
        buf.method_10804(value.capacity);
        buf.method_10804(value.upgradeableCount);
    }, buf -> {
        int typeCount = buf.method_10816();
        String[] ids = new String[typeCount];
        int[] counts = new int[typeCount];
        int[] upgradeable = new int[typeCount];
        for (int i = 0; i < typeCount; ++i) {
            ids[i] = buf.method_19772();
            counts[i] = buf.method_10816();
            upgradeable[i] = buf.method_10816();
        }
        // Arguments evaluate left to right, so these three reads match the writes of totalCount,
        // capacity and upgradeableCount.
        return new TroopRosterPayload(ids, counts, upgradeable, buf.method_10816(), buf.method_10816(), buf.method_10816());
    });

    /**
     * Each array is copied, so later changes to the caller's arrays do not reach the record. A
     * null array fails here when its length is read.
     */
    public TroopRosterPayload {
        troopIds = Arrays.copyOf(troopIds, troopIds.length);
        troopCounts = Arrays.copyOf(troopCounts, troopCounts.length);
        troopUpgradeableCounts = Arrays.copyOf(troopUpgradeableCounts, troopUpgradeableCounts.length);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
