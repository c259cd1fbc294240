/*
 * Uses the shared default-style city layout for "pentos" with sandstone walls.
 */
package trep.got.castle.city;

public final class PentosCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public PentosCastleKingdomCityPlanProvider() {
		super("pentos", CastleWallStructurePlan.sandstone());
	}
}
