/*
 * Drives each castle job end to end through the same requests, commands and server ticks the game
 * uses, then checks the world state and the text the player is shown. All tests share one world
 * and one player through the statically imported support helpers. Each test therefore moves the
 * player, edits profiles, config files or relations, and puts them back in a finally block or
 * through the AutoCloseable returned by keepPlayerProfiles. The private helpers found settlements
 * with a tent item, strike tents and defenders, find a castle's settler and total the currency in
 * the inventory, and the tests use them to reach the states they assert.
 */
package trep.got.castle;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;
import trep.got.client.voyage.VoyageClientState;
import trep.got.day.DailyTaskRegistry;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractKingdomCartRiderNpcEntity;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.CartEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.SettlerNpcEntity;
import trep.got.entity.ShipEntity;
import trep.got.entity.TentEntity;
import trep.got.kingdom.PlayerKingdomDefinition;
import trep.got.kingdom.PlayerKingdomWorldState;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.RequestCancelVoyagePayload;
import trep.got.network.RequestCastleFastTravelPayload;
import trep.got.network.RequestCastleInvasionPayload;
import trep.got.network.RequestCastleStoragePayload;
import trep.got.network.RequestCreateKingdomPayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestRemoveSettlerPayload;
import trep.got.network.RequestSettlementLevelUpPayload;
import trep.got.network.RequestSettlerDecisionPayload;
import trep.got.network.RequestVoyagePayload;
import trep.got.registry.AgobPlayerClaimsConfig;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;
import trep.got.relations.KingdomRelationsWorldState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.castle.CastleTestSupport.*;

/** One test per job of the castle system, driven as the game drives it. */
class CastleJobsTest {

    /**
     * Checks both sides of the storage rule: the request is refused without the castle title and
     * opens a container with it.
     */
    @Test
    void castleStorageOpensForTheTitleHolder() throws Exception {
        CastleInstance castle = readyCastle("winterfell");
        try (AutoCloseable restore = keepPlayerProfiles()) {
            // Revokes the title first, so the refusal does not depend on what earlier tests
            // granted to the same character.
            character().revokeCastleTitle(castle.getId());
            // capture returns the text produced while the request runs, and the assertion searches
            // it for the refusal.
            String refused = capture(() -> send(new RequestCastleStoragePayload("winterfell")));
            assertTrue(refused.contains("cannot open this castle's storage"), refused);
            character().grantCastleTitle(castle.getId());
            send(new RequestCastleStoragePayload("winterfell"));
            // After the title is granted, the same request must leave a class_1707 as the player's
            // open handler in field_7512.
            assertInstanceOf(class_1707.class, player().field_7512);
        } finally {
            player().method_7346();
        }
    }

