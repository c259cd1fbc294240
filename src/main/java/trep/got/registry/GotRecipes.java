/*
 * Declares four custom recipe types and registers nine recipe serializers under the "agob"
 * namespace in the field_41189 registry, all during class loading. Four serializers are anonymous
 * classes handing back the CODEC and PACKET_CODEC constants of their recipe class. The other five
 * wrap a recipe constructor reference in class_1866. initialize has an empty body; calling it
 * loads the class, which runs every registration below.
 */
package trep.got.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1865;
import net.minecraft.class_1866;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3956;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.blacksmith.BlacksmithRecipe;
import trep.got.recipe.BeerBrewingRecipe;
import trep.got.recipe.GalleyCraftingRecipe;
import trep.got.recipe.GateMechanismRepairingRecipe;
import trep.got.recipe.LongshipCraftingRecipe;
import trep.got.recipe.PotCookingRecipe;
import trep.got.recipe.RuneCraftingRecipe;
import trep.got.recipe.ShipCraftingRecipe;
import trep.got.tailor.TailorRecipe;

public final class GotRecipes {
    /**
     * The four types are created by method_17726 from the plain names shown, with no "agob"
     * prefix, unlike the serializers.
     */
    public static final class_3956<BlacksmithRecipe> BLACKSMITH_TYPE =
            class_3956.method_17726("blacksmith");
    public static final class_3956<BeerBrewingRecipe> BEER_BREWING_TYPE =
            class_3956.method_17726("beer_brewing");
    public static final class_3956<PotCookingRecipe> POT_COOKING_TYPE =
            class_3956.method_17726("pot_cooking");
    public static final class_3956<TailorRecipe> TAILOR_TYPE =
            class_3956.method_17726("tailor");

    /**
     * Each anonymous serializer returns its recipe class's own codecs, so a recipe's data format
     * is defined in that class, not here.
     */
    public static final class_1865<BlacksmithRecipe> BLACKSMITH_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "blacksmith"),
            new class_1865<BlacksmithRecipe>() {
                @Override
                public MapCodec<BlacksmithRecipe> method_53736() {
                    return BlacksmithRecipe.CODEC;
                }

                @Override
                public class_9139<class_9129, BlacksmithRecipe> method_56104() {
                    return BlacksmithRecipe.PACKET_CODEC;
                }
            }
    );
    public static final class_1865<BeerBrewingRecipe> BEER_BREWING_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "beer_brewing"),
            new class_1865<BeerBrewingRecipe>() {
                @Override
                public MapCodec<BeerBrewingRecipe> method_53736() {
                    return BeerBrewingRecipe.CODEC;
                }

                @Override
                public class_9139<class_9129, BeerBrewingRecipe> method_56104() {
                    return BeerBrewingRecipe.PACKET_CODEC;
                }
            }
    );
    public static final class_1865<PotCookingRecipe> POT_COOKING_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "pot_cooking"),
            new class_1865<PotCookingRecipe>() {
                @Override
                public MapCodec<PotCookingRecipe> method_53736() {
                    return PotCookingRecipe.CODEC;
                }

                @Override
                public class_9139<class_9129, PotCookingRecipe> method_56104() {
                    return PotCookingRecipe.PACKET_CODEC;
                }
            }
    );
    public static final class_1865<TailorRecipe> TAILOR_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "tailor"),
            new class_1865<TailorRecipe>() {
                @Override
                public MapCodec<TailorRecipe> method_53736() {
                    return TailorRecipe.CODEC;
                }

                @Override
                public class_9139<class_9129, TailorRecipe> method_56104() {
                    return TailorRecipe.PACKET_CODEC;
                }
            }
    );
    /**
     * These five serializers pass a constructor reference to class_1866 and so keep no codec
     * constants in this class.
     */
    public static final class_1865<ShipCraftingRecipe> SHIP_CRAFTING_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "ship_crafting"),
            new class_1866<>(ShipCraftingRecipe::new)
    );
    public static final class_1865<GalleyCraftingRecipe> GALLEY_CRAFTING_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "galley_crafting"),
            new class_1866<>(GalleyCraftingRecipe::new)
    );
    public static final class_1865<LongshipCraftingRecipe> LONGSHIP_CRAFTING_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "longship_crafting"),
            new class_1866<>(LongshipCraftingRecipe::new)
    );
    public static final class_1865<GateMechanismRepairingRecipe> GATE_MECHANISM_REPAIRING_SERIALIZER =
            class_2378.method_10230(
                    class_7923.field_41189,
                    class_2960.method_60655("agob", "gate_mechanism_repairing"),
                    new class_1866<>(GateMechanismRepairingRecipe::new)
            );
    public static final class_1865<RuneCraftingRecipe> RUNE_CRAFTING_SERIALIZER = class_2378.method_10230(
            class_7923.field_41189,
            class_2960.method_60655("agob", "rune_crafting"),
            new class_1866<>(RuneCraftingRecipe::new)
    );

    private GotRecipes() {
    }

    public static void initialize() {
    }
}
