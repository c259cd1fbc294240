/*
 * Draws a catapult munition on the client as a small, tumbling copy of the block it carries.
 * Rendering pushes the pose stack and turns it by the yaw and pitch blended between the previous
 * and current tick. It then adds a roll that grows with the entity's age, scales and centres a
 * unit block, and draws the block's default state. It pops the stack before the base renderer
 * runs.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1059;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import trep.got.entity.CatapultMunitionEntity;

@Environment(EnvType.CLIENT)
public final class CatapultMunitionEntityRenderer extends class_897<CatapultMunitionEntity> {
	private final class_776 blockRenderManager;

	public CatapultMunitionEntityRenderer(class_5617.class_5618 context) {
		super(context);
		this.blockRenderManager = context.method_43337();
		this.field_4673 = 0.5F;
	}

	@Override
	public void method_3936(CatapultMunitionEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		class_2680 state = entity.getMunitionBlock().method_9564();
		matrices.method_22903();
		matrices.method_22907(class_7833.field_40716.rotationDegrees(class_3532.method_17821(tickDelta, entity.field_5982, entity.method_36454())));
		matrices.method_22907(class_7833.field_40714.rotationDegrees(-class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455())));
		// Tumbling spin while in flight
		matrices.method_22907(class_7833.field_40718.rotationDegrees((entity.field_6012 + tickDelta) * 18.0F));
		// At 18 degrees per tick, the block makes a full turn every 20 ticks. Scaling by 0.375
		// shrinks it to three-eighths of a block per side.
		matrices.method_22905(0.375F, 0.375F, 0.375F);
		// Shifting by half a unit after scaling puts the block's centre on the entity origin, so
		// all three rotations pivot about its middle rather than a corner.
		matrices.method_22904(-0.5D, -0.5D, -0.5D);
		this.blockRenderManager.method_3353(state, matrices, vertexConsumers, light, class_4608.field_21444);
		matrices.method_22909();
		super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
	}

	@Override
	public class_2960 method_3931(CatapultMunitionEntity entity) {
		return class_1059.field_5275;
	}
}
