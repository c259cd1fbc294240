/*
 * Mutable per-entity cape values that LannisterCapeClothMechanic writes each tick and
 * ClientPhysicsRegistry hands out. bend eases toward targetBend, movementSpeed holds the forward
 * speed clamped at zero, and lastAge holds field_6012 from the last update.
 */
package trep.got.client.physics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CapeClothState {
    private float bend;
    private float targetBend;
    private float movementSpeed;
    private int lastAge;

    public float bend() {
        return bend;
    }

    public void setBend(float bend) {
        this.bend = bend;
    }

    public float targetBend() {
        return targetBend;
    }

    public void setTargetBend(float targetBend) {
        this.targetBend = targetBend;
    }

    public float movementSpeed() {
        return movementSpeed;
    }

    public void setMovementSpeed(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    public int lastAge() {
        return lastAge;
    }

    public void setLastAge(int lastAge) {
        this.lastAge = lastAge;
    }
}
