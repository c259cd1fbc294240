/*
 * Declares one static class_5321 key per path in the namespace "agob" and gathers them all into
 * ALL. Each constant is built through of(), which pairs class_7924.field_41236 with an id made
 * from "agob" and the given path. The static initializer sets up the constants in textual order,
 * so ALL has to come after every constant it lists. initialize() adds no work of its own: calling
 * it only makes the JVM load the class and run that initializer.
 */
package trep.got.world.biome;

import java.util.List;

import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Holds only static final state, so every key is created once when the class is first initialized
 * and is never reassigned.
 */
public final class GotBiomeKeys {
    /**
     * SEA stands alone, with no suffixed variants, and comes first both here and in ALL.
     */
    public static final class_5321<class_1959> SEA = of("sea");

    /**
     * From here on keys come in blank-line groups, mostly a base path such as "the_north" followed
     * by variants that append a suffix like "_forest" or "_hills". THE_GIFT, THE_WALL and the
     * three ALWAYS_WINTER keys share this group without a common prefix.
     */
    public static final class_5321<class_1959> THE_GIFT = of("the_gift");
    public static final class_5321<class_1959> THE_WALL = of("the_wall");
    public static final class_5321<class_1959> ALWAYS_WINTER = of("always_winter");
    public static final class_5321<class_1959> ALWAYS_WINTER_FOREST = of("always_winter_forest");
    public static final class_5321<class_1959> ALWAYS_WINTER_HILLS = of("always_winter_hills");

    public static final class_5321<class_1959> THE_NORTH = of("the_north");
    public static final class_5321<class_1959> THE_NORTH_FOREST = of("the_north_forest");
    public static final class_5321<class_1959> THE_NORTH_HILLS = of("the_north_hills");
    public static final class_5321<class_1959> THE_NORTH_WOLFSWOOD = of("the_north_wolfswood");

    /**
     * The Vale group is the largest: a base key plus five suffixed variants.
     */
    public static final class_5321<class_1959> THE_VALE = of("the_vale");
    public static final class_5321<class_1959> THE_VALE_FOREST = of("the_vale_forest");
    public static final class_5321<class_1959> THE_VALE_HILLS = of("the_vale_hills");
    public static final class_5321<class_1959> THE_VALE_FOOTHILL = of("the_vale_foothill");
    public static final class_5321<class_1959> THE_VALE_VALLEY = of("the_vale_valley");
    public static final class_5321<class_1959> THE_VALE_MEADOW = of("the_vale_meadow");

    public static final class_5321<class_1959> THE_RIVERLANDS = of("the_riverlands");
    public static final class_5321<class_1959> THE_RIVERLANDS_FOREST = of("the_riverlands_forest");
    public static final class_5321<class_1959> THE_RIVERLANDS_HILLS = of("the_riverlands_hills");
    public static final class_5321<class_1959> THE_RIVERLANDS_MARSH = of("the_riverlands_marsh");

    public static final class_5321<class_1959> THE_WESTERLANDS = of("the_westerlands");
    public static final class_5321<class_1959> THE_WESTERLANDS_FOREST = of("the_westerlands_forest");
    public static final class_5321<class_1959> THE_WESTERLANDS_HILLS = of("the_westerlands_hills");
    public static final class_5321<class_1959> THE_WESTERLANDS_GOLDGRASS = of("the_westerlands_goldgrass");

    public static final class_5321<class_1959> IRON_ISLANDS = of("iron_islands");
    public static final class_5321<class_1959> IRON_ISLANDS_FOREST = of("iron_islands_forest");
    public static final class_5321<class_1959> IRON_ISLANDS_HILLS = of("iron_islands_hills");
    public static final class_5321<class_1959> IRON_ISLANDS_MOOR = of("iron_islands_moor");

    public static final class_5321<class_1959> THE_REACH = of("the_reach");
    public static final class_5321<class_1959> THE_REACH_FOREST = of("the_reach_forest");
    public static final class_5321<class_1959> THE_REACH_HILLS = of("the_reach_hills");
    public static final class_5321<class_1959> THE_REACH_ORCHARD = of("the_reach_orchard");

    public static final class_5321<class_1959> THE_STORMLANDS = of("the_stormlands");
    public static final class_5321<class_1959> THE_STORMLANDS_FOREST = of("the_stormlands_forest");
    public static final class_5321<class_1959> THE_STORMLANDS_HILLS = of("the_stormlands_hills");
    public static final class_5321<class_1959> THE_STORMLANDS_RAINWOOD = of("the_stormlands_rainwood");

    public static final class_5321<class_1959> THE_CROWNLANDS = of("the_crownlands");
    public static final class_5321<class_1959> THE_CROWNLANDS_FOREST = of("the_crownlands_forest");
    public static final class_5321<class_1959> THE_CROWNLANDS_HILLS = of("the_crownlands_hills");
    public static final class_5321<class_1959> THE_CROWNLANDS_KINGSWOOD = of("the_crownlands_kingswood");

    public static final class_5321<class_1959> DRAGONSTONE = of("dragonstone");
    public static final class_5321<class_1959> DRAGONSTONE_FOREST = of("dragonstone_forest");
    public static final class_5321<class_1959> DRAGONSTONE_HILLS = of("dragonstone_hills");

