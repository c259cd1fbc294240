/*
 * Holds immutable hireable-camp settings parsed from a camp_site JSON block. It decides where a
 * camp may spawn and how many troops it should hold. Kingdom ids are stored as strings and
 * compared with a kingdom id's toString.
 */
package trep.got.troop;

import java.util.List;

import net.minecraft.class_2960;

public record HireableCampDefinition(
        String id,
        String structurePath,
        String claimName,
        String tierName,
        List<String> spawnKingdomIds,
        boolean allowOtherKingdomSpawns,
        int otherKingdomSpawnPercent,
        int claimRadiusChunks,
        int minSpawnCount,
        int maxSpawnCount,
        List<class_2960> troopIds
) {
    /**
     * Copies both lists so that later changes to the caller's lists cannot reach the record.
     */
    public HireableCampDefinition {
        spawnKingdomIds = List.copyOf(spawnKingdomIds);
        troopIds = List.copyOf(troopIds);
    }

    public boolean spawnsInKingdom(class_2960 kingdomId) {
        if (kingdomId == null) {
            return false;
        }
        String normalized = kingdomId.toString();
        return spawnKingdomIds.stream().anyMatch(normalized::equals);
    }

    /**
     * A listed kingdom always qualifies; otherwise the seed alone decides. Example: with 30
     * percent, seed 1234 gives floorMod 34, so false; seed -7 gives 93, also false.
     */
    public boolean canSpawnInKingdom(class_2960 kingdomId, long locationSeed) {
        if (spawnsInKingdom(kingdomId)) {
            return true;
        }
        if (!allowOtherKingdomSpawns) {
            return false;
        }
        int chancePercent = Math.max(0, Math.min(100, otherKingdomSpawnPercent));
        if (chancePercent <= 0) {
            return false;
        }
        // The location seed decides deterministically whether this spot falls within the chance
        return Math.floorMod(locationSeed, 100L) < chancePercent;
    }

    /**
     * floorMod keeps the offset non-negative even if the hash arithmetic overflows. Example: min
     * 2, max 4, and a combined value of 10 give floorMod(10, 3) = 1, so the count is 3.
     */
    public int desiredSpawnCount(String siteId, long currentDay) {
        int min = Math.max(0, minSpawnCount);
        int max = Math.max(min, maxSpawnCount);
        if (max <= min) {
            return min;
        }
        // Stable per site and day, within [min, max]
        return min + Math.floorMod(siteId.hashCode() * 31 + (int) currentDay, max - min + 1);
    }
}
