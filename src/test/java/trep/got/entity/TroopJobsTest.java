/*
 * Tests the player's hired troops and companions. Troops are hired from hireable units into the
 * player's troop profile, summoned as party entities, given commander orders, stored, and upgraded
 * either by a blacksmith or from the player's kills. A married party companion is ordered to break
 * a powered gate's fence and then charge through it. A hired levy charging in a line hits a deer
 * placed halfway along its path. The tests share the LEVY id and the deployedTroops helper, and
 * each one resets the player's troops and inventory in its finally block.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import trep.got.block.GateWoodType;
import trep.got.item.GateMechanismItem;
import trep.got.network.RequestCommanderBlockTargetPayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotNpcMarriage;
import trep.got.registry.GotNpcRelations;
import trep.got.relations.PlayerMarriageHolder;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotItems;
import org.junit.jupiter.api.Test;
import trep.got.network.RequestBlacksmithTroopUpgradePayload;
import trep.got.network.RequestCommanderActionPayload;
import trep.got.network.RequestHireTroopPayload;
import trep.got.network.RequestStoreTroopsPayload;
import trep.got.network.RequestSummonTroopsPayload;
import trep.got.network.RequestUpgradeTroopPayload;
import trep.got.registry.GotEntities;
import trep.got.troop.CommanderActionType;
import trep.got.troop.GotTroops;
import trep.got.troop.PlayerTroopHolder;
import trep.got.troop.PlayerTroopProfile;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test runs at its own x coordinate, 32000, 33000 or 34500.
 */
class TroopJobsTest {
    /**
     * LEVY is the troop id hired by both troop tests. Upgrades turn it into MAN_AT_ARMS.
     */
    private static final class_2960 LEVY = class_2960.method_60655("agob", "north_levy");
    private static final class_2960 MAN_AT_ARMS = class_2960.method_60655("agob", "north_man_at_arms");

