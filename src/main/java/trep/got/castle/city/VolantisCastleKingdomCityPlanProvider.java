/*
 * Sets up the shared default-style city plan with the key "volantis" and the sandstone wall plan.
 */
package trep.got.castle.city;

public final class VolantisCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
    public VolantisCastleKingdomCityPlanProvider() {
        super("volantis", CastleWallStructurePlan.sandstone());
    }
}
