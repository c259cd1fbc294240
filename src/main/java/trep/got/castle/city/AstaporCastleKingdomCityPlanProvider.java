/*
 * Uses the shared default-style city layout for "astapor" with sandstone walls.
 */
package trep.got.castle.city;

public final class AstaporCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public AstaporCastleKingdomCityPlanProvider() {
		super("astapor", CastleWallStructurePlan.sandstone());
	}
}
