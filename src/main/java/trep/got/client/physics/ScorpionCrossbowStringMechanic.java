/*
 * Passes the entity's age and its reloading and loaded flags to its ScorpionCrossbowStringState,
 * which does all of the draw-progress work.
 */
package trep.got.client.physics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import trep.got.entity.ScorpionCrossbowEntity;

@Environment(EnvType.CLIENT)
public final class ScorpionCrossbowStringMechanic implements ClientPhysicsMechanic<ScorpionCrossbowEntity> {
    @Override
    public void tick(ScorpionCrossbowEntity entity) {
        ScorpionCrossbowStringState state = ClientPhysicsRegistry.getScorpionCrossbowStringState(entity);
        state.update(entity.field_6012, entity.isReloading(), entity.isLoaded());
    }
}
