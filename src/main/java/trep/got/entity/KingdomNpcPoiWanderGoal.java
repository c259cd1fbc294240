/*
 * Keeps a kingdom humanoid wandering around its point of interest. When the entity is idle and off
 * cooldown, the goal picks a random walkable top block within the POI radius and walks there at a
 * speed that is randomly slower or faster. An entity already outside the radius aims instead at a
 * ring closer to the POI and gets more tries. The static search is shared with
 * startMovingToPoiArea. It samples offsets inside a ring, takes the top height of that column, and
 * accepts a spot only if it has solid ground under it and two air blocks.
 */
package trep.got.entity;

import java.util.EnumSet;

import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

final class KingdomNpcPoiWanderGoal extends class_1352 {
    private final AbstractKingdomHumanoidEntity entity;
    private final double speed;
    private final int pauseTicks;

    private double targetX;
    private double targetY;
    private double targetZ;
    private double travelSpeed;
    /**
     * Counted down by one per start check. It is set to pauseTicks when a walk starts, so that
     * many checks must pass before the next target is chosen.
     */
    private int cooldown;

    KingdomNpcPoiWanderGoal(AbstractKingdomHumanoidEntity entity, double speed, int pauseTicks) {
        this.entity = entity;
        this.speed = speed;
        this.pauseTicks = pauseTicks;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    public boolean method_6264() {
        if (this.entity.method_5968() != null || this.entity.method_6150() || this.isHeldInDialogue()) {
            return false;
        }
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }

        class_2338 poiPos = this.entity.getPointOfInterest();
        if (poiPos == null || !(this.entity.method_37908() instanceof class_3218 serverWorld)) {
            return false;
        }

        int radius = this.entity.getPointOfInterestRadius();
        // Squared block distance compared with radius squared. With radius 32, an entity more than
        // 32 blocks out gets the ring from max(8, 8) = 8 to max(10, 24) = 24, with 16 tries.
        if (this.entity.method_24515().method_10262(poiPos) > radius * radius) {
            return this.pickTargetNearPoi(serverWorld, poiPos, Math.max(8, radius / 4), Math.max(10, radius * 3 / 4), 16);
        }
        // Inside the radius, any spot 6 to radius blocks out is allowed, with only 6 tries. A
        // failed search returns false and leaves the cooldown at zero, so the next check tries
        // again.
        return this.pickTargetNearPoi(serverWorld, poiPos, 6, radius, 6);
    }

    public boolean method_6266() {
        return !this.isHeldInDialogue() && this.entity.method_6150();
    }

    public void method_6269() {
        // About 22% of walks run at 0.62 times speed and the rest at 1.18 times.
        this.travelSpeed = this.entity.method_59922().method_43057() < 0.22F ? this.speed * 0.62 : this.speed * 1.18;
        this.entity.method_5942().method_6337(this.targetX, this.targetY, this.targetZ, this.travelSpeed);
        this.cooldown = this.pauseTicks;
    }

    public void method_6270() {
        this.entity.method_5942().method_6340();
    }

    private boolean isHeldInDialogue() {
        return this.entity instanceof AbstractDialogueHumanoidEntity dialogueEntity && dialogueEntity.isInDialogueScene();
    }

    static boolean startMovingToPoiArea(
            AbstractKingdomHumanoidEntity entity,
            class_3218 world,
            class_2338 poiPos,
            int radius,
            double speed
    ) {
        // Tries the inner ring first, then any spot within the radius, and last the POI block
        // itself. The result is whatever the navigation call returns.
        class_2338 target = findWalkablePoiTarget(entity, world, poiPos, Math.max(8, radius / 4), Math.max(10, radius * 3 / 4), 20);
        if (target == null) {
            target = findWalkablePoiTarget(entity, world, poiPos, 0, radius, 20);
        }
        if (target == null) {
            return entity.method_5942().method_6337(poiPos.method_10263() + 0.5, poiPos.method_10264(), poiPos.method_10260() + 0.5, speed);
        }
        return entity.method_5942().method_6337(
                target.method_10263() + 0.5,
                target.method_10264(),
                target.method_10260() + 0.5,
                speed
        );
    }

    private boolean pickTargetNearPoi(class_3218 world, class_2338 poiPos, int minRadius, int maxRadius, int attempts) {
        class_2338 target = findWalkablePoiTarget(this.entity, world, poiPos, minRadius, maxRadius, attempts);
        if (target == null) {
            return false;
        }
        this.targetX = target.method_10263() + 0.5;
        this.targetY = target.method_10264();
        this.targetZ = target.method_10260() + 0.5;
        return true;
    }

    private static class_2338 findWalkablePoiTarget(
            AbstractKingdomHumanoidEntity entity,
            class_3218 world,
            class_2338 poiPos,
            int minRadius,
            int maxRadius,
            int attempts
    ) {
        // Squared bounds avoid square roots. Offsets are drawn from a square, so corners beyond
        // maxRadius and points inside minRadius are rejected, and each rejection uses up an
        // attempt.
        int minDistanceSquared = minRadius * minRadius;
        int maxDistanceSquared = maxRadius * maxRadius;
        for (int attempt = 0; attempt < attempts; attempt++) {
            int offsetX = entity.method_59922().method_39332(-maxRadius, maxRadius);
            int offsetZ = entity.method_59922().method_39332(-maxRadius, maxRadius);
            int distanceSquared = offsetX * offsetX + offsetZ * offsetZ;
            if (distanceSquared > maxDistanceSquared || distanceSquared < minDistanceSquared) {
                continue;
            }
            class_2338 targetPos = poiPos.method_10069(offsetX, 0, offsetZ);
            // Shifting by 4 gives chunk coordinates. Columns whose chunk fails this check are
            // skipped before any block is read.
            if (!world.method_8393(targetPos.method_10263() >> 4, targetPos.method_10260() >> 4)) {
                continue;
            }
            int topY = world.method_8624(class_2902.class_2903.field_13203, targetPos.method_10263(), targetPos.method_10260());
            // Columns whose top is at or below the world's minimum height have no standing spot
            // and are skipped.
            if (topY <= world.method_31607()) {
                continue;
            }
            class_2338 feet = new class_2338(targetPos.method_10263(), topY, targetPos.method_10260());
            if (isWalkable(world, feet)) {
                return feet;
            }
        }
        return null;
    }

    private static boolean isWalkable(class_3218 world, class_2338 feet) {
        // Accepts the spot only if the block under the feet passes the solid check and both the
        // feet block and the one above pass the air check.
        class_2338 ground = feet.method_10074();
        class_2680 groundState = world.method_8320(ground);
        return groundState.method_26212(world, ground)
                && world.method_8320(feet).method_26215()
                && world.method_8320(feet.method_10084()).method_26215();
    }
}