    /**
     * Runs two recaptures in a row: the first is beaten by killing its attackers while the lord is
     * near; the second finds the lord 3000 blocks away and takes the castle.
     */
    @Test
    void aConqueredCastleIsHeldAgainstItsRecaptureAndFallsToOneItsLordStaysAwayFrom() throws Exception {
        CastleInstance castle = atPeace("ashford");
        // The server's recapture settings: a check every minute that always triggers, with a
        // one second warning.
        Path config = FabricLoader.getInstance().getConfigDir().resolve("agob_castle_recapture.json");
        // The file is written before the conquest so the recapture reads these values; the finally
        // block writes back 25, 25 and 180 instead of the file's earlier text.
        Files.writeString(config, "{\"check_interval_minutes\": 1, \"trigger_chance_percent\": 100, \"incoming_duration_seconds\": 1}");
        // Remembers where the player stood, so the finally block can return them there after the
        // long move away.
        class_2338 at = player().method_24515();
        try (AutoCloseable restore = keepPlayerProfiles()) {
            conquerAshford(castle);
            CastleRecaptureState recapture = GotCastles.getWorldState(world()).getRecapture("ashford");
            // Ticks until the stage becomes INVASION, capped at 1400 ticks so a stalled recapture
            // ends the loop and the assertion below reports it.
            for (int i = 0; i < 1400 && recapture.getStage() != CastleRecaptureStage.INVASION; i++) {
                host().tick();
            }
            assertEquals(CastleRecaptureStage.INVASION, recapture.getStage());
            assertFalse(recapture.getAttackerUuids().isEmpty());
            // Iterates over a copy, so the loop is unaffected if the deaths update the recapture's
            // attacker set.
            for (java.util.UUID attacker : List.copyOf(recapture.getAttackerUuids())) {
                ((class_1309) world().method_14190(attacker)).method_6033(0.0F);
            }
            // Twenty ticks give the server time to see that every attacker is down and to report
            // the defence.
            String defended = capture(() -> ticks(20));
            assertTrue(defended.contains("Recapture defeated. The castle remains yours."), defended);
            assertEquals(player().method_5667(), castle.getOwnerPlayerUuid());

            // The lord stays away while the next recapture counts down, so the castle falls to it.
            moveTo(castle.getBannerPos().method_10069(3000, 0, 0));
            // The loop stops as soon as the owner is cleared, or after 1400 ticks, and the null
            // check below tells which happened.
            for (int i = 0; i < 1400 && castle.getOwnerPlayerUuid() != null; i++) {
                host().tick();
            }
            assertNull(castle.getOwnerPlayerUuid());
            // The kingdom seats a lord of its house again, who can march from the castle.
            assertFalse(castle.getLordName().isBlank());
            assertFalse(character().hasCastleTitle("ashford"));
        } finally {
            Files.writeString(config, "{\"check_interval_minutes\": 25, \"trigger_chance_percent\": 25, \"incoming_duration_seconds\": 180}");
            GotCastles.resetPlayerHoldingsForRepledge(world(), player());
            moveTo(at);
        }
    }

    /** A lord without a kingdom conquers Ashford from where its banner stands. */
    private static void conquerAshford(CastleInstance castle) {
        reputation().setExactTitle(ReputationTitle.LORD);
        character().setSelectedKingdomId("");
        moveTo(castle.getBannerPos());
        // The conquer request is sent while standing at the banner, the position the doc comment
        // names.
        send(new RequestCastleInvasionPayload("ashford", "conquer"));
        assertEquals("ashford", GotCastles.getActiveInvasionCastleId(player().method_5667()));
        assertTrue(GotCastles.isCastleUnderAnyInvasion(world(), "ashford"));

        // Both conditions are set up before the 40 ticks: every defender is struck down and the
        // banner's block is replaced.
        killDefenders("ashford");
        world().method_8652(castle.getBannerPos(), class_2246.field_10124.method_9564(), 3);
        String result = capture(() -> ticks(40));
        assertTrue(result.contains("Conquest of Ashford succeeded"), result);
        assertEquals(player().method_5667(), castle.getOwnerPlayerUuid());
        // Success needs both the owner UUID and the castle title on the character.
        assertTrue(character().hasCastleTitle("ashford"));
    }

