/*
 * Uses the shared default-style city layout for "the_riverlands" with mossy walls.
 */
package trep.got.castle.city;

public final class RiverlandsCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public RiverlandsCastleKingdomCityPlanProvider() {
		super("the_riverlands", CastleWallStructurePlan.mossy());
	}
}
