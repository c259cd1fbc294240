package trep.got.relations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.family.DynastyNpcWorldState;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestSummonMarriedNpcPayload;
import trep.got.registry.GotDynastyNpcs;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.registry.GotNpcMarriage;
import trep.got.registry.GotNpcRelations;

class NpcRelationsAndMarriageTest {
    @Test
    void wordsMoveTheRelationAndATrustedFriendMarriesHasAChildThenDivorces() {
        class_3222 player = KingdomsPlay.chosenPlayer();
        PlayerNpcRelationsProfile relations = ((PlayerNpcRelationsHolder) player).got$getNpcRelationsProfile();
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        AbstractKingdomNpcEntity npc = KingdomsPlay.npcBesidePlayer(400);
        // A castle's people carry their castle-given id (this one stands outside any claim).
        npc.setCastleNpcId("kingdoms_test_npc_400");
        DynastyNpcWorldState.FamilyMemberProfile child = null;
        try {
            KingdomsPlay.send(new SetNpcDialogueStatePayload(npc.method_5628(), true));
            KingdomsPlay.send(new RequestNpcChatActionPayload(npc.method_5628(), "intimidate"));
            assertEquals(-3, GotNpcRelations.getRelation(player, npc));
            // Too cold a friend for flirting: nothing changes.
            KingdomsPlay.send(new RequestNpcChatActionPayload(npc.method_5628(), "flirt"));
            assertEquals(-3, GotNpcRelations.getRelation(player, npc));
            assertFalse(GotNpcMarriage.canShowMarryOption(player, npc));

            for (int i = 0; i < 40 && !marriage.isMarried(); i++) {
                relations.setRelation(npc.getPersistentNpcId(), 100);
                assertTrue(GotNpcMarriage.canShowMarryOption(player, npc));
                KingdomsPlay.send(new RequestNpcChatActionPayload(npc.method_5628(), "marry"));
            }
            assertTrue(GotNpcMarriage.isMarriedTo(player, npc));
            assertEquals(player.method_5845(), npc.getMarriedPlayerUuid());

            // Married, they try for a child (nine times in ten one is born) and may call it to them.
            List<DynastyNpcWorldState.FamilyMemberProfile> children = List.of();
            for (int i = 0; i < 20 && children.isEmpty(); i++) {
                marriage.setBabyCooldownUnlockDay(0L);
                KingdomsPlay.send(new RequestNpcChatActionPayload(npc.method_5628(), "try_for_baby"));
                children = GotDynastyNpcs.membersForOwner(KingdomsPlay.world(), player.method_5667());
            }
            assertEquals(1, children.size());
            child = children.getFirst();
            assertEquals(GotDynastyNpcs.FamilyStage.CHILD, child.stage());
            assertTrue(KingdomsPlay.world().method_14190(child.entityUuid()) instanceof AbstractKingdomNpcEntity baby && GotDynastyNpcs.isChildNpc(baby));
            player.method_5814(31010.5, 80, 420.5);
            KingdomsPlay.send(new RequestSummonMarriedNpcPayload(child.id()));
            assertEquals(31010.5, KingdomsPlay.world().method_14190(child.entityUuid()).method_23317());

            player.method_5814(npc.method_23317() + 1, npc.method_23318(), npc.method_23321());
            if (marriage.isMarried()) {
                String out = KingdomsPlay.host().run(() -> KingdomsPlay.send(new RequestNpcChatActionPayload(npc.method_5628(), "try_for_baby")));
                assertTrue(out.contains("You must wait 7 more days."), out);
            }
            KingdomsPlay.send(new RequestNpcChatActionPayload(npc.method_5628(), "divorce"));
            assertFalse(marriage.isMarried());
            assertFalse(GotNpcMarriage.isMarriedTo(player, npc));
        } finally {
            if (child != null) {
                DynastyNpcWorldState.get(KingdomsPlay.world()).remove(child.id());
                if (KingdomsPlay.world().method_14190(child.entityUuid()) != null) {
                    KingdomsPlay.world().method_14190(child.entityUuid()).method_31472();
                }
            }
            KingdomsPlay.send(new SetNpcDialogueStatePayload(npc.method_5628(), false));
            marriage.clear();
            npc.method_31472();
        }
    }
}
