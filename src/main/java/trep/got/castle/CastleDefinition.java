/*
 * Groups a castle's fixed settings, including tier, kingdom, allowed biomes and religions,
 * preferred woods and placement rules, in one record.
 */
package trep.got.castle;

import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;

public record CastleDefinition(
    String id,
    String displayName,
    CastleTier tier,
    class_2960 kingdomId,
    List<String> allowedBiomes,
    Set<String> allowedReligionIds,
    Set<CastleWoodType> preferredWoodTypes,
    CastlePlacementRules placementRules
) {
    /**
     * An empty list lets every biome pass.
     */
    public boolean allowsBiome(String biomePath) {
        return allowedBiomes.isEmpty() || allowedBiomes.contains(biomePath);
    }
}
