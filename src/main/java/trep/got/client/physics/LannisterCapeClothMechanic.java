/*
 * Eases a cape's bend toward a value that grows with the entity's speed along its facing
 * direction, and stores the result in that entity's CapeClothState.
 */
package trep.got.client.physics;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class LannisterCapeClothMechanic implements ClientPhysicsMechanic<class_1309> {
    private static final float MAX_BEND = 0.70f;
    private static final float BEND_PER_SPEED = 10.0f;
    private static final float ACCELERATION_RESPONSE = 0.08f;
    private static final float DECAY_RESPONSE = 0.24f;

    @Override
    public void tick(class_1309 entity) {
        CapeClothState state = ClientPhysicsRegistry.getCapeState(entity);
        class_243 velocity = entity.method_19538().method_1023(entity.field_6014, entity.field_6036, entity.field_5969);
        class_243 facing = class_243.method_1030(0.0f, entity.method_43078()).method_1029();
        class_243 horizontalVelocity = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
        // This is the projection onto the unit facing vector. Backward motion gives a negative
        // value, which is clamped to zero below, so moving backward never raises the bend.
        float forwardSpeed = (float) horizontalVelocity.method_1026(facing);
        // A forward speed of 0.05 gives a target of 0.5, while any speed of 0.07 or more hits the
        // 0.70 cap.
        float targetBend = class_3532.method_15363(Math.max(0.0f, forwardSpeed) * BEND_PER_SPEED, 0.0f, MAX_BEND);
        // A rising bend uses the slower 0.08 factor and a falling bend uses 0.24, so the cape
        // lifts gradually and settles faster.
        float response = targetBend > state.bend() ? ACCELERATION_RESPONSE : DECAY_RESPONSE;
        state.setBend(class_3532.method_16439(response, state.bend(), targetBend));
        state.setTargetBend(targetBend);
        state.setMovementSpeed(Math.max(0.0f, forwardSpeed));
        state.setLastAge(entity.field_6012);
    }
}