    /**
     * A lord of one kingdom raids another kingdom's castle, which opens a war and an AI war party;
     * the test then follows that party to its target and beats it there.
     */
    @Test
    void aPlayerInvasionOpensAWarWhosePartyMarches() throws Exception {
        CastleInstance target = atPeace("duskendale");
        // Other tests' wars may have handed the castle on; the raid starts from its preset kingdom.
        target.setOwnerKingdomId(GotCastles.getPresetMetadata("duskendale").kingdomId());
        atPeace("winterfell");
        String attacker = atPeace("white_harbor").getOwnerKingdomId();
        String defender = target.getOwnerKingdomId();
        // The canonical ids must differ, so the raid is between two kingdoms and not a kingdom
        // against itself.
        assertNotEquals(GotCastles.canonicalKingdomId(attacker), GotCastles.canonicalKingdomId(defender));
        KingdomRelationsWorldState relations = KingdomRelationsWorldState.get(world());
        // Clears any war between the pair and sets their declaration-ready day to 0, so the raid
        // starts from a known relations state whatever earlier tests left.
        relations.removeActiveWar(attacker, defender);
        relations.setPairDeclarationReadyDay(attacker, defender, 0L);
        try (AutoCloseable restore = keepPlayerProfiles()) {
            reputation().setExactTitle(ReputationTitle.LORD);
            // Selecting the attacker's kingdom makes the raid count as that kingdom's, which is
            // what opens the war between the pair.
            character().setSelectedKingdomId(attacker);
            moveTo(target.getBannerPos());
            send(new RequestCastleInvasionPayload("duskendale", "raid"));
            assertEquals("duskendale", GotCastles.getActiveInvasionCastleId(player().method_5667()));
            assertTrue(relations.isAtWar(attacker, defender));
            assertTrue(GotCastles.hasActiveKingdomAiWarParty(world(), attacker, defender));
            // Currency total taken before the defenders die, so the loot is the difference
            // afterwards.
            int before = wealth();
            killDefenders("duskendale");
            String result = capture(() -> ticks(20));
            // The loot check after this uses the comment's rule: with one guard, 1 + 1 + 2 = 4
            // ingots, so at least 4 times the ingot value; more guards only raise the total.
            assertTrue(result.contains("Raid of Duskendale succeeded"), result);
            // The loot: an ingot for the raid, one per guard and two for the lord.
            assertTrue(wealth() - before >= 4 * GotEconomy.LEGACY_GOLD_INGOT_VALUE, "loot " + (wealth() - before));

            // A day set by command moves the parties a day on: the party arrives, and with the
            // player watching, its warmup over, it fights at the castle.
            KingdomAiInvasionWorldState.KingdomAiInvasion party = warParty(attacker, defender);
            // The player is moved to the party's target so the party has a watcher there.
            CastleInstance partyTarget = readyCastle(party.targetCastleId());
            moveTo(partyTarget.getBannerPos());
            // Each explicit time set moves the parties one day: the first must bring the party to
            // the castle, and the second must start its live battle.
            GotCastles.onExplicitTimeSet(world());
            ticks(20);
            assertTrue(warParty(attacker, defender).partyArrived());
            GotCastles.onExplicitTimeSet(world());
            ticks(20);
            party = warParty(attacker, defender);
            assertTrue(party.liveBattleStarted());
            assertFalse(party.attackerUuids().isEmpty());
            // Iterates over a copy of the attacker list for the same reason as in the recapture
            // test.
            for (java.util.UUID soldier : List.copyOf(party.attackerUuids())) {
                ((class_1309) world().method_14190(soldier)).method_6033(0.0F);
            }
            ticks(20);
            // After the party falls, the target must still belong to the defender and the player
            // must still be alive.
            assertFalse(GotCastles.hasActiveKingdomAiWarParty(world(), attacker, defender), "the beaten party is gone");
            assertEquals(defender, partyTarget.getOwnerKingdomId());
            assertTrue(player().method_5805());
        } finally {
            // Cancels the pair's parties and war even on failure, so later tests do not find this
            // war still running.
            GotCastles.cancelKingdomAiWarPartiesBetween(world(), attacker, defender);
            relations.removeActiveWar(attacker, defender);
        }
    }

    /**
     * Returns the first stored invasion whose attacker and defender match in that order;
     * orElseThrow fails the caller when the pair has none.
     */
    private static KingdomAiInvasionWorldState.KingdomAiInvasion warParty(String attacker, String defender) {
        return KingdomAiInvasionWorldState.get(world()).getAll().stream()
                .filter(invasion -> invasion.attackerKingdomId().equals(attacker) && invasion.defenderKingdomId().equals(defender))
                .findFirst().orElseThrow();
    }