    /**
     * Unlike most regional groups, Dorne has no "_forest" variant; its variants are hills, oasis
     * and scrubland.
     */
    public static final class_5321<class_1959> DORNE = of("dorne");
    public static final class_5321<class_1959> DORNE_HILLS = of("dorne_hills");
    public static final class_5321<class_1959> DORNE_OASIS = of("dorne_oasis");
    public static final class_5321<class_1959> DORNE_SCRUBLAND = of("dorne_scrubland");

    public static final class_5321<class_1959> BRAAVOS = of("braavos");
    public static final class_5321<class_1959> BRAAVOS_FOREST = of("braavos_forest");
    public static final class_5321<class_1959> BRAAVOS_HILLS = of("braavos_hills");

    /**
     * SLAVERS_BAY and STEP_STONES share one block but have separate base paths, each with its own
     * "_hills" and "_oasis" variants.
     */
    public static final class_5321<class_1959> SLAVERS_BAY = of("slavers_bay");
    public static final class_5321<class_1959> SLAVERS_BAY_HILLS = of("slavers_bay_hills");
    public static final class_5321<class_1959> SLAVERS_BAY_OASIS = of("slavers_bay_oasis");
    public static final class_5321<class_1959> STEP_STONES = of("step_stones");
    public static final class_5321<class_1959> STEP_STONES_HILLS = of("step_stones_hills");
    public static final class_5321<class_1959> STEP_STONES_OASIS = of("step_stones_oasis");

    /**
     * The path "dothraki_sea" differs from SEA's "sea", so these are distinct keys despite the
     * shared word.
     */
    public static final class_5321<class_1959> DOTHRAKI_SEA = of("dothraki_sea");
    public static final class_5321<class_1959> DOTHRAKI_SEA_STEPPE = of("dothraki_sea_steppe");

    public static final class_5321<class_1959> VOLANTIS = of("volantis");
    public static final class_5321<class_1959> VOLANTIS_FOREST = of("volantis_forest");
    public static final class_5321<class_1959> VOLANTIS_HILLS = of("volantis_hills");

    /**
     * TARGARYEN, PENTOS, TYROSH and MYR are single keys with no variants.
     */
    public static final class_5321<class_1959> TARGARYEN = of("targaryen");

    public static final class_5321<class_1959> PENTOS = of("pentos");
    public static final class_5321<class_1959> TYROSH = of("tyrosh");
    public static final class_5321<class_1959> MYR = of("myr");

    /**
     * Lists all 65 constants in declaration order. List.of makes the list unmodifiable and throws
     * NullPointerException on a null element, so every key named here must be declared above this
     * field. A new constant is not part of ALL unless it is also added to this list.
     */
    public static final List<class_5321<class_1959>> ALL = List.of(
        SEA,
        THE_GIFT,
        THE_WALL,
        ALWAYS_WINTER,
        ALWAYS_WINTER_FOREST,
        ALWAYS_WINTER_HILLS,
        THE_NORTH,
        THE_NORTH_FOREST,
        THE_NORTH_HILLS,
        THE_NORTH_WOLFSWOOD,
        THE_VALE,
        THE_VALE_FOREST,
        THE_VALE_HILLS,
        THE_VALE_FOOTHILL,
        THE_VALE_VALLEY,
        THE_VALE_MEADOW,
        THE_RIVERLANDS,
        THE_RIVERLANDS_FOREST,
        THE_RIVERLANDS_HILLS,
        THE_RIVERLANDS_MARSH,
        THE_WESTERLANDS,
        THE_WESTERLANDS_FOREST,
        THE_WESTERLANDS_HILLS,
        THE_WESTERLANDS_GOLDGRASS,
        IRON_ISLANDS,
        IRON_ISLANDS_FOREST,
        IRON_ISLANDS_HILLS,
        IRON_ISLANDS_MOOR,
        THE_REACH,
        THE_REACH_FOREST,
        THE_REACH_HILLS,
        THE_REACH_ORCHARD,
        THE_STORMLANDS,
        THE_STORMLANDS_FOREST,
        THE_STORMLANDS_HILLS,
        THE_STORMLANDS_RAINWOOD,
        THE_CROWNLANDS,
        THE_CROWNLANDS_FOREST,
        THE_CROWNLANDS_HILLS,
        THE_CROWNLANDS_KINGSWOOD,
        DRAGONSTONE,
        DRAGONSTONE_FOREST,
        DRAGONSTONE_HILLS,
        DORNE,
        DORNE_HILLS,
        DORNE_OASIS,
        DORNE_SCRUBLAND,
        BRAAVOS,
        BRAAVOS_FOREST,
        BRAAVOS_HILLS,
        SLAVERS_BAY,
        SLAVERS_BAY_HILLS,
        SLAVERS_BAY_OASIS,
        STEP_STONES,
        STEP_STONES_HILLS,
        STEP_STONES_OASIS,
        DOTHRAKI_SEA,
        DOTHRAKI_SEA_STEPPE,
        VOLANTIS,
        VOLANTIS_FOREST,
        VOLANTIS_HILLS,
        TARGARYEN,
        PENTOS,
        TYROSH,
        MYR
    );

    /**
     * Private so the holder is never instantiated.
     */
    private GotBiomeKeys() {
    }

    /**
     * The body is empty; the first call only triggers class initialization, which creates every
     * key above and then ALL.
     */
    public static void initialize() {
    }

    /**
     * Combines the fixed namespace "agob" with the given path; the path is passed on unchanged,
     * with no checks here.
     */
    private static class_5321<class_1959> of(String path) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("agob", path));
    }
}
