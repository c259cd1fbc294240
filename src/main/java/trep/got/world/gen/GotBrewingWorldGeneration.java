/*
 * Adds six wild crop and mushroom placed features from the agob namespace to biomes chosen by
 * name. initialize makes one BiomeModifications.addFeature call per feature, all in the same
 * generation step. Each call's predicate passes the path string of the biome key to one of the
 * is*Biome checks. Those checks match by prefix, exact name or substring. All except the hop and
 * grape checks first pass through isAllowedCropBiome.
 */
package trep.got.world.gen;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6796;
import net.minecraft.class_7924;

public final class GotBrewingWorldGeneration {
    /**
     * These keys refer to placed features by id only. No feature is defined here, so the ids must
     * match the placed-feature definitions in the agob namespace.
     */
    private static final class_5321<class_6796> HOP_PLACED = class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("agob", "hop_placed"));
    private static final class_5321<class_6796> GRAPE_PLACED = class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("agob", "grape_placed"));
    private static final class_5321<class_6796> WILD_TOMATO_PLACED = class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("agob", "wild_tomato_placed"));
    private static final class_5321<class_6796> WILD_ORANGE_PLACED = class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("agob", "wild_orange_placed"));
    private static final class_5321<class_6796> WILD_TURNIP_PLACED = class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("agob", "wild_turnip_placed"));
    private static final class_5321<class_6796> WILD_CHAMPIGNON_PLACED = class_5321.method_29179(class_7924.field_41245, class_2960.method_60655("agob", "wild_champignon_placed"));

    private GotBrewingWorldGeneration() {
    }

    /**
     * The six registrations are independent, so one biome can receive several features. For
     * example, a path starting with the_reach matches hops, grapes, tomatoes, oranges and turnips.
     */
    public static void initialize() {
        BiomeModifications.addFeature(
                context -> isHopBiome(context.getBiomeKey().method_29177().method_12832()),
                class_2893.class_2895.field_13178,
                HOP_PLACED
        );
        BiomeModifications.addFeature(
                context -> isGrapeBiome(context.getBiomeKey().method_29177().method_12832()),
                class_2893.class_2895.field_13178,
                GRAPE_PLACED
        );
        BiomeModifications.addFeature(
                context -> isTomatoBiome(context.getBiomeKey().method_29177().method_12832()),
                class_2893.class_2895.field_13178,
                WILD_TOMATO_PLACED
        );
        BiomeModifications.addFeature(
                context -> isOrangeBiome(context.getBiomeKey().method_29177().method_12832()),
                class_2893.class_2895.field_13178,
                WILD_ORANGE_PLACED
        );
        BiomeModifications.addFeature(
                context -> isTurnipBiome(context.getBiomeKey().method_29177().method_12832()),
                class_2893.class_2895.field_13178,
                WILD_TURNIP_PLACED
        );
        BiomeModifications.addFeature(
                context -> isChampignonBiome(context.getBiomeKey().method_29177().method_12832()),
                class_2893.class_2895.field_13178,
                WILD_CHAMPIGNON_PLACED
        );
    }

    /**
     * Prefix checks also admit sub-biome paths, so the_riverlands_forest counts as well as
     * the_riverlands. No exclusion filter is applied to hops.
     */
    private static boolean isHopBiome(String biomePath) {
        return biomePath.startsWith("the_riverlands")
                || biomePath.startsWith("the_stormlands")
                || biomePath.startsWith("the_reach")
                || biomePath.startsWith("the_westerlands")
                || biomePath.startsWith("the_crownlands");
    }

    /**
     * From Dorne, only the exact path dorne_oasis qualifies, unlike the dorne prefix used for
     * tomatoes and oranges. Any path starting with the_reach also qualifies, with no exclusion
     * filter.
     */
    private static boolean isGrapeBiome(String biomePath) {
        return "dorne_oasis".equals(biomePath) || biomePath.startsWith("the_reach");
    }

    /**
     * isAllowedCropBiome runs first, so an excluded path short-circuits before any prefix test.
     */
    private static boolean isTomatoBiome(String biomePath) {
        return isAllowedCropBiome(biomePath)
                && (biomePath.startsWith("the_reach")
                || biomePath.startsWith("the_crownlands")
                || biomePath.startsWith("the_stormlands")
                || biomePath.startsWith("dorne")
                || biomePath.startsWith("volantis")
                || biomePath.startsWith("slavers_bay")
                || biomePath.startsWith("step_stones"));
    }

    /**
     * pentos, tyrosh and myr are exact matches, so a path such as pentos_hills would not qualify,
     * while prefixes such as dorne admit every variant.
     */
    private static boolean isOrangeBiome(String biomePath) {
        return isAllowedCropBiome(biomePath)
                && (biomePath.startsWith("dorne")
                || biomePath.startsWith("the_reach")
                || biomePath.startsWith("the_crownlands")
                || biomePath.startsWith("volantis")
                || biomePath.startsWith("slavers_bay")
                || biomePath.startsWith("step_stones")
                || "pentos".equals(biomePath)
                || "tyrosh".equals(biomePath)
                || "myr".equals(biomePath));
    }

    /**
     * Turnips cover the northern and central prefixes plus iron_islands. An always_winter path
     * fails the filter before any of these prefixes are checked.
     */
    private static boolean isTurnipBiome(String biomePath) {
        return isAllowedCropBiome(biomePath)
                && (biomePath.startsWith("the_north")
                || biomePath.startsWith("the_riverlands")
                || biomePath.startsWith("the_vale")
                || biomePath.startsWith("the_reach")
                || biomePath.startsWith("the_stormlands")
                || biomePath.startsWith("the_crownlands")
                || biomePath.startsWith("the_westerlands")
                || biomePath.startsWith("iron_islands"));
    }

    /**
     * Uses substring tests instead of prefixes, so any region qualifies by name: the_north_forest
     * or the_reach_marsh pass, while always_winter_forest is still rejected by the filter.
     */
    private static boolean isChampignonBiome(String biomePath) {
        return isAllowedCropBiome(biomePath)
                && (biomePath.contains("forest")
                || biomePath.contains("woods")
                || biomePath.contains("rainwood")
                || biomePath.contains("kingswood")
                || biomePath.contains("marsh")
                || biomePath.contains("moor"));
    }

    /**
     * Rejects any path starting with always_winter and the exact paths the_gift, the_wall and sea.
     * Other paths that only contain these words do not match these exact checks.
     */
    private static boolean isAllowedCropBiome(String biomePath) {
        return !biomePath.startsWith("always_winter")
                && !"the_gift".equals(biomePath)
                && !"the_wall".equals(biomePath)
                && !"sea".equals(biomePath);
    }
}
