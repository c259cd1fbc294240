/*
 * Sets up the shared default-style city plan with the key "yunkai" and the sandstone wall plan.
 */
package trep.got.castle.city;

public final class YunkaiCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
    public YunkaiCastleKingdomCityPlanProvider() {
        super("yunkai", CastleWallStructurePlan.sandstone());
    }
}
