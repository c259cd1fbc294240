package trep.got.world.village;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agob.host.Host;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.registry.GotGameRules;
import trep.got.registry.GotVillages;
import trep.got.village.VillageInstance;
import trep.got.world.dimension.GotDimensionKeys;

class VillageDailyMaintenanceTest {
    private static int taxed(CastleWorldState castles) {
        CastleInstance castle = castles.get("winterfell");
        // Counts both places a tax can land: the ghost storage, and the built castle's storage
        // when there is one.
        return castles.getGhostStorage("winterfell").stream().mapToInt(class_1799::method_7947).sum()
                + (castle == null ? 0 : castle.getStorageItems().stream().mapToInt(class_1799::method_7947).sum());
    }

    @Test
    void plannedVillagesAreKeptAndGrowTheirStockOnANewDay() {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        host.tick();
        // The castles with generate_village get a planned village record, named from the castle.
        VillageInstance village = GotVillages.getWorldState(world).get("winterfell_village");
        assertEquals("Winter Town", village.getName());
        assertEquals("winterfell", village.getBoundCastleId());

        CastleWorldState castles = CastleWorldState.get(world);
        // Days run by other tests may have filled the built castle's storage with earlier taxes, and
        // with no tax taken the village's stock up to its capacity, where it no longer grows. The
        // new day needs room in both; they are put back afterwards.
        CastleInstance castle = castles.get("winterfell");
        // Copied before clearing, so that the finally can put the items back.
        List<class_1799> stored = castle == null ? List.of() : List.copyOf(castle.getStorageItems());
        if (castle != null) castle.getStorageItems().clear();
        int stock = village.getStockAmount();
        try {
            // Days skipped by earlier tests are grown first; then one new day is watched.
            for (int i = 0; i < 400 && village.getLastStockGrowthDay() < GotGameRules.trackedDay(world); i++) host.tick();
            // 20 leaves room for one day's growth of 10.
            village.setStockAmount(20);
            int taxedBefore = taxed(castles);
            world.method_29199(world.method_8532() + 24000L);
            // A tick after the skip, so that the tracked day read next already counts the new day.
            host.tick();
            long day = GotGameRules.trackedDay(world);
            for (int i = 0; i < 400 && village.getLastStockGrowthDay() < day; i++) host.tick();
            assertEquals(day, village.getLastStockGrowthDay());
            // Winter Town's spruce grows 10 a day, to 30; Winterfell, a capital, taxes a quarter
            // of that once, rounded up: 8, leaving 22.
            assertEquals(8, taxed(castles) - taxedBefore);
            assertEquals(22, village.getStockAmount());
        } finally {
            // If the castle is not built, stored is empty, and the loop never touches the null
            // castle.
            for (int i = 0; i < stored.size(); i++) castle.getStorageItems().set(i, stored.get(i));
            village.setStockAmount(stock);
        }
    }
}
