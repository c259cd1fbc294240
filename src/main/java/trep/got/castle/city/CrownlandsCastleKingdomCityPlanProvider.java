/*
 * Uses the shared default-style city layout for "the_crownlands" with brick walls.
 */
package trep.got.castle.city;

public final class CrownlandsCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public CrownlandsCastleKingdomCityPlanProvider() {
		super("the_crownlands", CastleWallStructurePlan.brick());
	}
}
