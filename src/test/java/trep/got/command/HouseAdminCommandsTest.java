package trep.got.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import trep.got.castle.HouseLordWorldState;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.client.screen.PlayerHouseSigilScreen;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.kingdom.KingdomsPlay;
import trep.got.kingdom.KingdomsPlay.OtherPlayer;
import trep.got.registry.GotCastles;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotQuests;

class HouseAdminCommandsTest {
    @Test
    void createOpensTheSigilScreen() {
        class_310 client = class_310.method_1551();
        client.method_1507(null);
        assertEquals("", KingdomsPlay.host().runLine("house create"));
        assertInstanceOf(PlayerHouseSigilScreen.class, client.field_1755);
        client.method_1507(null);
        assertTrue(KingdomsPlay.other("Hodor").run("house create").startsWith("error: "));
    }

    @Test
    void disbandResetsItsPlayersAndRemovesTheHouse() {
        OtherPlayer arya = KingdomsPlay.other("Arya");
        assertTrue(GotCharacters.assignKingdom(arya, "the_old_gods", "agob:the_north", "stark", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        GotQuests.handleCreatePlayerHouseRequest(arya, -1, "Needle", new int[]{0x00FF00}, false);
        PlayerHouseDefinition house = PlayerHouseService.getForOwner(KingdomsPlay.world(), arya.method_5667());
        PlayerCharacterProfile character = ((PlayerCharacterHolder) arya).got$getCharacterProfile();
        assertEquals(house.houseId(), character.getSelectedOptionId());

        String out = KingdomsPlay.host().runLine("house disband " + house.houseId());
        assertTrue(out.contains("Disbanded House Needle. Removed 0 NPC(s), reset 1 player(s)"), out);
        assertNull(PlayerHouseService.get(KingdomsPlay.world(), house.houseId()));
        // Its players' origin lies in the house's kingdom, so they are sent to the Night's Watch.
        assertEquals("agob:the_nights_watch", character.getSelectedKingdomId());
        assertEquals("nights_watch", character.getSelectedOptionId());
        assertTrue(KingdomsPlay.host().runLine("house disband nowhere").contains("Unknown house id."));
    }

    @Test
    void npcAddAndRemove() {
        List<HouseLordWorldState.HouseLordProfile> before = GotCastles.getHouseLordProfiles(KingdomsPlay.world(), "agob:the_riverlands", "blackwood");
        String out = KingdomsPlay.host().runLine("house npc add blackwood 2");
        assertTrue(out.contains("Added 2 NPC(s) to House "), out);
        List<HouseLordWorldState.HouseLordProfile> after = GotCastles.getHouseLordProfiles(KingdomsPlay.world(), "agob:the_riverlands", "blackwood");
        assertEquals(before.size() + 2, after.size());

        HouseLordWorldState.HouseLordProfile added = after.getLast();
        String token = added.displayName().trim().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        out = KingdomsPlay.host().runLine("house npc remove blackwood " + token);
        assertTrue(out.contains("Removed " + added.displayName() + " from House "), out);
        assertEquals(before.size() + 1, GotCastles.getHouseLordProfiles(KingdomsPlay.world(), "agob:the_riverlands", "blackwood").size());
        assertTrue(KingdomsPlay.host().runLine("house npc remove blackwood nobody_at_all").contains("Unknown NPC for that house."));
    }
}
