/*
 * Holds one tier's city sizing: claim radius and flattened footprint in chunks, plus a count per
 * structure kind.
 */
package trep.got.castle.city;

import trep.got.castle.CastleTier;

public record CastleCityTierPlan(
	CastleTier tier,
	int claimRadiusChunks,
	int flattenFootprintChunks,
	int houseCount,
	int marketCount,
	int blacksmithCount,
	int tavernCount,
	int arenaCount,
	int barnCount
) {
	/**
	 * Market stall selection depends on this rule of at least one market.
	 */
	public CastleCityTierPlan {
		if (marketCount < 1) {
			throw new IllegalArgumentException("Castle city tier plans must spawn at least 1 market structure.");
		}
	}

	/**
	 * Settlement: 14+2+1+1+1+1 = 20.
	 */
	public int totalBaseStructures() {
		return houseCount + marketCount + blacksmithCount + arenaCount + tavernCount + barnCount;
	}

	/**
	 * Leaves out barns, giving 19 for settlement.
	 */
	public int totalInteriorStructures() {
		return houseCount + marketCount + blacksmithCount + arenaCount + tavernCount;
	}
}
