package trep.got.house;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.kingdom.KingdomsPlay;
import trep.got.network.RequestCreatePlayerHousePayload;

class PlayerHousesTest {
    private static String found(String name, int[] sigil) {
        return KingdomsPlay.host().run(() -> KingdomsPlay.send(new RequestCreatePlayerHousePayload(-1, name, sigil, false)));
    }

    @Test
    void theSigilScreenFoundsAHouseAndEditsItsBanner() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        String option = character.getSelectedOptionId();
        String kingdom = character.getSelectedKingdomId();
        try {
            assertTrue(found("1234", new int[]{1}).contains("House names must be 1-15 letters and spaces only."));
            assertTrue(found("Frey", new int[0]).contains("Invalid sigil data."));
            assertNull(PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667()));

            // Digits, punctuation and a trailing space are dropped from the typed name.
            assertTrue(found("  Fr3ey! ", new int[]{0x123456}).contains("House Frey has been founded."));
            PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
            assertEquals("Frey", house.displayName());
            assertEquals(kingdom, house.kingdomId());
            assertEquals(option, house.lordHouseId());
            assertEquals(house.houseId(), character.getSelectedOptionId());
            assertEquals("Frey", PlayerHouseClientState.getByHouseId(house.houseId()).displayName());

            assertTrue(found("Twins", new int[]{0x654321, 0}).contains("House Twins has been founded."));
            PlayerHouseDefinition edited = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
            assertEquals(house.houseId(), edited.houseId());
            assertEquals(option, edited.lordHouseId());
            assertArrayEquals(new int[]{0x654321, 0}, PlayerHouseClientState.getByHouseId(house.houseId()).sigilColors());
        } finally {
            PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), player.method_5667());
            if (house != null) {
                PlayerHouseWorldState.get(KingdomsPlay.world()).remove(house.houseId());
            }
            PlayerHouseService.applyHouseSelection(player, kingdom, option);
        }
    }
}
