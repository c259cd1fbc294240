/*
 * Moves the player between two points in the map dimension and checks that player ticks log
 * exactly one more "Entered biome agob:the_reach" occurrence. The occurrences are read back by
 * writing the overworld's event state to NBT and summarising each stored entry. The player's
 * starting world and position are restored whatever the outcome.
 */
package trep.got.world.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agob.host.Host;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.minecraft.class_2487;
import net.minecraft.class_243;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import trep.got.world.dimension.GotDimensionKeys;

class WorldEventTriggerTest {
    private static List<String> occurrences() {
        // method_75 writes the state into a fresh compound; 10 is the NBT type id of compound
        // tags, so each list entry is read as a compound.
        class_2499 list = WorldEventState.get(Host.get().server().method_30002())
                .method_75(new class_2487(), null).method_10554("recent_occurrences", 10);
        List<String> summaries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) summaries.add(WorldEventOccurrence.fromNbt(list.method_10602(i)).summary());
        return summaries;
    }

    @Test
    void playerTicksRecordEnteringAnotherBiome() {
        Host host = Host.get();
        class_3222 player = host.player();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3218 homeWorld = player.method_51469();
        class_243 home = player.method_19538();
        try {
            player.method_48105(world, 40.5D, 80.0D, 40.5D, Set.of(), 0.0F, 0.0F);
            for (int i = 0; i < 12; i++) host.tick();
            String entered = "Entered biome agob:the_reach";
            // Counting before and after keeps the check valid when earlier runs already logged the
            // same entry.
            int before = Collections.frequency(occurrences(), entered);
            player.method_48105(world, -359.5D, 80.0D, 40.5D, Set.of(), 0.0F, 0.0F);
            for (int i = 0; i < 12; i++) host.tick();
            assertEquals(before + 1, Collections.frequency(occurrences(), entered), occurrences().toString());
        } finally {
            // The return home sits in finally so a failed assertion does not strand the player in
            // the map dimension.
            player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        }
    }
}