    @Test
    void aTentFoundsASettlementWhoseSettlersRaiseItsLevel() throws Exception {
        // Each settlement test founds at a different corner, (6000, 6000), (6000, -6000), (-6000,
        // 6000) and (-6000, -6000), so no two tests claim the same ground.
        class_2338 ground = new class_2338(6000, 70, 6000);
        CastleInstance settlement = foundSettlement(ground);
        try {
            assertEquals(player().method_5667(), settlement.getOwnerPlayerUuid());
            // Founding a settlement also unlocks it for the founder's castle travel.
            assertTrue(((PlayerCastleTravelHolder) player()).got$hasUnlockedCastle(settlement.getId()));
            assertTrue(AgobPlayerClaimsConfig.load().containsKey(settlement.getId()), "the claims file lists the settlement");
            // Level-up is asked for before any settler is accepted, so it must be refused.
            String refused = capture(() -> send(new RequestSettlementLevelUpPayload(settlement.getId())));
            assertTrue(refused.contains("Your settlement needs"), refused);

            // A new day brings settlers; the founder takes one in and the settlement grows.
            DailyTaskRegistry.queueManualDay(world());
            SettlerNpcEntity settler = null;
            // Polls for a living settler of this settlement after each tick, for at most 60 ticks.
            for (int i = 0; i < 60 && settler == null; i++) {
                host().tick();
                settler = settlerOf(settlement);
            }
            assertNotNull(settler, "a settler is offered");
            moveTo(settler.method_24515());
            // Accepts the settler from where it stands; after one accepted settler the level-up
            // request must reach level 2.
            send(new RequestSettlerDecisionPayload(settler.method_5628(), true));
            assertTrue(settler.isAcceptedSettler());
            send(new RequestSettlementLevelUpPayload(settlement.getId()));
            assertEquals(2, settlement.getSettlementLevel());

            // Removing the settler by id must leave no accepted profile among the settlement's
            // settlers.
            send(new RequestRemoveSettlerPayload(settlement.getId(), settler.getSettlerId()));
            assertTrue(settlement.getSettlers().stream().noneMatch(profile -> profile.accepted()));
        } finally {
            // The tent is struck in finally, and the checks after it confirm that the world state
            // and the claims file both drop the settlement.
            breakTent(settlement);
        }
        assertNull(GotCastles.getWorldState(world()).get(settlement.getId()));
        assertFalse(AgobPlayerClaimsConfig.load().containsKey(settlement.getId()));
    }

    @Test
    void aTentFoundsASettlementWhileTheConfigFilesHoldATypo() throws Exception {
        // The server's owner edited the ownership limits and the claims file by hand and broke both.
        Path ownership = FabricLoader.getInstance().getConfigDir().resolve("agob_castle_ownership.json");
        Path claims = AgobPlayerClaimsConfig.getPath();
        String keptOwnership = Files.exists(ownership) ? Files.readString(ownership) : "";
        String keptClaims = Files.exists(claims) ? Files.readString(claims) : "";
        // The ownership text has a trailing comma inside the object and the claims text stops
        // inside an open array, so neither parses as JSON; founding and removing a settlement must
        // still work.
        Files.writeString(ownership, "{\"limits\": {\"player_settlement\": 1,}}");
        Files.writeString(claims, "{\"claims\": [");
        try {
            CastleInstance settlement = foundSettlement(new class_2338(6000, 70, -6000));
            breakTent(settlement);
            assertNull(GotCastles.getWorldState(world()).get(settlement.getId()));
        } finally {
            // Writes back the texts kept before the test, so the broken files do not reach later
            // tests.
            Files.writeString(ownership, keptOwnership);
            Files.writeString(claims, keptClaims);
        }
    }

    @Test
    void theFounderOfALevelFiveSettlementFoundsAKingdom() throws Exception {
        CastleInstance settlement = foundSettlement(new class_2338(-6000, 70, 6000));
        PlayerKingdomWorldState kingdoms = PlayerKingdomWorldState.get(world());
        try (AutoCloseable restore = keepPlayerProfiles()) {
            // King title and level 5 are set directly, which are the states the kingdom request is
            // tested against.
            reputation().setExactTitle(ReputationTitle.KING);
            settlement.setSettlementLevel(5);
            send(new RequestCreateKingdomPayload(settlement.getId(), "Tent Realm", "agob:the_north"));
            // The new kingdom is looked up by the owner's UUID as a string and must be seated at
            // the settlement and selected on the character.
            PlayerKingdomDefinition kingdom = kingdoms.getByOwnerUuid(player().method_5667().toString());
            assertNotNull(kingdom);
            assertEquals(settlement.getId(), kingdom.castleId());
            assertEquals(kingdom.kingdomId(), character().getSelectedKingdomId());
            assertTrue(GotCastles.hasPlayerKingdomLeader(world(), kingdom.kingdomId()));
            // A kingdom founded from a settlement is refused by the disband command, whose message
            // limits it to kingdoms made by /kingdom create.
            String refused = host().runLine("kingdom disband " + kingdom.kingdomId());
            assertTrue(refused.contains("Only kingdoms created through /kingdom create"), refused);
        } finally {
            // Removes the kingdom only if one was created, then strikes the tent.
            PlayerKingdomDefinition kingdom = kingdoms.getByOwnerUuid(player().method_5667().toString());
            if (kingdom != null) {
                kingdoms.remove(kingdom.kingdomId());
            }
            breakTent(settlement);
        }
    }

