package trep.got.world.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import trep.got.blacksmith.BlacksmithScreenHandler;
import trep.got.block.Play;
import trep.got.entity.RobberNpcEntity;
import trep.got.kingdom.KingdomsPlay;
import trep.got.mainquest.PlayerMainQuestHolder;
import trep.got.mainquest.PlayerMainQuestProfile;
import trep.got.quest.PlayerQuestHolder;
import trep.got.quest.PlayerQuestProfile;
import trep.got.quest.QuestInstance;
import trep.got.quest.QuestWorldState;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;
import trep.got.registry.GotMainQuests;
import trep.got.world.dimension.GotDimensionKeys;

class RobberAmbushTest {
    private final Host host = Host.get();
    private final class_3222 player = KingdomsPlay.chosenPlayer();
    private final class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
    private final PlayerQuestProfile quests = ((PlayerQuestHolder) player).got$getQuestProfile();
    /**
     * An NBT round-trip copy; JUnit builds a new instance for each test, so every test restores
     * its own snapshot.
     */
    private final PlayerQuestProfile saved = PlayerQuestProfile.fromNbt(quests.toNbt());
    private final class_243 home = player.method_19538();
    private final class_3218 homeWorld = player.method_51469();
    private final float health = player.method_6032();

    /** The trigger's roll for a window: 0..99, an ambush below 5 (the same for every run). */
    private static long roll(UUID player, String questId, long window) {
        // floorMod keeps the result in 0..99 even when the hash sum is negative; if it drifts from
        // the trigger's formula, no id below picks a sure ambush.
        return Math.floorMod((((long) player.hashCode()) * 31L + questId.hashCode()) * 31L + window, 100L);
    }

    /** The robbers standing around the player. */
    private static List<RobberNpcEntity> robbers(class_3218 world, class_3222 player) {
        List<RobberNpcEntity> robbers = new ArrayList<>();
        for (class_1297 entity : world.iterateEntities()) {
            if (entity instanceof RobberNpcEntity robber && robber.method_5805() && robber.method_5858(player) <= 144.0D) robbers.add(robber);
        }
        return robbers;
    }

    /** The player carries a lord's letter on foot outside claims until robbers come; gives back the quest's id. */
    private String ambush() {
        class_3218 overworld = host.server().method_30002();
        // The player arrives above the spot, then stands on the ground there.
        player.method_48105(world, -39.5D, 120.0D, -39.5D, Set.of(), 0.0F, 0.0F);
        host.tick();
        player.method_5814(-39.5D, world.method_8624(class_2902.class_2903.field_13197, -40, -40), -39.5D);

        // The letter must have been carried a minute (1200 ticks) before robbers come.
        while (overworld.method_8510() < 1300L) host.tick();
        // The next 200-tick window: at tick 1300 this is 7, which starts at tick 1400.
        long window = overworld.method_8510() / 200L + 1L;
        String questId = "world_test_letter_0";
        // Ids are tried until one rolls below 5 for that window, so the ambush comes on its first
        // roll there.
        for (int n = 1; roll(player.method_5667(), questId, window) >= 5; n++) questId = "world_test_letter_" + n;
        // The trigger counts the carrying time in server ticks; the deadline is judged on the quest
        // clock (the tracked day time), which time skips in the shared world have moved ahead.
        long due = QuestWorldState.get(world).getTrackedDayTime() + 100000L;
        quests.addQuest(new QuestInstance(questId, "lord_letter_delivery", UUID.randomUUID(), "Lord Test", "offer", "", 1,
                overworld.method_8510() - 1250L, due, 0, 0, 0, "", 0, "", 0, "", "", "", "Lord Target", "", null));
        // 230 ticks reach past the window's start, which is at most 200 ticks away.
        for (int i = 0; i < 230 && !quests.hasRobberAmbushTriggered(questId); i++) host.tick();
        return questId;
    }

    /** A robber of the ambush that is not its leader (it waits on the leader's word, no one's foe yet). */
    private RobberNpcEntity member() {
        // Fails the test if no robber other than the leader is within reach.
        return robbers(world, player).stream().filter(robber -> !robber.isAmbushLeader()).findFirst().orElseThrow();
    }

    /** The player steps up to the robber, 1.5 blocks before it, and turns to it until it is under the crosshair. */
    private void aimAt(RobberNpcEntity robber) {
        // After 20 tries the loop gives up, and the blow then lands on whatever the crosshair
        // holds.
        for (int i = 0; i < 20 && !(host.client().field_1765 instanceof class_3966 hit && hit.method_17782().method_5628() == robber.method_5628()); i++) {
            // Yaw -90 faces +x, towards the robber 1.5 blocks ahead.
            player.method_5808(robber.method_23317() - 1.5D, robber.method_23318(), robber.method_23321(), -90.0F, 0.0F);
            host.tick();
        }
    }

