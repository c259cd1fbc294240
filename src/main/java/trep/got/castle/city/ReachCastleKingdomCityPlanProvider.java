/*
 * Uses the shared default-style city layout for "the_reach" with mossy walls.
 */
package trep.got.castle.city;

public final class ReachCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public ReachCastleKingdomCityPlanProvider() {
		super("the_reach", CastleWallStructurePlan.mossy());
	}
}
