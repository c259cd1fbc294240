/*
 * Tests founding a house and editing its banner from the client. The found helper sends the create
 * payload inside the host's run and returns what the server showed, and the first test also types
 * into the sigil screen that /house create opens. A second create by the same owner is expected to
 * keep the house id and lord house and change only the name or sigil. The second test checks that
 * this holds while the player stands in the overworld. Both tests share the one chosen player, so
 * each records its kingdom and option first and restores them in finally after dropping the
 * founded house.
 */
package trep.got.house;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.screen.PlayerHouseSigilScreen;
import trep.got.kingdom.KingdomsPlay;
import trep.got.network.RequestCreatePlayerHousePayload;

class PlayerHousesTest {
    private static String found(String name, int[] sigil) {
        // The send runs inside host().run, whose returned string is the server's reply that the
        // assertions search.
        return KingdomsPlay.host().run(() -> KingdomsPlay.send(new RequestCreatePlayerHousePayload(-1, name, sigil, false)));
    }

    /** Removes the house the player founded and gives them back their kingdom and house. */
    private static void dropOwnHouse(class_3222 player, String kingdom, String option) {
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
        // getForOwner is null when nothing was founded, for example when a test fails before its
        // first create; then only the selection is restored.
        if (house != null) {
            PlayerHouseWorldState.get(KingdomsPlay.world()).remove(house.houseId());
        }
        PlayerHouseService.applyHouseSelection(player, kingdom, option);
    }

    @Test
    void theSigilScreenFoundsAHouseAndEditsItsBanner() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        String option = character.getSelectedOptionId();
        String kingdom = character.getSelectedKingdomId();
        try {
            // Neither rejected request creates anything: 1234 has no letters, and an empty sigil
            // array is refused. The null check below confirms this.
            assertTrue(found("1234", new int[]{1}).contains("House names must be 1-15 letters and spaces only."));
            assertTrue(found("Frey", new int[0]).contains("Invalid sigil data."));
            assertNull(PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667()));

            // /house create opens the sigil screen; of the typed name it keeps letters and spaces,
            // and the server drops the trailing space.
            KingdomsPlay.host().runLine("house create");
            class_437 screen = assertInstanceOf(PlayerHouseSigilScreen.class, KingdomsPlay.host().client().field_1755);
            "Fr3ey! ".chars().forEach(chr -> screen.method_25400((char) chr, 0));
            // method_25404 with 257 submits the screen here: the reply reports the founding, and
            // field_1755 is null afterward.
            String answer = KingdomsPlay.host().run(() -> screen.method_25404(257, 0, 0));
            assertTrue(answer.contains("House Frey has been founded."), answer);
            assertNull(KingdomsPlay.host().client().field_1755);
            PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
            assertEquals("Frey", house.displayName());
            assertEquals(kingdom, house.kingdomId());
            // A new house takes the founder's kingdom, and the founder's previous option as its
            // lord house. The founder's option then becomes the new house's id.
            assertEquals(option, house.lordHouseId());
            assertEquals(house.houseId(), character.getSelectedOptionId());
            assertEquals("Frey", PlayerHouseClientState.getByHouseId(house.houseId()).displayName());

            // A second create by the same owner edits the house instead of adding one. The id and
            // lord house stay, and the client copy takes the new two-colour sigil.
            assertTrue(found("Twins", new int[]{0x654321, 0}).contains("House Twins has been founded."));
            PlayerHouseDefinition edited = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
            assertEquals(house.houseId(), edited.houseId());
            assertEquals(option, edited.lordHouseId());
            assertArrayEquals(new int[]{0x654321, 0}, PlayerHouseClientState.getByHouseId(house.houseId()).sigilColors());
        } finally {
            // Closing any open screen keeps a failed assertion from leaving the sigil screen up
            // for later tests.
            KingdomsPlay.host().client().method_1507(null);
            dropOwnHouse(player, kingdom, option);
        }
    }

    @Test
    void aHouseFoundedAndEditedInTheOverworldIsKeptWithTheOthers() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        String option = character.getSelectedOptionId();
        String kingdom = character.getSelectedKingdomId();
        class_3218 homeWorld = player.method_51469();
        class_243 home = player.method_19538();
        // Off the map, in the overworld, the player founds a house and then edits its banner.
        player.method_48105(KingdomsPlay.server().method_30002(), 0.5D, 80.0D, 0.5D, Set.of(), 0.0F, 0.0F);
        try {
            assertTrue(found("Mallister", new int[]{1}).contains("House Mallister has been founded."));
            // Although the player is in the overworld, the house is looked up in
            // KingdomsPlay.world(), where house state is kept.
            PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
            assertEquals("Mallister", house.displayName());
            assertEquals(option, house.lordHouseId());

            assertTrue(found("Seagard", new int[]{2}).contains("House Seagard has been founded."));
            PlayerHouseDefinition edited = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
            assertEquals(house.houseId(), edited.houseId());
            assertEquals(option, edited.lordHouseId());
        } finally {
            dropOwnHouse(player, kingdom, option);
            // The player goes back to the world and position saved before the move, so later tests
            // find them where they were.
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        }
    }
}