    @Test
    void aSettlementRaisedToTheNextTierGetsALargerStorage() {
        CastleInstance settlement = foundSettlement(new class_2338(-6000, 70, -6000));
        try {
            // At the SETTLEMENT tier the storage must hold 18 slots.
            settlement.setSettlementTier(PlayerSettlementTier.SETTLEMENT);
            assertEquals(18, settlement.getStorageSize());
        } finally {
            breakTent(settlement);
        }
    }

    @Test
    void fastTravelPreparesACastleNotYetBuiltThenTakesThePlayerThere() {
        // Queenscrown, beyond every other castle, is an overlay site no other test builds: it is claimed by the request.
        PlayerCastleTravelHolder travel = (PlayerCastleTravelHolder) player();
        // Keeps a copy of the unlocked ids, so the finally block can clear the test's unlocks and
        // put the player's own back.
        PlayerCastleFastTravelCooldownHolder cooldown = (PlayerCastleFastTravelCooldownHolder) player();
        Set<String> unlocked = Set.copyOf(travel.got$getUnlockedCastleIds());
        moveTo(new class_2338(-3000, 90, -3000));
        try {
            // Clears unlocks and the cooldown, so the first request can fail only because the
            // castle is locked.
            travel.got$clearUnlockedCastles();
            cooldown.got$setFastTravelCooldownEndsAtMs(0L);
            send(new RequestCastleFastTravelPayload("queenscrown"));
            assertNull(GotCastles.getWorldState(world()).get("queenscrown"), "locked castles are neither built nor travelled to");

            travel.got$unlockCastle("queenscrown");
            // Once unlocked, the request must announce the preparation and create the castle's
            // instance in the world state.
            String preparing = capture(() -> send(new RequestCastleFastTravelPayload("queenscrown")));
            assertTrue(preparing.contains("Preparing Queenscrown for fast travel."), preparing);
            CastleInstance castle = GotCastles.getWorldState(world()).get("queenscrown");
            assertNotNull(castle);
            // Ticks, at most 200 times, until method_10262 between the player's position and the
            // banner is 400 or less; the asserts after it report a timeout.
            for (int i = 0; i < 200 && player().method_24515().method_10262(castle.getBannerPos()) > 400.0D; i++) {
                host().tick();
            }
            assertTrue(GotCastles.isCastleTravelReady(world(), "queenscrown"));
            assertTrue(player().method_24515().method_10262(castle.getBannerPos()) <= 400.0D, player().method_24515().toString());
            // A finished trip must also start the fast travel cooldown, checked against the
            // current clock.
            assertTrue(cooldown.got$hasFastTravelCooldown(System.currentTimeMillis()));
        } finally {
            cooldown.got$setFastTravelCooldownEndsAtMs(0L);
            travel.got$clearUnlockedCastles();
            unlocked.forEach(travel::got$unlockCastle);
        }
    }

