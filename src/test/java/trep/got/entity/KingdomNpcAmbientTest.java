package trep.got.entity;

import net.minecraft.class_1934;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.registry.GotEntities;

import static org.junit.jupiter.api.Assertions.assertTrue;

class KingdomNpcAmbientTest {
    @Test
    void kingdomNpcsGreetANearbyPlayerAndTalkAmongThemselvesByDay() throws ReflectiveOperationException {
        class_3222 player = EntityJobs.playerAt(31004, 64, 0);
        // Morning of the next day.
        EntityJobs.world().setTimeOfDayValue((EntityJobs.world().method_8532() / 24000L + 1L) * 24000L + 1000L);
        NorthNpcEntity greeter = EntityJobs.spawn(GotEntities.NORTH_NPC, 31000, 64, 0);
        // The talking pair stands 40 blocks off, 1.5 blocks apart from each other.
        NorthNpcEntity first = EntityJobs.spawn(GotEntities.NORTH_NPC, 31000, 64, 40);
        NorthNpcEntity second = EntityJobs.spawn(GotEntities.NORTH_NPC, 31001.5, 64, 40);
        // A talk is a chance roll now and then; seeded, it comes within the ticks waited below.
        EntityJobs.seed(first.method_59922(), 42L);
        EntityJobs.seed(second.method_59922(), 42L);
        // Spectators (as the player is before choosing a character) are never greeted.
        class_1934 previousMode = player.getGameMode();
        player.method_7336(class_1934.field_9215);
        try {
            // Before any tick the greeter may still greet the player.
            assertTrue(greeter.canGreetPlayer(player, EntityJobs.world().method_8510()));
            // The greeting puts the player on the NPC's greeting cooldown.
            assertTrue(EntityJobs.tickUntil(1500, () -> !greeter.canGreetPlayer(player, EntityJobs.world().method_8510())));
            assertTrue(EntityJobs.tickUntil(6000, () -> first.agob$isNpcTalking() && second.agob$isNpcTalking()));
        } finally {
            greeter.method_31472();
            first.method_31472();
            second.method_31472();
            // Restored even when an assertion fails, as the player is shared by later tests.
            player.method_7336(previousMode);
        }
    }
}
