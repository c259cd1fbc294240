package trep.got.entity;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.family.DynastyNpcWorldState;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.network.RequestCommanderActionPayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestSummonMarriedNpcPayload;
import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotEntities;
import trep.got.registry.GotNpcMarriage;
import trep.got.registry.GotNpcRelations;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MarriageJobsTest {
    @Test
    void trustedNpcMarriesThePlayerFollowsInThePartyBearsAChildAndDivorces() {
        class_3222 player = EntityJobs.playerAt(34002, 64, 0);
        NorthNpcEntity npc = EntityJobs.spawn(GotEntities.NORTH_NPC, 34000, 64, 0);
        npc.setCastleNpcId("entities_test_marriage_npc");
        DynastyNpcWorldState family = DynastyNpcWorldState.get(EntityJobs.world());
        EntityJobs.floor(34010, 63, 0, 14);
        try {
            // A refused proposal resets the relation, so it is raised again before each try.
            for (int attempt = 0; attempt < 80 && !GotNpcMarriage.isMarriedTo(player, npc); attempt++) {
                GotNpcRelations.addRelation(player, npc.getPersistentNpcId(), 100);
                EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "marry"));
            }
            assertTrue(GotNpcMarriage.isMarriedTo(player, npc));
            assertTrue(npc.isMarriedToPlayer());

            // Taken into the party, the spouse follows the player's orders.
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "take_to_party"));
            assertTrue(npc.isMarriagePartyCompanion());
            EntityJobs.send(new RequestCommanderActionPayload("follow_me", false, class_2338.field_10980, ""));
            player.method_5814(34020, 64, 0);
            assertTrue(EntityJobs.tickUntil(300, () -> npc.method_5858(player) < 16.0D));
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "ask_to_leave"));
            assertFalse(npc.isMarriagePartyCompanion());

            // A try that brings no child still waits out the cooldown, which is let pass here.
            for (int attempt = 0; attempt < 20 && children(player).isEmpty(); attempt++) {
                ((PlayerMarriageHolder) player).got$getMarriageProfile().setBabyCooldownUnlockDay(0L);
                EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "try_for_baby"));
            }
            List<DynastyNpcWorldState.FamilyMemberProfile> children = children(player);
            assertEquals(1, children.size());
            class_1297 child = EntityJobs.world().method_14190(children.getFirst().entityUuid());
            assertTrue(child instanceof ChildNpcEntity);

            child.method_5814(34060, 64, 40);
            EntityJobs.send(new RequestSummonMarriedNpcPayload(children.getFirst().id()));
            assertTrue(child.method_5858(player) < 4.0D);

            if (GotNpcMarriage.isMarriedTo(player, npc)) {
                EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "divorce"));
            }
            assertFalse(GotNpcMarriage.isMarriedTo(player, npc));
        } finally {
            for (DynastyNpcWorldState.FamilyMemberProfile member : children(player)) {
                class_1297 entity = EntityJobs.world().method_14190(member.entityUuid());
                if (entity != null) {
                    entity.method_31472();
                }
                family.remove(member.id());
            }
            ((PlayerMarriageHolder) player).got$getMarriageProfile().clear();
            npc.method_31472();
        }
    }

    private static List<DynastyNpcWorldState.FamilyMemberProfile> children(class_3222 player) {
        return GotDynastyNpcs.membersForOwner(EntityJobs.world(), player.method_5667());
    }
}
