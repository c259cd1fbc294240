/*
 * Uses the shared default-style city layout for "golden_company" with sandstone walls.
 */
package trep.got.castle.city;

public final class GoldenCompanyCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public GoldenCompanyCastleKingdomCityPlanProvider() {
		super("golden_company", CastleWallStructurePlan.sandstone());
	}
}
