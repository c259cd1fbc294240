package trep.got.entity;

import agob.host.Host;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_5820;
import net.minecraft.class_8710;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The shared host as the entity tests use it: the player, spawning, payloads and bounded ticking. */
final class EntityJobs {
    private EntityJobs() {
    }

    static class_3222 player() {
        return Host.get().player();
    }

    static class_3218 world() {
        return player().method_51469();
    }

    /** Puts the player at the given spot, upright, with an empty main hand. */
    static class_3222 playerAt(double x, double y, double z) {
        class_3222 player = player();
        // Clears what earlier tests left on the shared player, so each test starts from the same
        // state.
        player.method_5848();
        player.method_5660(false);
        player.method_5814(x, y, z);
        player.method_5673(class_1304.field_6173, class_1799.field_8037);
        return player;
    }

    /** A stone floor at the given height with air above, radius blocks around the centre. */
    static void floor(int x, int y, int z, int radius) {
        // Covers a square of 2 * radius + 1 per side: radius 2 gives 5 by 5; radius 0 a single
        // column.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Flag 3 updates neighbours and sends the change to clients.
                world().method_8652(new class_2338(x + dx, y, z + dz), class_2246.field_10340.method_9564(), 3);
                // Three blocks of air give headroom for anything standing on the floor.
                for (int dy = 1; dy <= 3; dy++) {
                    world().method_8652(new class_2338(x + dx, y + dy, z + dz), class_2246.field_10124.method_9564(), 3);
                }
            }
        }
    }

    static <T extends class_1297> T spawn(class_1299<T> type, double x, double y, double z) {
        T entity = type.method_5883(world());
        // The position is set before the entity is added, so it enters the world at that spot.
        entity.method_5814(x, y, z);
        world().method_8649(entity);
        return entity;
    }

    /** Removes what a test left flying (projectiles and the like) of the given kind. */
    static void discardAll(Class<? extends class_1297> type) {
        for (class_1297 entity : world().iterateEntities()) {
            if (type.isInstance(entity)) {
                entity.method_31472();
            }
        }
    }

    /**
     * Seeds a random the code rolls its chances from, so a test of a chance is certain. The mod never
     * seeds one, so the stand-in has no setSeed; it backs each random by a java.util.Random.
     */
    static void seed(class_5819 random, long seed) throws ReflectiveOperationException {
        // Reads the private "random" field by reflection; a field missing under that name throws,
        // and a random of another class fails on get.
        Field field = class_5820.class.getDeclaredField("random");
        field.setAccessible(true);
        ((Random) field.get(random)).setSeed(seed);
    }

    static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    static void tick(int ticks) {
        // Zero or a negative count ticks nothing.
        for (int i = 0; i < ticks; i++) {
            Host.get().tick();
        }
    }

    /** Ticks the host until the condition holds or the limit is reached; gives back the condition. */
    static boolean tickUntil(int maxTicks, BooleanSupplier condition) {
        // The condition is tested before each tick, so one already true costs no tick.
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
            Host.get().tick();
        }
        // Tested again after the last tick, so the result reflects the final state even when the
        // limit is hit.
        return condition.getAsBoolean();
    }
}
