/*
 * Uses the shared default-style city layout for "meereen" with sandstone walls.
 */
package trep.got.castle.city;

public final class MeereenCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public MeereenCastleKingdomCityPlanProvider() {
		super("meereen", CastleWallStructurePlan.sandstone());
	}
}
