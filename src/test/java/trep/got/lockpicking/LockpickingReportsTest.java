/*
 * Checks that picking a lock while a castle guard watches starts a dialogue scene, and that
 * answering with the "escape" excuse raises the castle alarm and costs ten points of relation with
 * the castle's kingdom. The test builds its own claim, door and guard far out at x 34000 so it
 * does not overlap other tests. It records the player's game mode and kingdom relation first. The
 * finally block restores both, closes any open scene, and removes the guard and the claim, so
 * later tests in the shared world start from the same state.
 */
package trep.got.lockpicking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.client.dialogue.DialogueSceneClientState;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.network.RequestLockpickingExcusePayload;
import trep.got.registry.GotCastles;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;
import trep.got.relations.PlayerKingdomRelationsHolder;

class LockpickingReportsTest {
    @AfterAll
    static void othersLeave() {
        KingdomsPlay.othersLeave();
    }

    @Test
    void aWatchingGuardCatchesTheLockpickerAndRaisesTheAlarm() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        class_1934 mode = player.getGameMode();
        // The mode read on the line above is put back as the last step of the finally block.
        player.method_7336(class_1934.field_9215);
        class_3222 varys = KingdomsPlay.other("Varys");
        class_2338 door = new class_2338(34003, 70, -34000);
        // Varys is placed in the riverlands so the claim made for him below is owned by that
        // kingdom, which the assertion on the canonical kingdom id then pins.
        GotCharacters.assignKingdom(varys, "faith_of_the_seven", "agob:the_riverlands", "blackwood", "", new String[0], PlayerSkinBuilderProfile.DEFAULT);
        varys.method_5814(34000.5, 71, -34000.5);
        // The claim is centred at x 34000 and the door sits three blocks east at x 34003, so
        // findClaimAt(door) finds this claim; if the door fell outside it, claim would be null and
        // the guard setup would fail.
        GotCastles.createPlayerSettlementClaim(KingdomsPlay.world(), varys, new class_2338(34000, 70, -34000));
        CastleInstance claim = GotCastles.getWorldState(KingdomsPlay.world()).findClaimAt(door);
        AbstractKingdomNpcEntity guard = GotEntities.RIVERLANDS_GUARD_NPC.method_5883(KingdomsPlay.world());
        // Read before anything can change it; it is used both as the baseline for the expected
        // ten-point loss and as the value restored in the finally block.
        int relation = ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile().getRelation("agob:the_riverlands");
        try {
            KingdomsPlay.world().method_8652(door, class_7923.field_41175.method_10223(class_2960.method_60656("oak_door")).method_9564(), 3);
            // The player stands at z -34001.5, the door is at z -34000, and the guard below is at
            // z -33998.5, so the door lies between them on one line.
            player.method_5814(34003.5, 70, -34001.5);
            // The guard stands two steps behind the door, looking at the player.
            guard.got$setCastle(claim.getId());
            guard.method_5808(34003.5, 70, -33998.5, 180.0F, 0.0F);
            // The guard is tied to the claim and positioned before it is added to the world, so it
            // is already the claim's guard when it joins.
            KingdomsPlay.host().run(() -> KingdomsPlay.world().method_8649(guard));
            // The relation is checked and later restored under this canonical id, so the assertion
            // guarantees that the key used at the start and at the end is the same one.
            String kingdom = GotCastles.canonicalKingdomId(claim.getOwnerKingdomId());
            assertEquals("agob:the_riverlands", kingdom);

            player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.LOCKPICK, 1));
            // One tick after using the lockpick on the door is enough for the watching guard to
            // react and open the scene.
            KingdomsPlay.host().useOnBlock(door, class_1268.field_5808);
            KingdomsPlay.host().tick();
            assertTrue(guard.isInDialogueScene());
            assertTrue(DialogueSceneClientState.isActive());

            // Sends the excuse as the player would, through the guard's entity id; host().run
            // returns the text the action produced, which the next assertion searches.
            String out = KingdomsPlay.host().run(() -> KingdomsPlay.send(new RequestLockpickingExcusePayload(guard.method_5628(), "escape")));
            assertTrue(out.contains("The castle alarm has been raised."), out);
            // Exactly ten points are lost: with a starting relation of 0 the expected value is
            // -10.
            assertEquals(relation - 10, ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile().getRelation(kingdom));
        } finally {
            // Closed only if still active, since a failed assertion above may leave the scene open
            // or never open it.
            if (DialogueSceneClientState.isActive()) {
                DialogueSceneClientState.close();
            }
            ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile().setRelation("agob:the_riverlands", relation);
            guard.method_31472();
            GotCastles.getWorldState(KingdomsPlay.world()).remove(claim.getId());
            player.method_7336(mode);
        }
    }
}
