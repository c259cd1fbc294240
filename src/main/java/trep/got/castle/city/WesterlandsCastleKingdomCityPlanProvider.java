/*
 * Sets up the shared default-style city plan with the key "the_westerlands" and the brick wall
 * plan.
 */
package trep.got.castle.city;

public final class WesterlandsCastleKingdomCityPlanProvider extends DefaultStyleCastleKingdomCityPlanProvider {
    public WesterlandsCastleKingdomCityPlanProvider() {
        super("the_westerlands", CastleWallStructurePlan.brick());
    }
}
