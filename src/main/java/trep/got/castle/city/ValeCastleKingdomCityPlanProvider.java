/*
 * Supplies a castle city plan for one kingdom by overriding the hooks of
 * AbstractCastleKingdomCityPlanProvider: four diorite house structure paths, a diorite blacksmith,
 * the plains tavern and arena, and the mossy wall plan. Unlike the default-style providers, it
 * builds its own kingdom id and matches against it directly.
 */
package trep.got.castle.city;

import java.util.List;

import net.minecraft.class_2960;

public final class ValeCastleKingdomCityPlanProvider extends AbstractCastleKingdomCityPlanProvider {
    /**
     * Built once from "agob" and "the_vale"; matches compares incoming ids with its string form.
     */
    private static final class_2960 KINGDOM_ID = class_2960.method_60655("agob", "the_vale");
    private static final List<String> HOUSE_PATHS = List.of(
            "new/diorite_house_1",
            "new/diorite_house_2",
            "new/diorite_house_3",
            "new/diorite_house_4"
    );

    @Override
    public boolean matches(String kingdomId) {
        // Exact string comparison, so a null or differently formatted id gives false.
        return KINGDOM_ID.toString().equals(kingdomId);
    }

    @Override
    protected List<String> houseStructurePaths() {
        return HOUSE_PATHS;
    }

    @Override
    protected String blacksmithStructurePath() {
        return "new/diorite_blacksmith";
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
        return CastleWallStructurePlan.mossy();
    }
}
