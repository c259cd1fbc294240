/*
 * Uses the shared default-style city layout for "qarth" with sandstone walls.
 */
package trep.got.castle.city;

public final class QarthCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
	public QarthCastleKingdomCityPlanProvider() {
		super("qarth", CastleWallStructurePlan.sandstone());
	}
}