    @Test
    void hireSummonCommandStoreAndUpgradeTroops() {
        class_3222 player = EntityJobs.playerAt(32000, 64, 0);
        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        // The title and experience are saved here because the test sets the title and earns
        // experience from kills. The finally block puts both back.
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        ReputationTitle title = reputation.getTitle();
        int experience = reputation.getExperience();
        // Resetting first makes the counts below start from zero, whatever earlier tests left
        // behind.
        GotTroops.resetTroopsForPlayer(player);
        EntityJobs.floor(32000, 63, 0, 8);
        // Four of class_1802.field_8620 go into the inventory before the two hires.
        player.method_31548().method_7394(new class_1799(class_1802.field_8620, 4));
        try {
            // Each pass spawns a fresh unit set to LEVY and hires it. The hired unit entity must
            // then report method_31481, and after both passes the profile holds 2 levies.
            for (int hire = 0; hire < 2; hire++) {
                HireableUnitEntity unit = EntityJobs.spawn(GotEntities.HIREABLE_UNIT, 32002, 64, 0);
                unit.setTroopId(LEVY.toString());
                EntityJobs.send(new RequestHireTroopPayload(unit.method_5628()));
                assertTrue(unit.method_31481());
            }
            assertEquals(2, profile.getCount(LEVY));

            // Summoning turns the two stored levies into two party entities owned by the player.
            EntityJobs.send(new RequestSummonTroopsPayload());
            List<PartyTroopEntity> deployed = deployedTroops(player);
            assertEquals(2, deployed.size());

            EntityJobs.send(new RequestCommanderActionPayload("halt", false, class_2338.field_10980, ""));
            assertEquals(CommanderActionType.HALT, deployed.get(0).getCommandType());

            // A hit on the player calls the party to defend it.
            RobberNpcEntity robber = EntityJobs.spawn(GotEntities.ROBBER_NPC, 32004, 64, 0);
            // The health is saved so it can be restored after the robber's hit, which only serves
            // to call the party.
            float health = player.method_6032();
            player.method_5643(robber.method_48923().method_48812(robber), 1.0F);
            player.method_6033(health);
            // The switch to CHARGE on the robber happens inside the damage call, with no ticks in
            // between.
            assertEquals(CommanderActionType.CHARGE, deployed.get(0).getCommandType());
            assertEquals(robber.method_5667(), deployed.get(0).getTargetEntityUuid());
            robber.method_31472();

            // Storing removes the party entities but keeps both levies counted in the profile.
            EntityJobs.send(new RequestStoreTroopsPayload());
            assertTrue(deployedTroops(player).isEmpty());
            assertEquals(2, profile.getCount(LEVY));

            // A blacksmith upgrades one levy for coin once the player holds the title it needs.
            NorthBlacksmithNpcEntity blacksmith = EntityJobs.spawn(GotEntities.NORTH_BLACKSMITH_NPC, 32001, 64, 2);
            // 64 golden dragons pay the blacksmith, and the SOLDIER title meets the upgrade's
            // requirement.
            player.method_31548().method_7394(new class_1799(GotItems.GOLDEN_DRAGON, 64));
            reputation.setExactTitle(ReputationTitle.SOLDIER);
            // One levy becomes a man-at-arms, so the counts go from 2 and 0 to 1 and 1.
            EntityJobs.send(new RequestBlacksmithTroopUpgradePayload(blacksmith.method_5628(), LEVY.toString(), MAN_AT_ARMS.toString()));
            blacksmith.method_31472();
            assertEquals(1, profile.getCount(LEVY));
            assertEquals(1, profile.getCount(MAN_AT_ARMS));

            // The other levy earns its upgrade from what the player kills.
            for (int kill = 0; kill < 20; kill++) {
                DeerEntity deer = EntityJobs.spawn(GotEntities.DEER, 32004, 64, 4);
                deer.method_5643(player.method_48923().method_48802(player), 1000.0F);
                deer.method_31472();
            }
            // The last levy is upgraded from that experience, leaving 0 levies and 2 men-at-arms.
            EntityJobs.send(new RequestUpgradeTroopPayload(LEVY.toString()));
            assertEquals(0, profile.getCount(LEVY));
            assertEquals(2, profile.getCount(MAN_AT_ARMS));
        } finally {
            // Troops, inventory, title and experience are all restored, even if an assertion
            // failed.
            GotTroops.resetTroopsForPlayer(player);
            player.method_31548().method_5448();
            reputation.setExactTitle(title);
            reputation.setExperience(experience);
        }
    }