    /**
     * A cart voyage is cancelled by request and takes the cart away; a ship voyage is cancelled
     * too, but the ship stays under the player.
     */
    @Test
    void cartsAndShipsCarryThePlayerUntilTheJourneyIsCancelled() {
        readyCastle("white_harbor");
        readyCastle("winterfell");
        readyCastle("duskendale");
        // Cancels any voyage an earlier test left, then gives 20 legacy gold ingots before any
        // voyage is requested.
        send(new RequestCancelVoyagePayload());
        GotEconomy.giveLegacyGoldIngots(player(), 20);

        AbstractKingdomCartRiderNpcEntity rider = (AbstractKingdomCartRiderNpcEntity) npc("winterfell", KingdomNpcRole.CART_RIDER);
        moveTo(rider.method_24515());
        // Declared before the try, so the cart can still be checked after the cancel in finally
        // has run.
        class_1297 cart;
        try {
            // The voyage request must set off, put the player on a CartEntity, make the rider the
            // active land driver and mark the voyage active on the client.
            String said = capture(() -> send(new RequestVoyagePayload(rider.method_5628(), "white_harbor", "cart")));
            assertTrue(said.contains("The cart sets off"), said);
            cart = assertInstanceOf(CartEntity.class, player().method_5854());
            assertTrue(GotCastles.isActiveLandTravelDriver(rider));
            assertTrue(CartEntity.isAttachedCartHorse(rider.method_5854()));
            assertTrue(VoyageClientState.isActive());
        } finally {
            send(new RequestCancelVoyagePayload());
        }
        // After the cancel the player has no vehicle, the cart is removed and the client voyage
        // state is off.
        assertNull(player().method_5854());
        assertTrue(cart.method_31481(), "the cart is dismantled");
        assertFalse(VoyageClientState.isActive());

        // A fisherman of a harbour sails the player along the harbour network.
        AbstractKingdomNpcEntity fisherman = npc("white_harbor", KingdomNpcRole.FISHERMAN);
        moveTo(fisherman.method_24515());
        try {
            send(new RequestVoyagePayload(fisherman.method_5628(), "duskendale", "ship"));
            assertInstanceOf(ShipEntity.class, player().method_5854());
            assertTrue(VoyageClientState.isActive());
            // Cancelling ends the voyage state but must leave the player on the ship.
            send(new RequestCancelVoyagePayload());
            assertFalse(VoyageClientState.isActive());
            assertInstanceOf(ShipEntity.class, player().method_5854(), "the ship stays with the player");
        } finally {
            // Removes the ship the cancel left behind, so later tests start with no vehicle.
            send(new RequestCancelVoyagePayload());
            if (player().method_5854() instanceof ShipEntity ship) {
                player().method_5848();
                ship.method_31472();
            }
        }
    }

    @Test
    void aTitleDuelWonAgainstTheLordGrantsHisTitle() throws Exception {
        CastleInstance castle = atPeace("white_harbor");
        try (AutoCloseable restore = keepPlayerProfiles()) {
            reputation().setExactTitle(ReputationTitle.LORD);
            // The player joins the castle's own kingdom, from which the title challenge is made.
            character().setSelectedKingdomId(castle.getOwnerKingdomId());
            AbstractKingdomNpcEntity lord = npc("white_harbor", KingdomNpcRole.LORD);
            moveTo(lord.method_24515());
            class_2338 before = player().method_24515();
            send(new RequestNpcChatActionPayload(lord.method_5628(), "challenge_for_title"));
            assertNotEquals(before, player().method_24515(), "the duel moves the player into the arena");
            // While a duel runs, the challenge is described as unavailable.
            assertFalse(GotCastles.describeTitleChallenge(player(), lord).available(), "one duel at a time");

            // Ending the duel through the lord; the win must grant the title and return the player
            // to the position held before the duel.
            lord.method_6033(0.0F);
            String result = capture(() -> ticks(20));
            assertTrue(result.contains("won the title of White Harbor"), result);
            assertTrue(character().hasCastleTitle(castle.getId()));
            assertEquals(before, player().method_24515());
        }
    }

