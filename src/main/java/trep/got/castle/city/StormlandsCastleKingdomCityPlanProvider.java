/*
 * Uses the shared default-style city layout for "the_stormlands" with stone walls.
 */
package trep.got.castle.city;

public final class StormlandsCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public StormlandsCastleKingdomCityPlanProvider() {
		super("the_stormlands", CastleWallStructurePlan.stone());
	}
}
