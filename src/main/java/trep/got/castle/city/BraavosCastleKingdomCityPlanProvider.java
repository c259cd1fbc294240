/*
 * Uses the shared default-style city layout for "braavos" with brick walls.
 */
package trep.got.castle.city;

public final class BraavosCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public BraavosCastleKingdomCityPlanProvider() {
		super("braavos", CastleWallStructurePlan.brick());
	}
}
