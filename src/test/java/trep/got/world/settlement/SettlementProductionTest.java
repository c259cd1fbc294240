package trep.got.world.settlement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import agob.host.Host;
import java.util.Set;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;
import trep.got.castle.CastleInstance;
import trep.got.castle.SettlerProfile;
import trep.got.entity.TentEntity;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;
import trep.got.world.dimension.GotDimensionKeys;

class SettlementProductionTest {
    @Test
    void acceptedSettlersProduceTheirProfessionsGoodsEachDay() {
        Host host = Host.get();
        class_3218 world = host.server().method_3847(GotDimensionKeys.ICEANDFIRE);
        class_3222 player = host.player();
        class_243 home = player.method_19538();
        class_3218 homeWorld = player.method_51469();
        class_2338 ground = new class_2338(-7000, 70, -7000);
        player.method_48105(world, ground.method_10263() + 0.5D, ground.method_10264() + 1, ground.method_10260() + 0.5D, Set.of(), 0.0F, 0.0F);
        player.setStackInHand(class_1268.field_5808, new class_1799(GotItems.TENT));
        GotItems.TENT.method_7884(new class_1838(player, class_1268.field_5808,
                new class_3965(class_243.method_24953(ground), class_2350.field_11036, ground, false)));
        player.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        player.method_48105(homeWorld, home.field_1352, home.field_1351, home.field_1350, Set.of(), 0.0F, 0.0F);
        CastleInstance settlement = GotCastles.getWorldState(world).findClaimAt(ground);
        assertNotNull(settlement, "the tent founds a settlement");
        try {
            settlement.addSettler(new SettlerProfile(settlement.getId() + ":settler:world_test", "Hobb", "", "farmer", "wooden", true, 0L));
            host.tick();
            world.method_29199(world.method_8532() + 24000L);
            for (int i = 0; i < 400 && stored(settlement) == 0; i++) host.tick();
            // One day of one wooden-tier farmer: one crop in the fresh settlement's empty storage.
            assertEquals(1, stored(settlement));
        } finally {
            for (class_1297 entity : world.iterateEntities()) {
                if (entity instanceof TentEntity tent && tent.method_5805() && settlement.getBannerPos().equals(tent.getOriginPos())) {
                    tent.method_5643(player.method_48923().method_48802(player), 1.0F);
                }
            }
        }
        assertFalse(GotCastles.getWorldState(world).contains(settlement.getId()));
    }

    private static int stored(CastleInstance settlement) {
        return settlement.getStorageItems().stream().mapToInt(class_1799::method_7947).sum();
    }
}
