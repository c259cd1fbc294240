/*
 * Builds the base structure list for a castle city from a tier plan and a subclass's building
 * paths. Each structure kind becomes one resident plan per building, with its NPC role and
 * point-of-interest radius. Subclasses supply the house, blacksmith, tavern and arena paths, while
 * market stalls come from a shared list of five. Entries are added in a fixed order: blacksmiths,
 * taverns, arenas, markets, then houses.
 */
package trep.got.castle.city;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_5819;

import trep.got.entity.KingdomNpcRole;

abstract class AbstractCastleKingdomCityPlanProvider implements CastleKingdomCityPlanProvider {
	private static final List<String> MARKET_STRUCTURE_PATHS = List.of(
		"new/market_stalls/market_stall_1",
		"new/market_stalls/market_stall_2",
		"new/market_stalls/market_stall_3",
		"new/market_stalls/market_stall_4",
		"new/market_stalls/market_stall_5"
	);

	private static final int HOUSE_POI_RADIUS = 64;
	private static final int MARKET_POI_RADIUS = 48;
	private static final int WORKER_POI_RADIUS = 32;

	@Override
	public List<CastleStructureResidentPlan> createBaseStructurePlan(CastleCityTierPlan tierPlan, class_5819 random) {
		// Checked before any random draw because markets are picked without repeats, so at most
		// five can exist; a count of 6 would throw here.
		if (tierPlan.marketCount() > MARKET_STRUCTURE_PATHS.size()) {
			throw new IllegalStateException(
				"Castle city tier " + tierPlan.tier() + " requests " + tierPlan.marketCount()
					+ " markets, but only " + MARKET_STRUCTURE_PATHS.size() + " unique market structures exist."
			);
		}

		// For the settlement tier the returned list has 1+1+1+2+14 = 19 entries and no barn
		// entries.
		List<CastleStructureResidentPlan> plans = new ArrayList<>(tierPlan.totalBaseStructures());
		plans.addAll(CastleCityPlanUtil.expand(blacksmithStructurePath(), KingdomNpcRole.BLACKSMITH, tierPlan.blacksmithCount(), WORKER_POI_RADIUS));
		plans.addAll(CastleCityPlanUtil.expand(tavernStructurePath(), KingdomNpcRole.CIVILIAN, tierPlan.tavernCount(), WORKER_POI_RADIUS));
		plans.addAll(CastleCityPlanUtil.expand(arenaStructurePath(), KingdomNpcRole.ARENA_MASTER, tierPlan.arenaCount(), WORKER_POI_RADIUS));
		plans.addAll(CastleCityPlanUtil.expand(CastleCityPlanUtil.pickDistinct(MARKET_STRUCTURE_PATHS, tierPlan.marketCount(), random), KingdomNpcRole.CIVILIAN, MARKET_POI_RADIUS));
		plans.addAll(CastleCityPlanUtil.expand(CastleCityPlanUtil.pickRepeating(houseStructurePaths(), tierPlan.houseCount(), random), KingdomNpcRole.CIVILIAN, HOUSE_POI_RADIUS));
		return List.copyOf(plans);
	}

	protected abstract List<String> houseStructurePaths();

	protected abstract String blacksmithStructurePath();

	protected abstract String tavernStructurePath();

	protected abstract String arenaStructurePath();
}
