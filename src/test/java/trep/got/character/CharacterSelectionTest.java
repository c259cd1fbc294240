package trep.got.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_1934;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import org.junit.jupiter.api.Test;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.KingdomsPlay.OtherPlayer;
import trep.got.network.SelectCharacterPayload;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotItems;
import trep.got.world.biome.GotBiomeKeys;
import trep.got.world.dimension.GotDimensionKeys;

class CharacterSelectionTest {
    @Test
    void aJoiningPlayerWatchesUntilItChoosesThenStartsWithItsKit() {
        OtherPlayer sam = KingdomsPlay.other("Sam", KingdomsPlay.server().method_30002());
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(sam), LocalNetworking.senderTo(sam), KingdomsPlay.server());
        assertEquals(GotDimensionKeys.ICEANDFIRE, sam.method_37908().method_27983());
        assertEquals(class_1934.field_9219, sam.getGameMode());
        assertFalse(((PlayerCharacterHolder) sam).got$getCharacterProfile().hasSelection());

        assertFalse(GotCharacters.assignKingdom(sam, "faith_of_the_seven", "agob:the_north", "tully", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        assertFalse(((PlayerCharacterHolder) sam).got$getCharacterProfile().hasSelection());
        assertTrue(GotCharacters.assignKingdom(sam, "the_old_gods", "agob:the_nights_watch", "nights_watch", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        assertEquals(class_1934.field_9215, sam.getGameMode());
        assertEquals(GotDimensionKeys.ICEANDFIRE, sam.method_37908().method_27983());
        assertTrue(sam.method_31548().main.stream().anyMatch(stack -> stack.method_7909() == GotItems.GUIDEBOOK));
        assertTrue(sam.method_31548().main.stream().anyMatch(stack -> stack.method_7909() == GotItems.WORLD_MAP));
    }

    @Test
    void theClientsChoiceReachesTheServerAndComesBack() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        String religion = profile.getSelectedReligionId();
        String kingdom = profile.getSelectedKingdomId();
        String option = profile.getSelectedOptionId();

        KingdomsPlay.send(new SelectCharacterPayload("the_old_gods", "agob:the_north", "karstark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        assertEquals("agob:the_north", profile.getSelectedKingdomId());
        assertEquals("karstark", profile.getSelectedOptionId());
        assertEquals("karstark", CharacterSelectionClientState.getSelectedOptionId());

        KingdomsPlay.send(new SelectCharacterPayload(religion, kingdom, option, "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        assertEquals(option, CharacterSelectionClientState.getSelectedOptionId());
    }

    /** The Riverlands' spawn biome is on the map: a player choosing House Tully starts there. */
    @Test
    void aPlayerChoosingTheRiverlandsStartsInTheRiverlands() {
        OtherPlayer edmure = KingdomsPlay.other("Edmure");
        assertTrue(GotCharacters.assignKingdom(edmure, "faith_of_the_seven", "agob:the_riverlands", "tully", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        assertTrue(edmure.method_51469().method_23753(edmure.method_24515()).method_40225(GotBiomeKeys.THE_RIVERLANDS), edmure.method_24515().toString());
    }
}
