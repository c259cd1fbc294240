/*
 * Holds the fixed city plan for each castle tier in an EnumMap that is filled once in the static
 * block.
 */
package trep.got.castle.city;

import java.util.EnumMap;
import java.util.Map;

import trep.got.castle.CastleTier;

public final class CastleCityTierRegistry {
	private static final Map<CastleTier, CastleCityTierPlan> PLANS = new EnumMap<>(CastleTier.class);

	static {
		register(new CastleCityTierPlan(CastleTier.SETTLEMENT, 9, 20, 14, 2, 1, 1, 1, 1));
		register(new CastleCityTierPlan(CastleTier.LORDSHIP, 10, 22, 18, 3, 1, 1, 1, 1));
		register(new CastleCityTierPlan(CastleTier.CAPITAL, 11, 24, 21, 3, 1, 1, 1, 1));
	}

	private CastleCityTierRegistry() {
	}

	private static void register(CastleCityTierPlan plan) {
		PLANS.put(plan.tier(), plan);
	}

	public static CastleCityTierPlan forTier(CastleTier tier) {
		// Tiers without a registered plan get the settlement plan.
		return PLANS.getOrDefault(tier, PLANS.get(CastleTier.SETTLEMENT));
	}

	/**
	 * With the three plans registered this returns 11; the fallback of 9 applies only if the map
	 * is empty.
	 */
	public static int maxClaimRadiusChunks() {
		return PLANS.values().stream()
			.mapToInt(CastleCityTierPlan::claimRadiusChunks)
			.max()
			.orElse(9);
	}
}
