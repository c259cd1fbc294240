/*
 * Holds the bend value for one tent, stored by ClientPhysicsRegistry and eased by
 * TentWallClothMechanic.
 */
package trep.got.client.physics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class TentClothState {
    private float bend;

    public float bend() {
        return bend;
    }

    public void setBend(float bend) {
        this.bend = bend;
    }
}
