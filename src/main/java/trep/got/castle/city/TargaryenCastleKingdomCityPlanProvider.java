/*
 * Sets up the shared default-style city plan with the key "targaryen" and the deepslate wall plan.
 */
package trep.got.castle.city;

public final class TargaryenCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
    public TargaryenCastleKingdomCityPlanProvider() {
        super("targaryen", CastleWallStructurePlan.deepslate());
    }
}
