/*
 * Eases each ship's sail bend toward a target derived from its speed, then stores the new bend and
 * debug values on the ship. The drive speed is the greatest of velocitySpeed and both cruise
 * speeds. While the ship is driving forward, it is at least MIN_PUSH_BEND_SPEED.
 */
package trep.got.physics;

import net.minecraft.class_3532;

import trep.got.entity.ShipEntity;

public final class ShipSailClothMechanic implements PhysicsMechanic<ShipEntity> {
    private static final float MIN_PUSH_BEND_SPEED = 0.12F;
    private static final float SPEED_EPSILON = 1.0E-3F;
    private static final float BEND_EPSILON = 5.0E-4F;
    private static final float MAX_BEND = 0.9F;
    private static final float ACCELERATION_RESPONSE = 0.045F;
    private static final float DECAY_RESPONSE = 0.025F;
    private static final float BEND_PER_SPEED = 2.4F;

    @Override
    public void tick(ShipEntity ship) {
        float velocitySpeed = (float) ship.method_18798().method_37267();
        float sailDriveSpeed = Math.max(velocitySpeed, Math.max(ship.getCruiseSpeed(), ship.getPersistedCruiseSpeed()));
        if (ship.isDrivingForward()) {
            sailDriveSpeed = Math.max(sailDriveSpeed, MIN_PUSH_BEND_SPEED);
        }
        if (sailDriveSpeed < SPEED_EPSILON) {
            sailDriveSpeed = 0.0F;
        }

        // Bend grows by 2.4 per unit of speed, bounded by 0 and MAX_BEND. A forward push at 0.12
        // gives 0.288, while 0.5 gives 1.2 and is held to 0.9.
        float targetBend = class_3532.method_15363(sailDriveSpeed * BEND_PER_SPEED, 0.0F, MAX_BEND);
        float currentBend = ship.getSailBend();
        if (targetBend < BEND_EPSILON) {
            targetBend = 0.0F;
        }
        if (Math.abs(currentBend) < BEND_EPSILON) {
            currentBend = 0.0F;
        }
        // The sail fills faster than it slackens.
        float response = targetBend > currentBend ? ACCELERATION_RESPONSE : DECAY_RESPONSE;
        float nextBend = class_3532.method_16439(response, currentBend, targetBend);
        // Snapping near-zero results keeps a settled sail at exactly 0 instead of leaving a tiny
        // leftover bend.
        if (Math.abs(nextBend) < BEND_EPSILON) {
            nextBend = 0.0F;
        }
        ship.setSailBend(nextBend);

        ship.setSailPhysicsDebug(targetBend, sailDriveSpeed, response);
    }
}
