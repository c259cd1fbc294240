/*
 * Defines the kingdom style contract, choosing by kingdom id, building a tier's structure list and
 * giving wall pieces that default to stone.
 */
package trep.got.castle.city;

import java.util.List;

import net.minecraft.class_5819;

public interface CastleKingdomCityPlanProvider {
	boolean matches(String kingdomId);

	List<CastleStructureResidentPlan> createBaseStructurePlan(CastleCityTierPlan tierPlan, class_5819 random);

	default CastleWallStructurePlan wallStructurePlan() {
		return CastleWallStructurePlan.stone();
	}
}
