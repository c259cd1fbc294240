/*
 * Uses the shared default-style city layout for "blackfyre" with deepslate walls.
 */
package trep.got.castle.city;

public final class BlackfyreCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public BlackfyreCastleKingdomCityPlanProvider() {
		super("blackfyre", CastleWallStructurePlan.deepslate());
	}
}
