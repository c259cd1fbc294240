/*
 * Uses the shared default-style city layout for "iron_islands" with deepslate walls.
 */
package trep.got.castle.city;

public final class IronIslandsCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public IronIslandsCastleKingdomCityPlanProvider() {
		super("iron_islands", CastleWallStructurePlan.deepslate());
	}
}
