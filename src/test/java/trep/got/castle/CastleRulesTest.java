/*
 * Checks the refusals and limits that the castle features rest on. It sends the payloads the
 * shared player's client would send and reads back what the server printed. Changes to character
 * and reputation happen only inside keepPlayerProfiles blocks, which restore both on close. World
 * changes, such as a founded settlement, a cleared inventory or a castle's player owner, are
 * undone in finally blocks. Because the world is shared, castles are made ready first, and for
 * invasions atPeace clears running wars and cooldowns.
 */
package trep.got.castle;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.RequestCastleInvasionPayload;
import trep.got.network.RequestCastleStoragePayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestVoyagePayload;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static trep.got.castle.CastleTestSupport.*;

/** The rules and refusals the castle jobs rest on. */
class CastleRulesTest {

    @Test
    void invasionsAreRefusedByTitleKingdomAndFaith() throws Exception {
        // Clearing wars and cooldowns keeps the castle from refusing for any reason other than the
        // one asserted.
        CastleInstance winterfell = atPeace("winterfell");
        moveTo(winterfell.getBannerPos());
        try (AutoCloseable restore = keepPlayerProfiles()) {
            // The test starts from the owner's kingdom and faith, and each step changes one thing,
            // either title or kingdom, before the next mode is tried.
            character().setSelectedKingdomId(winterfell.getOwnerKingdomId());
            character().setSelectedReligionId(winterfell.getOwnerReligionId());
            reputation().setExactTitle(ReputationTitle.PEASANT);
            assertRefused("raid", "Your title does not allow this invasion.");
            reputation().setExactTitle(ReputationTitle.LORD);
            assertRefused("conquer", "You cannot conquer a castle of your own kingdom.");
            reputation().setExactTitle(ReputationTitle.PRIEST);
            assertRefused("crusade", "A crusade needs a castle of another faith.");
            reputation().setExactTitle(ReputationTitle.LORD);
            character().setSelectedKingdomId("agob:the_riverlands");
            assertRefused("challenge", "You can only challenge castles of your own kingdom.");
        }
    }

    @Test
    void aTentNearACastleOrBeyondTheLimitFoundsNothing() throws Exception {
        CastleInstance ashford = readyCastle("ashford");
        int before = GotCastles.getWorldState(world()).getAll().size();
        // Just outside the claim, the settlement's own claim would overlap it.
        class_2338 nearAshford = ashford.getBannerPos().method_10069((ashford.getClaimRadiusChunks() + 2) * 16, 0, 0);
        String nearCastle = capture(() -> placeTent(nearAshford));
        assertTrue(nearCastle.contains("This land is claimed by Ashford."), nearCastle);
        // The refusal must not create a castle.
        assertEquals(before, GotCastles.getWorldState(world()).getAll().size());

        class_2338 first = new class_2338(7000, 70, -7000);
        placeTent(first);
        CastleInstance settlement = GotCastles.getWorldState(world()).findClaimAt(first);
        try {
            assertNotNull(settlement);
            // The second tent is 400 blocks east, well outside the first claim, so only the limit
            // on settlements can refuse it.
            String second = capture(() -> placeTent(new class_2338(7400, 70, -7000)));
            assertTrue(second.contains("the most allowed"), second);
            assertNull(GotCastles.getWorldState(world()).findClaimAt(new class_2338(7400, 70, -7000)));
            // The banner lies inside a castle's claim and is refused, while a point 20 blocks from
            // the tent lies in the player's own settlement and is allowed.
            assertFalse(GotCastles.canPlaceVehicleInCastleClaim(player(), world(), ashford.getBannerPos()));
            assertTrue(GotCastles.canPlaceVehicleInCastleClaim(player(), world(), first.method_10069(20, 0, 20)));
            // Claims are squares of whole chunks around the tent's chunk (x 6992..7007 here).
            assertTrue(GotCastles.isWithinCastleClaim(world(), settlement.getId(), first.method_10069(39, 0, -40)));
            assertFalse(GotCastles.isWithinCastleClaim(world(), settlement.getId(), first.method_10069(40, 0, 0)));
        } finally {
            // The tent is broken even when an assertion fails, so the settlement count goes back
            // to what other tests found.
            GotCastles.tryBreakSettlementTent(world(), player(), first);
        }
    }

