/*
 * Tests player marriage to a kingdom NPC through chat action payloads. The player's relation is
 * raised to 100 and the player's random is seeded, so the proposal succeeds in a set way. The
 * first test runs a marriage all the way through: party following, asking the spouse to leave, one
 * child and a refused second try, summoning the child, then divorce. The second test marries in
 * the overworld, advances the ICEANDFIRE dimension by one day, and checks that no entity with the
 * spouse's uuid appears there. Each finally block clears the marriage profile and discards the
 * entities the test created.
 */
package trep.got.entity;

import agob.host.Host;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.family.DynastyNpcWorldState;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.relations.PlayerMarriageProfile;
import trep.got.network.RequestCommanderActionPayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestSummonMarriedNpcPayload;
import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotEntities;
import trep.got.registry.GotNpcMarriage;
import trep.got.registry.GotNpcRelations;
import trep.got.world.dimension.GotDimensionKeys;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test works at its own x coordinate, 34000 and 34100, away from the other test classes'
 * sites.
 */
class MarriageJobsTest {
    @Test
    void trustedNpcMarriesThePlayerFollowsInThePartyBearsAChildAndDivorces() throws ReflectiveOperationException {
        // The player starts two blocks along x from the NPC spawned at 34000.
        class_3222 player = EntityJobs.playerAt(34002, 64, 0);
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        NorthNpcEntity npc = EntityJobs.spawn(GotEntities.NORTH_NPC, 34000, 64, 0);
        // A fixed id unique to this test is given before getPersistentNpcId is read for the
        // relation.
        npc.setCastleNpcId("entities_test_marriage_npc");
        // The family state is fetched before the try block so the finally block can remove the
        // members it holds.
        DynastyNpcWorldState family = DynastyNpcWorldState.get(EntityJobs.world());
        // The floor is laid at y 63, one block under the player's feet, around x 34010, between
        // the start at 34002 and the walk to 34020.
        EntityJobs.floor(34010, 63, 0, 14);
        try {
            // A trusted NPC takes a proposal one time in four: the player's roll here is 0.247.
            GotNpcRelations.addRelation(player, npc.getPersistentNpcId(), 100);
            // The seed must come right before the marry send. Any other draw from the player's
            // random in between would change the roll.
            EntityJobs.seed(player.method_59922(), 6784);
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "marry"));
            assertTrue(GotNpcMarriage.isMarriedTo(player, npc));
            assertTrue(npc.isMarriedToPlayer());

            // Taken into the party, the spouse follows the player's orders.
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "take_to_party"));
            assertTrue(npc.isMarriagePartyCompanion());
            // This is the same commander payload the troop tests use, here carrying the follow_me
            // order.
            EntityJobs.send(new RequestCommanderActionPayload("follow_me", false, class_2338.field_10980, ""));
            player.method_5814(34020, 64, 0);
            // The player moved to 34020, about 20 blocks from the NPC. The spouse gets 300 ticks
            // to bring method_5858 below 16.0.
            assertTrue(EntityJobs.tickUntil(300, () -> npc.method_5858(player) < 16.0D));
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "ask_to_leave"));
            assertFalse(npc.isMarriagePartyCompanion());

            // Sent home, the spouse may stand at one of the player's castles: the player goes there.
            // Nine tries in ten bring a child (the roll here is 0.891); the next try waits out the cooldown.
            player.method_5814(npc.method_23317() + 1.0D, npc.method_23318(), npc.method_23321());
            // The seed is reset just before the baby try, for the same reason as the proposal
            // seed.
            EntityJobs.seed(player.method_59922(), 2816);
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "try_for_baby"));
            // Children are found through the family records keyed by the player's uuid, not by
            // searching for entities.
            List<DynastyNpcWorldState.FamilyMemberProfile> children = children(player);
            assertEquals(1, children.size());
            assertEquals(GotDynastyNpcs.FamilyStage.CHILD, children.getFirst().stage());
            // The child's entity is looked up in the world by the uuid stored in its family
            // record.
            class_1297 child = EntityJobs.world().method_14190(children.getFirst().entityUuid());
            assertTrue(child instanceof ChildNpcEntity);
            // This second try happens with no ticks after the first, so it falls inside the
            // cooldown.
            String said = Host.get().run(() -> EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "try_for_baby")));
            assertTrue(said.contains("You must wait 7 more days."), said);

            // The child is moved away so the summon has a real distance to cover. It must end up
            // below 4.0 from the player.
            child.method_5814(34060, 64, 40);
            EntityJobs.send(new RequestSummonMarriedNpcPayload(children.getFirst().id()));
            assertTrue(child.method_5858(player) < 4.0D);

            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "divorce"));
            assertFalse(marriage.isMarried());
            assertFalse(npc.isMarriedToPlayer());
        } finally {
            // Every family member owned by the player is removed, along with its entity if one is
            // loaded. This runs even when a step above failed.
            for (DynastyNpcWorldState.FamilyMemberProfile member : children(player)) {
                class_1297 entity = EntityJobs.world().method_14190(member.entityUuid());
                if (entity != null) {
                    entity.method_31472();
                }
                family.remove(member.id());
            }
            marriage.clear();
            npc.method_31472();
        }
    }

    @Test
    void aPartySpouseOffTheMapIsNotSpawnedAgainOnTheMapByTheDailySync() throws ReflectiveOperationException {
        // The player's current world and position are saved so the finally block can send the
        // player back there.
        class_3222 player = EntityJobs.player();
        class_3218 homeWorld = player.method_51469();
        class_243 home = player.method_19538();
        class_3218 map = Host.get().server().method_3847(GotDimensionKeys.ICEANDFIRE);
        PlayerMarriageProfile marriage = ((PlayerMarriageHolder) player).got$getMarriageProfile();
        // Off the map, in the overworld, a trusted NPC marries the player and joins their party.
        player.method_48105(Host.get().server().method_30002(), 34102.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F);
        NorthNpcEntity npc = EntityJobs.spawn(GotEntities.NORTH_NPC, 34100, 64, 0);
        npc.setCastleNpcId("entities_test_party_spouse");
        try {
            GotNpcRelations.addRelation(player, npc.getPersistentNpcId(), 100);
            // This is the same relation and seed as the first test, so the proposal is accepted
            // here too.
            EntityJobs.seed(player.method_59922(), 6784);
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "marry"));
            assertTrue(GotNpcMarriage.isMarriedTo(player, npc));
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "take_to_party"));

            // A day passes on the map while the player stays away from it.
            EntityJobs.tick(20);
            // Sets the ICEANDFIRE dimension's time forward by 24000 ticks, one day, while the
            // player stays in the overworld.
            map.method_29199(map.method_8532() + 24000L);
            // These 200 ticks give the daily sync its chance to run. After them, no entity with
            // the spouse's uuid may exist in the map.
            EntityJobs.tick(200);
            assertTrue(map.method_14190(npc.method_5667()) == null);
        } finally {
            // If the sync did place a copy of the spouse in the map, it is discarded here as well.
            class_1297 copy = map.method_14190(npc.method_5667());
            if (copy != null) {
                copy.method_31472();
            }
            marriage.clear();
            npc.method_31472();
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        }
    }

    /**
     * Returns the family members owned by the player, read from the records of EntityJobs.world().
     */
    private static List<DynastyNpcWorldState.FamilyMemberProfile> children(class_3222 player) {
        return GotDynastyNpcs.membersForOwner(EntityJobs.world(), player.method_5667());
    }
}
