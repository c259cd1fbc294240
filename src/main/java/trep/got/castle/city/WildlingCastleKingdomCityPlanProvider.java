/*
 * Supplies a castle city plan for the kingdom built from "agob" and "wildling" by overriding the
 * hooks of AbstractCastleKingdomCityPlanProvider. It uses four ice house paths, a spruce
 * blacksmith, the plains tavern and arena, and the wood wall plan in place of the default style.
 */
package trep.got.castle.city;

import java.util.List;

import net.minecraft.class_2960;

public final class WildlingCastleKingdomCityPlanProvider extends AbstractCastleKingdomCityPlanProvider {
    /**
     * Built once from "agob" and "wildling"; matches compares incoming ids with its string form.
     */
    private static final class_2960 KINGDOM_ID = class_2960.method_60655("agob", "wildling");
    private static final List<String> HOUSE_PATHS = List.of(
            "new/ice_house_1",
            "new/ice_house_2",
            "new/ice_house_3",
            "new/ice_house_4"
    );

    @Override
    public boolean matches(String kingdomId) {
        // Exact string comparison, so null or any other id format gives false.
        return KINGDOM_ID.toString().equals(kingdomId);
    }

    @Override
    protected List<String> houseStructurePaths() {
        return HOUSE_PATHS;
    }

    @Override
    protected String blacksmithStructurePath() {
        return "new/spruce_blacksmith";
    }

    @Override
    protected String tavernStructurePath() {
        return "new/plains_cafe";
    }

    @Override
    protected String arenaStructurePath() {
        return "new/plains_arena";
    }

    @Override
    public CastleWallStructurePlan wallStructurePlan() {
        return CastleWallStructurePlan.wood();
    }
}