    @Test
    void journeysAreRefusedWithoutRouteOrFareAndStorageWithoutRight() throws Exception {
        readyCastle("white_harbor");
        CastleInstance winterfell = readyCastle("winterfell");
        AbstractKingdomNpcEntity rider = npc("winterfell", KingdomNpcRole.CART_RIDER);
        moveTo(rider.method_24515());
        // Every slot is copied and the inventory cleared so the fare cannot be paid; the finally
        // block puts each copy back in its slot.
        List<class_1799> inventory = new ArrayList<>();
        for (int slot = 0; slot < player().method_31548().method_5439(); slot++) {
            inventory.add(player().method_31548().method_5438(slot).method_7972());
        }
        player().method_31548().method_5448();
        try {
            String sameCastle = capture(() -> send(new RequestVoyagePayload(rider.method_5628(), "winterfell", "cart")));
            assertTrue(sameCastle.contains("There is no route to that place."), sameCastle);
            String noFare = capture(() -> send(new RequestVoyagePayload(rider.method_5628(), "white_harbor", "cart")));
            assertTrue(noFare.contains("The journey costs"), noFare);
            // A refused journey must not leave the player riding anything.
            assertNull(player().method_5854());
        } finally {
            for (int slot = 0; slot < inventory.size(); slot++) {
                player().method_31548().method_5447(slot, inventory.get(slot));
            }
        }
        // Even a trip of zero length costs 1 gold; 3000 blocks with the two-horse cart costs 6.
        assertEquals(1, GotCastles.calculateLandTravelGoldCost(winterfell.getBannerPos(), winterfell.getBannerPos(), "cart"));
        assertEquals(6, GotCastles.calculateLandTravelGoldCost(new class_2338(0, 0, 0), new class_2338(3000, 0, 0), "cart_2horse"));

        // A castle title opens an AI castle's storage, never a player's castle.
        try (AutoCloseable restore = keepPlayerProfiles()) {
            character().grantCastleTitle("winterfell");
            // A random player UUID makes winterfell a player's castle, so the granted title must
            // not open its storage and the open screen stays the player's own.
            winterfell.setOwnerPlayerUuid(java.util.UUID.randomUUID());
            send(new RequestCastleStoragePayload("winterfell"));
            assertSame(player().field_7498, player().field_7512);
        } finally {
            // Clearing the owner returns the castle to other tests; the title is undone by
            // keepPlayerProfiles.
            winterfell.setOwnerPlayerUuid(null);
        }
    }

    @Test
    void aLordOfAnotherKingdomRefusesTheDuel() throws Exception {
        CastleInstance duskendale = readyCastle("duskendale");
        try (AutoCloseable restore = keepPlayerProfiles()) {
            reputation().setExactTitle(ReputationTitle.LORD);
            // The Riverlands hold no castle on the map.
            character().setSelectedKingdomId("agob:the_riverlands");
            assertNotEquals("agob:the_riverlands", duskendale.getOwnerKingdomId());
            AbstractKingdomNpcEntity lord = npc("duskendale", KingdomNpcRole.LORD);
            moveTo(lord.method_24515());
            // The described challenge and the chat action must agree: the description reports it
            // as unavailable, and the action prints a refusal.
            assertFalse(GotCastles.describeTitleChallenge(player(), lord).available());
            String refused = capture(() -> send(new RequestNpcChatActionPayload(lord.method_5628(), "challenge_for_title")));
            assertTrue(refused.contains("The lord will not duel you now."), refused);
            assertFalse(GotCastles.describeTourney(player(), lord).available(), "only arena masters hold tourneys");
        }
    }

    private static void assertRefused(String mode, String message) {
        String result = capture(() -> send(new RequestCastleInvasionPayload("winterfell", mode)));
        assertTrue(result.contains(message), mode + ": " + result);
        // Besides the printed refusal, no invasion may have started, so the player's active
        // invasion castle id stays empty.
        assertEquals("", GotCastles.getActiveInvasionCastleId(player().method_5667()));
    }

    private static void placeTent(class_2338 ground) {
        // Uses the tent on the top face of the ground block while standing just above it, then
        // empties the hand so later steps don't hold a tent.
        moveTo(ground.method_10084());
        player().setStackInHand(class_1268.field_5808, new class_1799(GotItems.TENT));
        GotItems.TENT.method_7884(new class_1838(player(), class_1268.field_5808,
                new class_3965(class_243.method_24953(ground), class_2350.field_11036, ground, false)));
        player().setStackInHand(class_1268.field_5808, class_1799.field_8037);
    }
}
