/*
 * Holds the client's copy of the troop roster last received in a TroopRosterPayload. apply
 * replaces the whole snapshot and clear empties it, and the getters read it by troop id, by unit
 * type or as totals. The total, capacity and upgradeable count come straight from the payload
 * rather than being summed from the per-troop maps.
 */
package trep.got.client.troop;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import trep.got.network.TroopRosterPayload;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopRegistry;
import trep.got.troop.DynamicTroopUnitType;

@Environment(EnvType.CLIENT)
public final class TroopRosterClientState {
    /**
     * Keyed by the troop id strings sent in the payload; lookups convert a class_2960 with
     * toString to match these keys.
     */
    private static final LinkedHashMap<String, Integer> troopCounts = new LinkedHashMap<>();
    private static final LinkedHashMap<String, Integer> troopUpgradeableCounts = new LinkedHashMap<>();
    private static int totalCount;
    private static int capacity;
    private static int upgradeableCount;

    private TroopRosterClientState() {
    }

    public static void clear() {
        troopCounts.clear();
        troopUpgradeableCounts.clear();
        totalCount = 0;
        capacity = 0;
        upgradeableCount = 0;
    }

    public static void apply(TroopRosterPayload payload) {
        // Both maps are cleared first, so troops missing from the new payload drop out; nothing is
        // merged with the previous snapshot.
        troopCounts.clear();
        troopUpgradeableCounts.clear();
        for (int index = 0; index < payload.troopIds().length; index++) {
            // Count arrays shorter than troopIds fill the missing positions with 0, and a repeated
            // id keeps the value from its last position.
            troopCounts.put(payload.troopIds()[index], index < payload.troopCounts().length ? payload.troopCounts()[index] : 0);
            troopUpgradeableCounts.put(payload.troopIds()[index], index < payload.troopUpgradeableCounts().length ? payload.troopUpgradeableCounts()[index] : 0);
        }
        totalCount = payload.totalCount();
        capacity = payload.capacity();
        upgradeableCount = payload.upgradeableCount();
    }

    public static int getTotalCount() {
        return totalCount;
    }

    public static int getCapacity() {
        return capacity;
    }

    public static int getUpgradeableCount() {
        return upgradeableCount;
    }

    public static boolean hasCapacityForOneMore() {
        // With a total of 9 and a capacity of 10 this is true; after clear, both are 0, so it is
        // false.
        return totalCount < capacity;
    }

    public static int getCount(class_2960 troopId) {
        return troopId == null ? 0 : troopCounts.getOrDefault(troopId.toString(), 0);
    }

    public static int getUpgradeableCount(class_2960 troopId) {
        return troopId == null ? 0 : troopUpgradeableCounts.getOrDefault(troopId.toString(), 0);
    }

    /**
     * Each key is parsed back into an id and looked up in DynamicTroopRegistry, and troops without
     * a definition are left out of the sum.
     */
    public static int getCountByUnitType(DynamicTroopUnitType unitType) {
        int total = 0;
        for (var entry : troopCounts.entrySet()) {
            DynamicTroopDefinition definition = DynamicTroopRegistry.get(class_2960.method_12829(entry.getKey()));
            if (definition != null && definition.unitType() == unitType) {
                total += entry.getValue();
            }
        }
        return total;
    }

    public static Map<String, Integer> troopCounts() {
        // Map.copyOf returns an unmodifiable snapshot with unspecified iteration order, so the
        // payload order kept by the LinkedHashMap is not carried over.
        return Map.copyOf(troopCounts);
    }
}
