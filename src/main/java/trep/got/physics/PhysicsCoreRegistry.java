/*
 * Static entry point that keeps one shared sail-cloth mechanic and runs it for each ship passed to
 * tickShip.
 */
package trep.got.physics;

import trep.got.entity.ShipEntity;

public final class PhysicsCoreRegistry {
    private static final ShipSailClothMechanic SHIP_SAIL_CLOTH = new ShipSailClothMechanic();

    private PhysicsCoreRegistry() {
    }

    public static void initialize() {
    }

    public static void tickShip(ShipEntity ship) {
        SHIP_SAIL_CLOTH.tick(ship);
    }
}