    @Test
    void aCompanionBreaksAnOrderedGateAndStrikesWhatStandsOnItsCharge() throws ReflectiveOperationException {
        class_3222 player = EntityJobs.playerAt(33000, 64, -6);
        EntityJobs.floor(33000, 63, 0, 8);
        // A gate: its mechanism, once powered, lowers fences down to the floor.
        class_2338 mechanism = new class_2338(33000, 70, 0);
        class_1799 gate = GateMechanismItem.createStack(GateWoodType.OAK);
        player.setStackInHand(class_1268.field_5808, gate);
        ((class_1747) gate.method_7909()).method_7884(new class_1838(EntityJobs.world(), player, class_1268.field_5808, gate,
                new class_3965(class_243.method_24953(mechanism), class_2350.field_11036, mechanism, false)));
        // Powering the mechanism makes the fence appear at the position below it within 40 ticks.
        EntityJobs.world().setReceivingPower(mechanism, true);
        class_2338 fence = new class_2338(33000, 64, 0);
        assertTrue(EntityJobs.tickUntil(40, () -> EntityJobs.world().method_8320(fence).method_27852(GotBlocks.GATE_FENCE)));
        // The NPC spawns near the player, who stands at z -6, on the same side of the gate.
        NorthNpcEntity npc = EntityJobs.spawn(GotEntities.NORTH_NPC, 33002, 64, -4);
        npc.setCastleNpcId("entities_test_gate_companion");
        try {
            // The player's roll here (0.247) takes the proposal (see MarriageJobsTest).
            GotNpcRelations.addRelation(player, npc.getPersistentNpcId(), 100);
            // The same relation and seed as in the marriage tests make the proposal succeed.
            EntityJobs.seed(player.method_59922(), 6784);
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "marry"));
            EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "take_to_party"));
            assertTrue(npc.isMarriagePartyCompanion());
            // Ordered at the gate, the companion walks up to it and hacks its column down.
            EntityJobs.send(new RequestCommanderBlockTargetPayload(fence, 0.0F));
            assertTrue(EntityJobs.tickUntil(600, () -> !EntityJobs.world().method_8320(fence).method_27852(GotBlocks.GATE_FENCE)));
            // Charging on through the gap, it strikes a deer on its path from where the charge began.
            DeerEntity deer = EntityJobs.spawn(GotEntities.DEER, 33000.5, 64, 3.5);
            // The charge goes to (33000, 64, 7) with the "line" formation. It passes when the deer
            // loses any health within 200 ticks.
            EntityJobs.send(new RequestCommanderActionPayload("charge", true, new class_2338(33000, 64, 7), "line"));
            assertTrue(EntityJobs.tickUntil(200, () -> deer.method_6032() < deer.method_6063()));
            deer.method_31472();
        } finally {
            // Divorce is sent only if the marriage still holds. The profile is then cleared in
            // either case.
            if (GotNpcMarriage.isMarriedTo(player, npc)) {
                EntityJobs.send(new RequestNpcChatActionPayload(npc.method_5628(), "divorce"));
            }
            ((PlayerMarriageHolder) player).got$getMarriageProfile().clear();
            npc.method_31472();
            // The mechanism is unpowered so the gate does not stay active after the test.
            EntityJobs.world().setReceivingPower(mechanism, false);
            player.method_31548().method_5448();
        }
    }

    @Test
    void aChargingLevyRunsDownAnEnemyNearItsPath() {
        class_3222 player = EntityJobs.playerAt(34500, 64, 0);
        // Resetting first makes the single hired levy the only troop deployed below.
        GotTroops.resetTroopsForPlayer(player);
        EntityJobs.floor(34500, 63, 6, 10);
        player.method_31548().method_7394(new class_1799(class_1802.field_8620, 4));
        try {
            HireableUnitEntity unit = EntityJobs.spawn(GotEntities.HIREABLE_UNIT, 34502, 64, 0);
            unit.setTroopId(LEVY.toString());
            EntityJobs.send(new RequestHireTroopPayload(unit.method_5628()));
            EntityJobs.send(new RequestSummonTroopsPayload());
            PartyTroopEntity levy = deployedTroops(player).get(0);
            // Charging at a banner ahead, the levy first takes its place in the line.
            EntityJobs.send(new RequestCommanderActionPayload("charge", true, new class_2338(34500, 64, 12), "line"));
            // Waits up to 400 ticks until the levy's method_5707 distance to the centre of its
            // command target is below 1.0.
            assertTrue(EntityJobs.tickUntil(400, () -> levy.method_5707(class_243.method_24955(levy.getCommandTarget())) < 1.0D));
            // A deer halfway along the charge, some six blocks back, is run down.
            class_243 halfway = class_243.method_24955(levy.getCommandOrigin()).method_1019(class_243.method_24955(levy.getCommandTarget())).method_1021(0.5D);
            DeerEntity deer = EntityJobs.spawn(GotEntities.DEER, halfway.field_1352, 64, halfway.field_1350);
            try {
                // The inner finally block discards the deer whether or not the levy hits it within
                // 200 ticks.
                assertTrue(EntityJobs.tickUntil(200, () -> deer.method_6032() < deer.method_6063()));
            } finally {
                deer.method_31472();
            }
        } finally {
            GotTroops.resetTroopsForPlayer(player);
            player.method_31548().method_5448();
        }
    }

    /**
     * Collects every party troop in the world whose owner uuid is the player's and that
     * method_31481 does not report. Entities are scanned fresh on each call.
     */
    private static List<PartyTroopEntity> deployedTroops(class_3222 player) {
        List<PartyTroopEntity> troops = new ArrayList<>();
        for (class_1297 entity : EntityJobs.world().iterateEntities()) {
            if (entity instanceof PartyTroopEntity troop && !troop.method_31481() && player.method_5667().equals(troop.getOwnerUuid())) {
                troops.add(troop);
            }
        }
        return troops;
    }
}
