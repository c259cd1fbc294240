/*
 * Drives village raids through client request packets and checks the server's responses. The first
 * test has a raid refused at Peasant title and accepted at Soldier, checks the elder, guards and
 * villagers it calls out, opens a trade with the elder, then kills everyone so the raid ends. The
 * second fills every main inventory slot so the seized goods drop at the player's feet, then
 * checks that the raided village's stock does not grow on the next day. Each test saves the
 * player's character, reputation and position, and the second also saves the inventory and village
 * stock, and restores them in finally.
 */
package trep.got.world.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.AbstractKingdomVillageElderNpcEntity;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.RequestVillageRaidPayload;
import trep.got.network.RequestVillageTradePayload;
import trep.got.registry.GotGameRules;
import trep.got.registry.GotVillages;
import trep.got.village.VillageInstance;
import trep.got.world.dimension.GotDimensionKeys;

class VillageRaidTest {
    /**
     * A village's people are the living kingdom NPCs whose castle id equals the village id.
     */
    private static List<AbstractKingdomNpcEntity> people(class_3218 world, String villageId) {
        List<AbstractKingdomNpcEntity> people = new ArrayList<>();
        for (class_1297 entity : world.iterateEntities()) {
            if (entity instanceof AbstractKingdomNpcEntity npc && npc.method_5805() && villageId.equals(npc.got$getCastle())) people.add(npc);
        }
        return people;
    }

    @Test
    void aRaidCallsOutTheVillageWhoseElderTradesAndEndsWhenAllItsPeopleFall() {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3222 player = host.player();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        PlayerCharacterProfile savedCharacter = PlayerCharacterProfile.fromNbt(character.toNbt());
        ReputationProfile savedReputation = ReputationProfile.fromNbt(reputation.toNbt());
        class_243 home = player.method_19538();
        class_3218 homeWorld = player.method_51469();
        VillageInstance village = GotVillages.getWorldState(world).get("duskendale_village");
        class_2338 center = village.getCenterPos();
        try {
            // The player stands at the village centre before asking for the raid.
            player.method_48105(world, center.method_10263() + 0.5D, center.method_10264(), center.method_10260() + 0.5D, Set.of(), 0.0F, 0.0F);
            reputation.setExactTitle(ReputationTitle.PEASANT);
            // The string host.run gives back is searched for the refusal wording that names the
            // required title.
            String refused = host.run(() -> ClientPlayNetworking.send(new RequestVillageRaidPayload(village.getId())));
            assertTrue(refused.contains("Soldier title"), refused);

            // With the title raised and a kingdom chosen, the same request is accepted.
            reputation.setExactTitle(ReputationTitle.SOLDIER);
            character.setSelectedKingdomId("agob:the_north");
            host.run(() -> ClientPlayNetworking.send(new RequestVillageRaidPayload(village.getId())));
            // The active raid is kept per player UUID and must now name this village.
            assertEquals(village.getId(), GotVillages.getActiveVillageRaidId(player.method_5667()));
            List<AbstractKingdomNpcEntity> people = people(world, village.getId());
            // Exactly one elder must be among the raid's people.
            assertEquals(1, people.stream().filter(AbstractKingdomVillageElderNpcEntity.class::isInstance).count());
            assertFalse(village.getElderName().isBlank());
            // Guards and ordinary villagers must both be present, checked as the people that are
            // neither guards nor the elder.
            assertTrue(people.stream().anyMatch(AbstractKingdomGuardNpcEntity.class::isInstance), "raid guards");
            assertTrue(people.stream().anyMatch(npc -> !(npc instanceof AbstractKingdomGuardNpcEntity) && !(npc instanceof AbstractKingdomVillageElderNpcEntity)), "villagers");

            // The elder trades the village's goods with a player beside him.
            AbstractKingdomVillageElderNpcEntity elder = (AbstractKingdomVillageElderNpcEntity) people.stream()
                    .filter(AbstractKingdomVillageElderNpcEntity.class::isInstance).findFirst().orElseThrow();
            // The player is placed one block from the elder on x so the trade request is made from
            // beside him.
            player.method_48105(world, elder.method_23317() + 1.0D, elder.method_23318(), elder.method_23321(), Set.of(), 0.0F, 0.0F);
            host.run(() -> ClientPlayNetworking.send(new RequestVillageTradePayload(elder.method_5628())));
            // A successful trade request makes the player the elder's current customer.
            assertEquals(player, elder.method_8257());
            // The elder must offer at least one trade.
            assertFalse(elder.method_8264().isEmpty(), "trade offers");
            // The trade screen is closed before the fight.
            player.method_7346();

            // Each person takes 1000 points of player-attack damage, and the text gathered while
            // that runs must report the raid's end.
            String said = host.run(() -> people.forEach(npc -> npc.method_5643(player.method_48923().method_48802(player), 1000.0F)));
            assertTrue(said.contains("Village raid complete"), said);
            // After completion the player's active raid id is blank.
            assertTrue(GotVillages.getActiveVillageRaidId(player.method_5667()).isBlank());
        } finally {
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
            character.copyFrom(savedCharacter);
            reputation.copyFrom(savedReputation);
        }
    }

