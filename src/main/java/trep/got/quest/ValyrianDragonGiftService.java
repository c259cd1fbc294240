package trep.got.quest;

import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.DragonEntity;
import trep.got.entity.dragon.DragonHatchlingFactory;

public final class ValyrianDragonGiftService {
    private ValyrianDragonGiftService() {
    }

    public static void initialize() {
        // Checked whenever a lord entity loads, so a dead dragon is replaced the next time its
        // lord's chunk loads.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof AbstractKingdomLordNpcEntity lord) {
                checkAndSpawnDragonForLord(world, lord);
            }
        });
    }

    private static void checkAndSpawnDragonForLord(class_3218 world, AbstractKingdomLordNpcEntity lord) {
        // Gift state always lives in the overworld store, whatever dimension the lord is in.
        class_3218 overworld = world.method_8503().method_30002();
        ValyrianDragonGiftWorldState state = ValyrianDragonGiftWorldState.get(overworld);
        // Matches on the persistent NPC id rather than the entity UUID, since a reloaded or
        // respawned lord may have a new UUID.
        Optional<ValyrianDragonGiftWorldState.GiftRecord> recordOpt = state.gifts().stream()
                .filter(r -> r.lordNpcId().equals(lord.getPersistentNpcId()))
                .findFirst();

        if (recordOpt.isEmpty()) {
            return; // Not a recipient
        }

        ValyrianDragonGiftWorldState.GiftRecord record = recordOpt.get();
        DragonEntity dragon = findDragonByUuid(overworld.method_8503(), record);

        if (dragon != null && dragon.method_5805()) {
            // Dragon is alive, update binding
            dragon.setBoundNpcUuid(lord.method_5667());
        } else if (dragon != null || record.dragonUuid() == null) {
            // No dragon yet, or it is dead (its death clears the record's dragon): spawn a new
            // hatchling bound to this lord. A recorded dragon not found is only unloaded.
            dragon = spawnDragon(world, lord);
            if (dragon != null) {
                // Saves the new dragon and the lord's current entity UUID so later loads find this
                // dragon instead of spawning another.
                state.updateDragon(record.lordKey(), dragon.method_5667(), lord.method_5667());
            }
        }
    }

    private static DragonEntity spawnDragon(class_3218 world, AbstractKingdomLordNpcEntity lord) {
        class_2338 pos = lord.method_24515();
        DragonEntity dragon = DragonHatchlingFactory.create(world, pos, null);
        if (dragon == null) {
            return null;
        }
        // Placed 1.5 blocks off the lord on X and Z, facing the lord's yaw with level pitch.
        dragon.method_5808(lord.method_23317() + 1.5, lord.method_23318(), lord.method_23321() + 1.5, lord.method_36454(), 0.0f);
        dragon.setBoundNpcUuid(lord.method_5667());
        world.method_8649(dragon);
        return dragon;
    }

    private static DragonEntity findDragonByUuid(MinecraftServer server, ValyrianDragonGiftWorldState.GiftRecord record) {
        if (record.dragonUuid() == null) {
            return null;
        }
        // Searches every loaded world; a dragon in an unloaded chunk is not found.
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(record.dragonUuid());
            if (entity instanceof DragonEntity dragon) {
                return dragon;
            }
        }
        return null;
    }
}
