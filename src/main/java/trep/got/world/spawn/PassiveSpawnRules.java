/*
 * Placement predicates for mounts, deer and direwolves that differ only in the block tag they pass
 * to canSpawnOn; the entity type and random arguments are ignored.
 */
package trep.got.world.spawn;

import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** Runtime placement predicates for mounts, deer and direwolves. */
public final class PassiveSpawnRules {
    /**
     * Tag ids such as agob:mounts_spawnable_on name the same tag files that
     * PassiveSpawnDefinitions reads when it validates spawn rows.
     */
    public static final class_6862<class_2248> MOUNTS_SPAWNABLE_ON = blockTag("mounts_spawnable_on");
    public static final class_6862<class_2248> DEER_SPAWNABLE_ON = blockTag("deer_spawnable_on");
    public static final class_6862<class_2248> DIREWOLVES_SPAWNABLE_ON = blockTag("direwolves_spawnable_on");

    private PassiveSpawnRules() {}

    public static <T extends class_1429> boolean canMountSpawn(
            class_1299<T> entityType, class_5425 world, class_3730 spawnReason,
            class_2338 pos, class_5819 random) {
        return canSpawnOn(world, spawnReason, pos, MOUNTS_SPAWNABLE_ON);
    }

    public static <T extends class_1429> boolean canDeerSpawn(
            class_1299<T> entityType, class_5425 world, class_3730 spawnReason,
            class_2338 pos, class_5819 random) {
        return canSpawnOn(world, spawnReason, pos, DEER_SPAWNABLE_ON);
    }

    public static <T extends class_1429> boolean canDirewolfSpawn(
            class_1299<T> entityType, class_5425 world, class_3730 spawnReason,
            class_2338 pos, class_5819 random) {
        return canSpawnOn(world, spawnReason, pos, DIREWOLVES_SPAWNABLE_ON);
    }

    private static boolean canSpawnOn(
            class_5425 world, class_3730 spawnReason, class_2338 pos, class_6862<class_2248> surfaces) {
        // The threshold test is skipped when class_3730.method_54987 accepts the spawn reason;
        // otherwise the value from world.method_22335(pos, 0) must exceed 8, so exactly 8 fails.
        boolean validLight = class_3730.method_54987(spawnReason)
                || world.method_22335(pos, 0) > 8;
        // The block state at pos.method_10074() must carry the given tag, and this tag test runs
        // only when the first condition holds.
        return validLight && world.method_8320(pos.method_10074()).method_26164(surfaces);
    }

    private static class_6862<class_2248> blockTag(String path) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("agob", path));
    }
}
