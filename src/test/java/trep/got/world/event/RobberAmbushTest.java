package trep.got.world.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agob.host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.entity.RobberNpcEntity;
import trep.got.quest.PlayerQuestHolder;
import trep.got.quest.PlayerQuestProfile;
import trep.got.quest.QuestInstance;
import trep.got.quest.QuestWorldState;
import trep.got.world.dimension.GotDimensionKeys;

class RobberAmbushTest {
    /** The trigger's roll for a window: 0..99, an ambush below 5 (the same for every run). */
    private static long roll(UUID player, String questId, long window) {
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

    @Test
    void aLordsLetterCarriedOnFootOutsideClaimsDrawsARobberAmbush() {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3218 overworld = host.server().method_30002();
        class_3222 player = host.player();
        PlayerQuestProfile quests = ((PlayerQuestHolder) player).got$getQuestProfile();
        PlayerQuestProfile saved = PlayerQuestProfile.fromNbt(quests.toNbt());
        class_243 home = player.method_19538();
        class_3218 homeWorld = player.method_51469();
        // The player arrives above the spot, then stands on the ground there.
        player.method_48105(world, -39.5D, 120.0D, -39.5D, Set.of(), 0.0F, 0.0F);
        host.tick();
        player.method_5814(-39.5D, world.method_8624(class_2902.class_2903.field_13197, -40, -40), -39.5D);

        // The letter must have been carried a minute (1200 ticks) before robbers come.
        while (overworld.method_8510() < 1300L) host.tick();
        long window = overworld.method_8510() / 200L + 1L;
        String questId = "world_test_letter_0";
        for (int n = 1; roll(player.method_5667(), questId, window) >= 5; n++) questId = "world_test_letter_" + n;
        // The trigger counts the carrying time in server ticks; the deadline is judged on the quest
        // clock (the tracked day time), which time skips in the shared world have moved ahead.
        long due = QuestWorldState.get(world).getTrackedDayTime() + 100000L;
        quests.addQuest(new QuestInstance(questId, "lord_letter_delivery", UUID.randomUUID(), "Lord Test", "offer", "", 1,
                overworld.method_8510() - 1250L, due, 0, 0, 0, "", 0, "", 0, "", "", "", "Lord Target", "", null));
        try {
            for (int i = 0; i < 230 && !quests.hasRobberAmbushTriggered(questId); i++) host.tick();
            assertTrue(quests.hasRobberAmbushTriggered(questId));
            List<RobberNpcEntity> robbers = robbers(world, player);
            assertEquals(3, robbers.size());
            assertEquals(1, robbers.stream().filter(RobberNpcEntity::isAmbushLeader).count());
        } finally {
            robbers(world, player).forEach(RobberNpcEntity::method_31472);
            quests.copyFrom(saved);
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
            for (int i = 0; i < 21; i++) host.tick();
        }
    }
}
