/*
 * Each tick, moves a tent's bend 8% of the remaining distance toward 0.95. Starting at 0 it goes
 * to 0.076, then about 0.146, approaching 0.95 without passing it.
 */
package trep.got.client.physics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

import trep.got.entity.TentEntity;

@Environment(EnvType.CLIENT)
public final class TentWallClothMechanic implements ClientPhysicsMechanic<TentEntity> {
    private static final float TARGET_BEND = 0.95f;
    private static final float RESPONSE = 0.08f;

    @Override
    public void tick(TentEntity entity) {
        TentClothState state = ClientPhysicsRegistry.getTentState(entity);
        state.setBend(class_3532.method_16439(RESPONSE, state.bend(), TARGET_BEND));
    }
}