    @Test
    void aFullInventoryGetsTheSeizedGoodsAtItsFeetAndTheRaidedVillageSkipsTheNextDay() {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3222 player = host.player();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        PlayerCharacterProfile savedCharacter = PlayerCharacterProfile.fromNbt(character.toNbt());
        ReputationProfile savedReputation = ReputationProfile.fromNbt(reputation.toNbt());
        class_243 home = player.method_19538();
        class_3218 homeWorld = player.method_51469();
        List<class_1799> carried = new ArrayList<>();
        // Slots 0..35 are the main inventory; their stacks are saved so finally can put them back.
        for (int slot = 0; slot < 36; slot++) carried.add(player.method_31548().method_5438(slot));
        VillageInstance village = GotVillages.getWorldState(world).get("winterfell_village");
        class_2338 center = village.getCenterPos();
        int stock = village.getStockAmount();
        try {
            // The players slept through a night, so the day runs ahead of the world's tick count.
            world.method_29199(world.method_8532() + 24000L);
            player.method_48105(world, center.method_10263() + 0.5D, center.method_10264(), center.method_10260() + 0.5D, Set.of(), 0.0F, 0.0F);
            reputation.setExactTitle(ReputationTitle.SOLDIER);
            character.setSelectedKingdomId("agob:the_crownlands");
            // Every main slot gets a full stack of 64, leaving no room for the seized goods.
            for (int slot = 0; slot < 36; slot++) player.method_31548().method_5447(slot, new class_1799(class_1802.field_8600, 64));
            host.run(() -> ClientPlayNetworking.send(new RequestVillageRaidPayload(village.getId())));
            List<AbstractKingdomNpcEntity> people = people(world, village.getId());
            String said = host.run(() -> people.forEach(npc -> npc.method_5643(player.method_48923().method_48802(player), 1000.0F)));
            // The message gives the seized count in group 1 and the item's name in group 2.
            java.util.regex.Matcher seized = java.util.regex.Pattern.compile("You seized (\\d+) (.+?)\\. This village").matcher(said);
            assertTrue(seized.find(), said);
            int dropped = 0;
            for (class_1297 entity : world.iterateEntities()) {
                // Only item entities within 4 blocks (squared distance under 16) whose name
                // matches the seized item are counted.
                if (entity instanceof class_1542 item && entity.method_5858(player) < 16.0D && item.getStack().method_7964().getString().equals(seized.group(2))) dropped += item.getStack().method_7947();
            }
            // All the seized goods must lie on the ground, their total equal to the count the
            // message reported.
            assertEquals(Integer.parseInt(seized.group(1)), dropped);

            // On a day it produces, 20 spruce would grow to 30 and Winterfell would tax it to 22.
            village.setStockAmount(20);
            // Another day is added so the village reaches a new day after the raid.
            world.method_29199(world.method_8532() + 24000L);
            host.tick();
            long day = GotGameRules.trackedDay(world);
            // Waits up to 400 ticks for the village's stock-growth day to catch up with the
            // tracked day.
            for (int i = 0; i < 400 && village.getLastStockGrowthDay() < day; i++) host.tick();
            assertEquals(day, village.getLastStockGrowthDay());
            // The stock stays at 20 instead of the 22 a producing day would leave.
            assertEquals(20, village.getStockAmount(), "the raided village produces nothing the next day");
        } finally {
            // The saved stacks go back slot by slot, replacing the full stacks placed for the
            // test.
            for (int slot = 0; slot < 36; slot++) player.method_31548().method_5447(slot, carried.get(slot));
            village.setStockAmount(stock);
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
            character.copyFrom(savedCharacter);
            reputation.copyFrom(savedReputation);
        }
    }
}
