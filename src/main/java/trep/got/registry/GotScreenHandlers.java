/*
 * Registers the mod's screen handler types in the screen handler registry under the agob
 * namespace, each as a static final field. The registrations run during class initialization,
 * which the empty initialize method causes when it is called. Four types are plain and built from
 * a handler constructor reference. BLACKSMITH_FURNACE and DRAGON_STATS are extended types that
 * carry opening data encoded by a packet codec, and they build the client-side handler through
 * createClient.
 */
package trep.got.registry;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

import trep.got.blacksmith.BlacksmithScreenHandler;
import trep.got.blacksmith.BlacksmithScreenOpeningData;
import trep.got.screen.AgingBarrelScreenHandler;
import trep.got.screen.BrewerScreenHandler;
import trep.got.screen.DragonStatsScreenHandler;
import trep.got.screen.DragonStatsScreenOpeningData;
import trep.got.screen.MarketDisplayScreenHandler;
import trep.got.screen.PotCookingScreenHandler;

public final class GotScreenHandlers {
    /**
     * The registry id is beer_brewing, which differs from the field name; it is this id, not the
     * field name, that gets registered.
     */
    public static final class_3917<BrewerScreenHandler> BREWER = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("agob", "beer_brewing"),
            new class_3917<>(BrewerScreenHandler::new, class_7701.field_40182)
    );

    public static final class_3917<AgingBarrelScreenHandler> AGING_BARREL = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("agob", "aging_barrel"),
            new class_3917<>(AgingBarrelScreenHandler::new, class_7701.field_40182)
    );

    /**
     * When this screen opens, BlacksmithScreenOpeningData is encoded with PACKET_CODEC.
     * createClient receives the decoded data along with the sync id and the player inventory.
     */
    public static final class_3917<BlacksmithScreenHandler> BLACKSMITH_FURNACE = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("agob", "blacksmith_furnace"),
            new ExtendedScreenHandlerType<BlacksmithScreenHandler, BlacksmithScreenOpeningData>(
                    (syncId, playerInventory, openingData) -> BlacksmithScreenHandler.createClient(
                            syncId,
                            playerInventory,
                            openingData
                    ),
                    BlacksmithScreenOpeningData.PACKET_CODEC
            )
    );

    /**
     * This follows the same extended pattern as the blacksmith furnace, using
     * DragonStatsScreenOpeningData and its codec.
     */
    public static final class_3917<DragonStatsScreenHandler> DRAGON_STATS = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("agob", "dragon_stats"),
            new ExtendedScreenHandlerType<DragonStatsScreenHandler, DragonStatsScreenOpeningData>(
                    (syncId, playerInventory, openingData) -> DragonStatsScreenHandler.createClient(
                            syncId,
                            playerInventory,
                            openingData
                    ),
                    DragonStatsScreenOpeningData.PACKET_CODEC
            )
    );

    public static final class_3917<MarketDisplayScreenHandler> MARKET_DISPLAY = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("agob", "market_display"),
            new class_3917<>(MarketDisplayScreenHandler::new, class_7701.field_40182)
    );

    public static final class_3917<PotCookingScreenHandler> POT_COOKING = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("agob", "pot_cooking"),
            new class_3917<>(PotCookingScreenHandler::new, class_7701.field_40182)
    );

    private GotScreenHandlers() {
    }

    /**
     * The empty body is intended. Calling it loads this class, and that runs the static
     * registrations above.
     */
    public static void initialize() {
    }
}