    /** The player forges an iron knife at a blacksmith's table and furnace and takes it in hand. */
    private void forgeIronKnife() {
        // The table and furnace are placed far from the other tests' sites, two blocks apart; the
        // player stands at z -1.5 beside each.
        class_2338 furnace = new class_2338(33440, 100, 0);
        class_2338 table = new class_2338(33442, 100, 0);
        Play.place(furnace, GotBlocks.BLACKSMITH_FURNACE);
        Play.place(table, GotBlocks.BLACKSMITH_TABLE);
        Play.hold(GotItems.BLACKSMITH_HAMMER, 1);
        player.method_31548().method_7394(new class_1799(class_1802.field_8620));
        player.method_5814(33442.5D, 100.0D, -1.5D);
        host.useOnBlock(table, class_1268.field_5808);
        BlacksmithScreenHandler handler = (BlacksmithScreenHandler) player.field_7512;
        // The craft button is looked up by recipe id and pressed from the client inside host.run.
        host.run(() -> host.client().field_1761.method_2900(handler.field_7763, handler.getCraftButtonId(class_2960.method_60655("agob", "blacksmith_iron_knife"))));
        for (int hit = 0; hit < 3; hit++) {
            player.method_5814(33440.5D, 100.0D, -1.5D);
            host.useOnBlock(furnace, class_1268.field_5808);
            for (int i = 0; i < 21; i++) host.tick();
        }
        // Both the server handler and the client screen are closed, so later uses do not go into
        // the blacksmith screen.
        player.method_7346();
        host.client().method_1507(null);
        // The knife goes into the hand, the hammer to the knife's slot.
        List<class_1799> main = player.method_31548().main;
        class_1799 knife = main.stream().filter(stack -> stack.method_31574(GotItems.IRON_KNIFE)).findFirst().orElseThrow();
        main.set(main.indexOf(knife), player.method_6047());
        player.setStackInHand(class_1268.field_5808, knife);
    }

    @AfterEach
    void sendTheRobbersAwayAndGoHome() {
        // Removes every living robber within reach so the next test's count starts from none.
        robbers(world, player).forEach(RobberNpcEntity::method_31472);
        quests.copyFrom(saved);
        // Takes back the knife, hammer and armour given during a test.
        player.method_31548().method_5448();
        player.method_6033(health);
        player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        for (int i = 0; i < 21; i++) host.tick();
    }

    @Test
    void aLordsLetterCarriedOnFootOutsideClaimsDrawsARobberAmbush() {
        String questId = ambush();
        assertTrue(quests.hasRobberAmbushTriggered(questId));
        List<RobberNpcEntity> robbers = robbers(world, player);
        assertEquals(3, robbers.size());
        assertEquals(1, robbers.stream().filter(RobberNpcEntity::isAmbushLeader).count());
    }

    /** Blow after blow at a full attack cooldown, a forged iron knife kills an ambush robber under the crosshair; the protector quest counts it. */
    @Test
    void theBlowsOfAForgedKnifeKillARobberForTheProtectorQuest() {
        PlayerMainQuestProfile mainQuests = ((PlayerMainQuestHolder) player).got$getMainQuestProfile();
        PlayerMainQuestProfile before = PlayerMainQuestProfile.fromNbt(mainQuests.toNbt());
        try {
            forgeIronKnife();
            // The player puts on iron armour, each piece taken in the off hand and put on by a right
            // click: the robber strikes back.
            for (class_1792 piece : List.of(class_1802.field_8743, class_1802.field_8523, class_1802.field_8396, class_1802.field_8660)) {
                player.setStackInHand(class_1268.field_5810, new class_1799(piece));
                Play.useItem(class_1268.field_5810);
            }
            // A fresh profile, so the protector counter starts at 0; the finally restores the old
            // one.
            mainQuests.copyFrom(new PlayerMainQuestProfile());
            host.run(() -> GotMainQuests.giveQuest(player, GotMainQuests.PROTECTOR_QUEST_ID));
            ambush();
            RobberNpcEntity robber = member();
            // At most 40 blows; the loop stops as soon as the robber is dead.
            for (int blow = 0; blow < 40 && robber.method_5805(); blow++) {
                aimAt(robber);
                while (host.client().field_1724.method_7261(0.0F) < 1.0F) host.tick();
                host.run(() -> host.client().method_1536());
            }
            assertFalse(robber.method_5805());
            assertTrue(player.method_5805());
            // Exactly one kill is counted for the one robber.
            assertEquals(1, mainQuests.getActive(GotMainQuests.PROTECTOR_QUEST_ID).getCounter("killed_robbers"));
        } finally {
            mainQuests.copyFrom(before);
        }
    }

    /** An ambush robber waiting on its leader's word, struck by the player, takes the player as its target and strikes back with its own attack. */
    @Test
    void aStruckRobberStrikesBack() {
        ambush();
        RobberNpcEntity robber = member();
        aimAt(robber);
        // Read just before the blow: the strike back must take exactly the robber's own attribute
        // value from it, to within 0.001.
        float before = player.method_6032();
        host.run(() -> host.client().method_1536());
        assertSame(player, robber.method_5968());
        assertEquals(before - (float) robber.method_45325(class_5134.field_23721), player.method_6032(), 0.001F);
    }
}