    @Test
    void houseLordsAreAddedRemovedAndADisbandedHouseHandsOnItsCastles() throws Exception {
        CastleInstance castle = readyCastle("white_harbor");
        try (AutoCloseable restore = keepPlayerProfiles()) {
            // Counts the house's lords first, so the asserts compare against this count and not a
            // fixed number.
            int lords = GotCastles.getHouseLordProfiles(world(), "agob:the_north", "karstark").size();
            String added = host().runLine("house npc add karstark 2");
            assertTrue(added.contains("Added 2 NPC(s)"), added);
            var profiles = GotCastles.getHouseLordProfiles(world(), "agob:the_north", "karstark");
            assertEquals(lords + 2, profiles.size());
            // Builds the removal token from the last lord's name: lowercase, with each run of
            // characters other than a to z and 0 to 9 turned into one underscore; "Lord Ab-Cd"
            // becomes "lord_ab_cd".
            String token = profiles.getLast().displayName().toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
            String removed = host().runLine("house npc remove karstark " + token);
            assertTrue(removed.contains("Removed"), removed);
            assertEquals(lords + 1, GotCastles.getHouseLordProfiles(world(), "agob:the_north", "karstark").size());
            // A token that names no lord of the house must be refused with the unknown NPC
            // message.
            assertTrue(host().runLine("house npc remove karstark nobody_at_all").contains("Unknown NPC for that house."));

            // Disbanding the house hands its castle to house stark of the north, which seats a
            // named lord.
            String disbanded = host().runLine("house disband karstark");
            assertTrue(disbanded.contains("Disbanded House Karstark."), disbanded);
            assertEquals("stark", castle.getOwnerHouseId());
            assertEquals("agob:the_north", castle.getOwnerKingdomId());
            assertFalse(castle.getLordName().isBlank());
        }
    }

    /**
     * Puts a TENT stack in the class_1268.field_5808 hand, uses the item on the ground block,
     * empties the hand again, then fails unless a claim now covers the ground.
     */
    private static CastleInstance foundSettlement(class_2338 ground) {
        moveTo(ground.method_10084());
        player().setStackInHand(class_1268.field_5808, new class_1799(GotItems.TENT));
        GotItems.TENT.method_7884(new class_1838(player(), class_1268.field_5808,
                new class_3965(class_243.method_24953(ground), class_2350.field_11036, ground, false)));
        player().setStackInHand(class_1268.field_5808, class_1799.field_8037);
        CastleInstance settlement = GotCastles.getWorldState(world()).findClaimAt(ground);
        assertNotNull(settlement, "the tent founds a settlement");
        return settlement;
    }

    /** The founder strikes the settlement's tent, which gives the settlement up. */
    private static void breakTent(CastleInstance settlement) {
        // Strikes each living tent whose origin is the settlement's banner position, once, with
        // 1.0F from a source built from the player.
        for (class_1297 entity : world().iterateEntities()) {
            if (entity instanceof TentEntity tent && tent.method_5805() && settlement.getBannerPos().equals(tent.getOriginPos())) {
                tent.method_5643(player().method_48923().method_48802(player()), 1.0F);
            }
        }
    }

    /**
     * Returns the first living settler whose castle id equals the settlement's id, or null when
     * there is none yet, which the polling loop relies on.
     */
    private static SettlerNpcEntity settlerOf(CastleInstance settlement) {
        for (class_1297 entity : world().iterateEntities()) {
            if (entity instanceof SettlerNpcEntity settler && settler.method_5805() && settlement.getId().equals(settler.got$getCastle())) {
                return settler;
            }
        }
        return null;
    }

    /** The player strikes down every defender of the castle. */
    private static void killDefenders(String castleId) {
        // Gives each living guard of the named castle one strike of 1000.0F from a source built
        // from the player.
        for (class_1297 entity : world().iterateEntities()) {
            if (entity instanceof AbstractKingdomGuardNpcEntity guard && guard.method_5805() && castleId.equals(guard.got$getCastle())) {
                guard.method_5643(player().method_48923().method_48802(player()), 1000.0F);
            }
        }
    }

    /**
     * Adds the currency value of every inventory slot, from 0 up to the count that method_5439
     * returns.
     */
    private static int wealth() {
        int value = 0;
        for (int slot = 0; slot < player().method_31548().method_5439(); slot++) {
            value += GotEconomy.currencyValue(player().method_31548().method_5438(slot));
        }
        return value;
    }
}
