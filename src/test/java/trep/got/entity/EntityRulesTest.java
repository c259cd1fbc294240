/*
 * Checks the server's refusals for entities. These cover troops that cannot be summoned or hired,
 * NPC dialogue and chat limits, marriage rules, siege engines and carts that lack their load,
 * dragon bonds, a lord's marriage that moves castle ownership, and a guard that fights back. Each
 * test puts the player at its own x band near 39000 through EntityJobs and spawns its entities
 * beside the player. It sends the same payloads the client would, or calls the interaction
 * directly, and reads the chat that Host.run gives back. Every test discards its entities and
 * restores reputation in finally.
 */
package trep.got.entity;

import agob.host.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleTier;
import trep.got.castle.CastleTitle;
import trep.got.castle.CastleWorldState;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationTitle;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.network.RequestDragonFlightPayload;
import trep.got.network.RequestHireTroopPayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestScorpionCrossbowActionPayload;
import trep.got.network.RequestSummonTroopsPayload;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.registry.GotEntities;
import trep.got.registry.GotNpcMarriage;
import trep.got.registry.GotNpcRelations;
import trep.got.troop.GotTroops;
import trep.got.troop.PlayerTroopHolder;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EntityRulesTest {
    @Test
    void troopsAreNotSummonedOrHiredOutOfReachOrUnpaid() {
        class_3222 player = EntityJobs.playerAt(39020, 64, 0);
        // Clears the player's troops so the summon request has none.
        GotTroops.resetTroopsForPlayer(player);
        String said = Host.get().run(() -> EntityJobs.send(new RequestSummonTroopsPayload()));
        assertTrue(said.contains("You have no troops to summon."), said);

        // A hireable outside a camp soon expires, so the hire attempts follow its spawn directly.
        HireableUnitEntity unit = EntityJobs.spawn(GotEntities.HIREABLE_UNIT, 39000, 64, 0);
        unit.setTroopId("agob:north_levy");
        try {
            // Sent from 20 blocks away (39020 against 39000). No message is checked, but the count
            // of zero below covers this attempt as well.
            EntityJobs.send(new RequestHireTroopPayload(unit.method_5628()));
            // Two blocks from the unit, so reach no longer stops the request and only the missing
            // payment does.
            player.method_5814(39002, 64, 0);
            said = Host.get().run(() -> EntityJobs.send(new RequestHireTroopPayload(unit.method_5628())));
            assertTrue(said.contains("You cannot afford this troop."), said);
            assertEquals(0, ((PlayerTroopHolder) player).got$getTroopProfile().totalTroopCount());
        } finally {
            unit.method_31472();
        }
    }

    @Test
    void dialogueChatAndMarriageKeepTheirLimits() {
        // Ten blocks from the NPC, beyond the 7-block reach.
        class_3222 player = EntityJobs.playerAt(39110, 64, 0);
        NorthNpcEntity npc = EntityJobs.spawn(GotEntities.NORTH_NPC, 39100, 64, 0);
        NightsWatchNpcEntity brother = EntityJobs.spawn(GotEntities.NIGHTS_WATCH_NPC, 39100, 64, -3);
        npc.setCastleNpcId("entities_test_rules_npc");
        brother.setCastleNpcId("entities_test_rules_brother");
        try {
            // Farther than 7 blocks, neither a dialogue nor a chat action reaches the NPC.
            EntityJobs.send(new SetNpcDialogueStatePayload(npc.method_5628(), true));
            assertFalse(npc.isInDialogueScene());
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "intimidate"));
            // A relation still at 0 shows the intimidate action was not applied.
            assertEquals(0, GotNpcRelations.getRelation(player, npc));

            // Flirting is refused below a friendly relation, and a proposal below a trusted one.
            player.method_5814(39101, 64, 0);
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "flirt"));
            assertEquals(0, GotNpcRelations.getRelation(player, npc));
            assertFalse(GotNpcMarriage.canShowMarryOption(player, npc));

            // A trusted civilian may be proposed to, a sworn brother never.
            for (AbstractKingdomNpcEntity each : new AbstractKingdomNpcEntity[] {npc, brother}) {
                // Both NPCs get 100 relation, so the only difference left between them is that one
                // is a sworn brother.
                GotNpcRelations.addRelation(player, each.getPersistentNpcId(), 100);
            }
            assertTrue(GotNpcMarriage.canShowMarryOption(player, npc));
            assertFalse(GotNpcMarriage.canShowMarryOption(player, brother));
        } finally {
            npc.method_31472();
            brother.method_31472();
        }
    }

    @Test
    void siegeEnginesAndCartsRefuseWhatTheyLack() {
        class_3222 player = EntityJobs.playerAt(39202, 64, 0);
        ScorpionCrossbowEntity scorpion = EntityJobs.spawn(GotEntities.SCORPION_CROSSBOW, 39200, 64, 0);
        CatapultEntity catapult = EntityJobs.spawn(GotEntities.CATAPULT, 39200, 64, 4);
        CartEntity cart = EntityJobs.spawn(GotEntities.CART, 39204, 64, 0);
        try {
            // Empties the inventory, so no arrow can be found for the reload.
            player.method_31548().method_5448();
            scorpion.method_5688(player, class_1268.field_5808);
            String said = Host.get().run(() -> EntityJobs.send(new RequestScorpionCrossbowActionPayload(scorpion.method_5628())));
            assertTrue(said.contains("You need an arrow to reload the scorpion crossbow."), said);
            assertFalse(scorpion.isReloading());
            // The interaction above may seat the player, so he is dismounted before the catapult
            // check.
            player.method_5848();

            player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8865));
            said = Host.get().run(() -> catapult.method_5688(player, class_1268.field_5808));
            // A held item is not enough: the catapult still asks for a stone block to be loaded.
            assertTrue(said.contains("Load a stone block onto the catapult first."), said);

            // Without a hitched horse, an empty hand does not board the cart.
            player.method_5673(class_1304.field_6173, class_1799.field_8037);
            cart.method_5688(player, class_1268.field_5808);
            assertNull(player.method_5854());
        } finally {
            player.method_5848();
            player.method_5673(class_1304.field_6173, class_1799.field_8037);
            scorpion.method_31472();
            catapult.method_31472();
            cart.method_31472();
        }
    }

    @Test
    void dragonsKeepToTheirBondAndItsRider() {
        class_3222 player = EntityJobs.playerAt(39302, 64, 0);
        // Bonded to a random UUID, which matches nobody present, so the dragon belongs to an NPC
        // who is not this player.
        DragonEntity npcDragon = EntityJobs.spawn(GotEntities.DRAGON, 39300, 64, 0);
        DragonEntity otherDragon = EntityJobs.spawn(GotEntities.DRAGON, 39300, 64, 8);
        npcDragon.setDragonAge(DragonAge.ADULT);
        npcDragon.setBoundNpcUuid(UUID.randomUUID());
        otherDragon.setDragonAge(DragonAge.ADULT);
        // The same for the second dragon, bound to a player who is never present.
        otherDragon.setBoundPlayerUuid(UUID.randomUUID());
        try {
            // A lord's dragon takes no player rider.
            npcDragon.method_5688(player, class_1268.field_5808);
            assertNull(player.method_5854());

            // Flight input from someone not riding the dragon is ignored.
            EntityJobs.send(new RequestDragonFlightPayload(true, false, false, 1.0F, 0.0F));
            assertFalse(npcDragon.isFlightActive());

            // Another player's dragon tells the player so; an operator may still mount it.
            player.method_5814(39301, 64, 8);
            String said = Host.get().run(() -> otherDragon.method_5688(player, class_1268.field_5808));
            assertTrue(said.contains("Not your Dragon"), said);
        } finally {
            player.method_5848();
            npcDragon.method_31472();
            otherDragon.method_31472();
        }
    }

    @Test
    void aLordWedsOnlyATitledPlayerAndHandsOverHisCastlesUntilDivorce() throws ReflectiveOperationException {
        class_3222 player = EntityJobs.playerAt(39402, 64, 0);
        NorthLordNpcEntity lord = EntityJobs.spawn(GotEntities.NORTH_LORD_NPC, 39400, 64, 0);
        lord.setCastleNpcId("entities_test_rules_lord");
        class_2338 banner = new class_2338(39400, 64, 30);
        // A lordship castle whose banner is 30 blocks from the lord, registered so the marriage
        // can hand it over.
        CastleInstance castle = new CastleInstance("entities_test_lord_castle", "test", CastleTier.LORDSHIP, class_2960.method_60655("agob", "test"),
                banner, banner, 1, 1, 32, false, new CastleTitle("test", "entities_test_lord_castle", "Test", CastleTier.LORDSHIP), class_2960.method_60655("agob", "test"));
        // The castle is given the lord's kingdom and name, which is what links it to him for the
        // handover.
        castle.setOwnerKingdomId(lord.getKingdomId().toString());
        castle.setLordName(lord.method_5477().getString());
        CastleWorldState.get(EntityJobs.world()).put(castle);
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        // Title and experience are saved so the finally block can put them back.
        ReputationTitle title = reputation.getTitle();
        int experience = reputation.getExperience();
        try {
            // Spoken to, the lord takes his castle's id; a trusted peasant still may not propose.
            reputation.setExactTitle(ReputationTitle.PEASANT);
            // This first request as a peasant is what lets the lord take his castle's id; the
            // relation is raised only afterwards.
            EntityJobs.send(new RequestNpcChatActionPayload(lord.method_5628(), "marry"));
            GotNpcRelations.addRelation(player, lord.getPersistentNpcId(), 100);
            assertFalse(GotNpcMarriage.canShowMarryOption(player, lord));

            // A knight may propose; a lord accepts one time in ten: the player's roll here is 0.098.
            reputation.setExactTitle(ReputationTitle.KNIGHT);
            // Reseeding the player's random just before the request fixes the roll that the
            // acceptance is decided by.
            EntityJobs.seed(player.method_59922(), 4096);
            EntityJobs.send(new RequestNpcChatActionPayload(lord.method_5628(), "marry"));
            assertTrue(GotNpcMarriage.isMarriedTo(player, lord));
            // Marrying moves the castle to the player.
            assertEquals(player.method_5667(), castle.getOwnerPlayerUuid());

            // The wedded lord may have been moved to a castle; the player goes to him to divorce.
            player.method_5814(lord.method_23317() + 1.0D, lord.method_23318(), lord.method_23321());
            EntityJobs.send(new RequestNpcChatActionPayload(lord.method_5628(), "divorce"));
            assertFalse(GotNpcMarriage.isMarriedTo(player, lord));
            assertNull(castle.getOwnerPlayerUuid());
            // After divorce the owner is cleared and the castle goes back to the lord's kingdom,
            // the id set above.
            assertEquals("agob:the_north", castle.getOwnerKingdomId());
        } finally {
            ((PlayerMarriageHolder) player).got$getMarriageProfile().clear();
            lord.method_31472();
            CastleWorldState.get(EntityJobs.world()).remove("entities_test_lord_castle");
            reputation.setExactTitle(title);
            reputation.setExperience(experience);
        }
    }

    @Test
    void aStruckGuardTurnsOnThePlayerAndKillingItEarnsReputation() {
        // Two blocks from the guard, close enough to be targeted.
        class_3222 player = EntityJobs.playerAt(39502, 64, 0);
        DorneGuardNpcEntity guard = EntityJobs.spawn(GotEntities.DORNE_GUARD_NPC, 39500, 64, 0);
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        ReputationTitle title = reputation.getTitle();
        int experience = reputation.getExperience();
        try {
            // One point of damage from the player is enough for the guard to target him.
            guard.method_5643(player.method_48923().method_48802(player), 1.0F);
            assertEquals(player, guard.method_5968());

            // 1000 points kill the guard, and the kill is worth 20 reputation experience.
            guard.method_5643(player.method_48923().method_48802(player), 1000.0F);
            assertFalse(guard.method_5805());
            assertEquals(experience + 20, reputation.getExperience());
        } finally {
            guard.method_31472();
            reputation.setExactTitle(title);
            reputation.setExperience(experience);
        }
    }
}
