/*
 * Uses the shared default-style city layout for "the_nights_watch" with wooden walls.
 */
package trep.got.castle.city;

public final class NightsWatchCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public NightsWatchCastleKingdomCityPlanProvider() {
		super("the_nights_watch", CastleWallStructurePlan.wood());
	}
}
