package trep.got.registry.castle.overlay;

import java.util.Set;

import trep.got.castle.CastleSubtype;

/**
 * Metadata read from a castle preset JSON file.
 */
public record CastlePresetMetadata(
		String castleId,
		String name,
		String lore,
		String kingdomId,
		String houseId,
		String houseArmorId,
		String religionId,
		String tier,
		Set<CastleSubtype> subtypes,
		boolean generateVillage
) {
}
