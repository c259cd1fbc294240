/*
 * Tests one exchange with a north NPC: a dialogue-state payload opens a dialogue scene, an
 * "intimidate" chat action lowers the player's relation with the NPC by exactly 3, and a second
 * dialogue-state payload closes the scene.
 */
package trep.got.entity;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.registry.GotEntities;
import trep.got.registry.GotNpcRelations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NpcDialogueTest {
    @Test
    void dialogueOpensChatChangesRelationAndCloses() {
        class_3222 player = EntityJobs.playerAt(30002, 64, 0);
        NorthNpcEntity npc = EntityJobs.spawn(GotEntities.NORTH_NPC, 30000, 64, 0);
        npc.setCastleNpcId("entities_test_dialogue_npc");
        try {
            EntityJobs.send(new SetNpcDialogueStatePayload(npc.method_5628(), true));
            assertTrue(npc.isInDialogueScene());

            // The relation is read before the action, so the check holds whatever value earlier
            // tests left behind.
            int before = GotNpcRelations.getRelation(player, npc);
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "intimidate"));
            assertEquals(before - 3, GotNpcRelations.getRelation(player, npc));

            EntityJobs.send(new SetNpcDialogueStatePayload(npc.method_5628(), false));
            assertFalse(npc.isInDialogueScene());
        } finally {
            // The NPC is discarded even if an assertion fails, so no stray NPC stays near the next
            // test's site.
            npc.method_31472();
        }
    }
}
