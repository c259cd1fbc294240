/*
 * Sets up the shared default-style city plan with the key "tyrosh" and the sandstone wall plan.
 */
package trep.got.castle.city;

public final class TyroshCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
    public TyroshCastleKingdomCityPlanProvider() {
        super("tyrosh", CastleWallStructurePlan.sandstone());
    }
}
