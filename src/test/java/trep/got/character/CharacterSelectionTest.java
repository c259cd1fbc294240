/*
 * Checks server-side character assignment on players joined through KingdomsPlay. A joined player
 * starts in the ICEANDFIRE dimension, in game mode field_9219 and with no selection, and stays
 * that way until GotCharacters.assignKingdom accepts a religion, kingdom and option together. An
 * accepted choice switches the game mode and puts the guidebook and world map in the inventory.
 */
package trep.got.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1934;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.kingdom.KingdomsPlay;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotItems;
import trep.got.world.biome.GotBiomeKeys;
import trep.got.world.dimension.GotDimensionKeys;

class CharacterSelectionTest {
    /**
     * Runs once after every test here, removing the players joined through KingdomsPlay.other.
     */
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    @Test
    void aJoiningPlayerWatchesUntilItChoosesThenStartsWithItsKit() {
        class_3222 sam = KingdomsPlay.other("Sam");
        assertEquals(GotDimensionKeys.ICEANDFIRE, sam.method_37908().method_27983());
        assertEquals(class_1934.field_9219, sam.getGameMode());
        assertFalse(((PlayerCharacterHolder) sam).got$getCharacterProfile().hasSelection());

        // The tully option under agob:the_north is refused and leaves the profile unselected,
        // while the same religion and option under agob:the_riverlands is accepted in the next
        // test.
        assertFalse(GotCharacters.assignKingdom(sam, "faith_of_the_seven", "agob:the_north", "tully", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        assertFalse(((PlayerCharacterHolder) sam).got$getCharacterProfile().hasSelection());
        assertTrue(GotCharacters.assignKingdom(sam, "the_old_gods", "agob:the_nights_watch", "nights_watch", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        // Acceptance is what moves the player out of the waiting game mode; the dimension stays
        // the same.
        assertEquals(class_1934.field_9215, sam.getGameMode());
        assertEquals(GotDimensionKeys.ICEANDFIRE, sam.method_37908().method_27983());
        assertTrue(sam.method_31548().main.stream().anyMatch(stack -> stack.method_7909() == GotItems.GUIDEBOOK));
        assertTrue(sam.method_31548().main.stream().anyMatch(stack -> stack.method_7909() == GotItems.WORLD_MAP));
    }

    /** The Riverlands' spawn biome is on the map: a player choosing House Tully starts there. */
    @Test
    void aPlayerChoosingTheRiverlandsStartsInTheRiverlands() {
        class_3222 edmure = KingdomsPlay.other("Edmure");
        assertTrue(GotCharacters.assignKingdom(edmure, "faith_of_the_seven", "agob:the_riverlands", "tully", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        // The second argument is the failure message, so a miss prints the block position that was
        // checked.
        assertTrue(edmure.method_51469().method_23753(edmure.method_24515()).method_40225(GotBiomeKeys.THE_RIVERLANDS), edmure.method_24515().toString());
    }
}
