/*
 * Draws the scorpion crossbow entity each frame from its aim, shoot and reload state. method_3936
 * interpolates body yaw, derives aim relative to it, ticks the client string physics for this
 * entity, poses the model, then draws the model, a hand-built bent string and, when loaded or
 * reloading, a display arrow, all under one pushed matrix. initialize is where the model layer
 * gets registered and where the cached arrow is cleared on disconnect. The cached arrow is static,
 * so every renderer instance shares it, and it is rebuilt when the world changes.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1667;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5601;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_954;

import trep.got.client.physics.ClientPhysicsRegistry;
import trep.got.client.physics.ScorpionCrossbowStringState;
import trep.got.entity.ScorpionCrossbowEntity;

@Environment(EnvType.CLIENT)
public final class ScorpionCrossbowEntityRenderer extends class_897<ScorpionCrossbowEntity> {
	private static final class_5601 MODEL_LAYER = new class_5601(class_2960.method_60655("agob", "scorpion_crossbow"), "main");
	private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/entity/scorpion_crossbow.png");

	/**
	 * One arrow entity reused for every loaded crossbow purely as render input; it belongs to the
	 * world it was created in.
	 */
	private static class_1667 displayArrow;
	private final ScorpionCrossbowEntityModel model;
	private final class_954 arrowRenderer;

	public ScorpionCrossbowEntityRenderer(class_5617.class_5618 context) {
		super(context);
		this.model = new ScorpionCrossbowEntityModel(context.method_32167(MODEL_LAYER));
		this.arrowRenderer = new class_954(context);
		this.field_4673 = 1.2f;
	}

	/**
	 * Registers the layer used by the constructor's method_32167 lookup, and clears the shared
	 * arrow on disconnect so it does not outlive its world.
	 */
	public static void initialize() {
		EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, ScorpionCrossbowEntityModel::getTexturedModelData);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> displayArrow = null);
	}

	@Override
	public void method_3936(ScorpionCrossbowEntity crossbow, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		// Aim becomes an angle relative to the interpolated body yaw. Example: body 90, aim 270
		// gives 270 + 180 - 90 = 360, the same as no turn.
		float modelYaw = class_3532.method_17821(tickDelta, crossbow.field_5982, crossbow.method_36454());
		float relativeAimYaw = crossbow.getAimYaw(tickDelta) + 180.0f - modelYaw;
		float aimPitch = crossbow.getAimPitch(tickDelta);
		float shootRecoilPitch = getShootRecoilDegrees(crossbow.getShootAnimationProgress(tickDelta));
		// Ticks this crossbow's string physics and returns its state; drawProgress interpolates it
		// by tickDelta.
		ScorpionCrossbowStringState stringState = ClientPhysicsRegistry.tickScorpionCrossbowString(crossbow);
		float drawProgress = stringState.drawProgress(tickDelta);
		// Only reloading crossbows spin the winch: half drawn gives -180°.
		float reloadSpinDegrees = crossbow.isReloading() ? -360.0f * drawProgress : 0.0f;

		// Lifts 1.5 blocks, faces the body yaw, then flips Y and Z so the model's
		// downward-positive coordinates render upright.
		matrices.method_22903();
		matrices.method_22904(0.0, 1.5, 0.0);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - modelYaw));
		matrices.method_22905(1.0f, -1.0f, -1.0f);
		this.model.setAim(relativeAimYaw, aimPitch, shootRecoilPitch);
		this.model.setReloadSpin(reloadSpinDegrees);
		// The pose must be set before this draw because method_2828 reads the part angles.
		class_4588 vertexConsumer = vertexConsumers.getBuffer(this.model.method_23500(TEXTURE));
		this.model.method_2828(matrices, vertexConsumer, light, class_4608.field_21444, -1);
		// String and arrow are drawn inside the same pushed matrix so they share the model's
		// placement.
		this.renderDrawnString(drawProgress, matrices, vertexConsumers, light);

		if (crossbow.isLoaded() || crossbow.isReloading()) {
			this.renderLoadedArrow(crossbow, matrices, vertexConsumers, light);
		}

		// Popped before the base call so it sees the entity-origin matrix.
		matrices.method_22909();
		super.method_3936(crossbow, yaw, tickDelta, matrices, vertexConsumers, light);
	}

	/**
	 * smooth eases the draw, and full draw pulls the string centre 9 pixels in z. Example:
	 * progress 0.5 smooths to 0.5, giving 4.5 pixels.
	 */
	private void renderDrawnString(float drawProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
		float pullZ = smooth(drawProgress) * 9.0f;

		matrices.method_22903();
		this.model.applyStringTransform(matrices);
		class_4588 stringVertexConsumer = vertexConsumers.getBuffer(class_1921.method_23578(TEXTURE));
		drawStringPlane(stringVertexConsumer, matrices, pullZ, light);
		matrices.method_22909();
	}

	private void renderLoadedArrow(ScorpionCrossbowEntity crossbow, class_4587 matrices, class_4597 vertexConsumers, int light) {
		// Recreates the arrow when none exists or its world differs, so the cached arrow follows
		// the current world.
		if (displayArrow == null || displayArrow.method_37908() != crossbow.method_37908()) {
			displayArrow = new class_1667(class_1299.field_6122, crossbow.method_37908());
		}
		class_1667 arrow = displayArrow;
		// Current and previous yaw and pitch are set equal, so interpolation inside the arrow
		// renderer gives the same angle every frame.
		arrow.method_36456(180.0f);
		arrow.field_5982 = 180.0f;
		arrow.method_36457(0.0f);
		arrow.field_6004 = 0.0f;

		matrices.method_22903();
		this.model.applyCrossbowTransform(matrices);
		// The projectile pivot from the model, converted from pixels to blocks.
		matrices.method_22904(0.0, -18.0 / 16.0, -14.0 / 16.0);
		this.arrowRenderer.method_3875(arrow, 180.0f, 0.0f, matrices, vertexConsumers, light);
		matrices.method_22909();
	}

	/**
	 * Draws the string as two quads meeting at a centre line pulled to centerZ, each emitted twice
	 * with reversed winding so both faces show. Ends stay at z -0.4 and Y spans -2.5 to 0.5,
	 * matching the model's string box; U runs 0 to 112/256 with the centre at 56/256.
	 */
	private static void drawStringPlane(class_4588 vertexConsumer, class_4587 matrices, float centerZ, int light) {
		float leftX = -14.0f;
		float centerX = 0.0f;
		float rightX = 14.0f;
		float topY = -30.0f + 27.5f;
		float bottomY = -30.0f + 30.5f;
		float endpointZ = -0.4f;
		float leftU = 0.0f;
		float centerU = 56.0f / 256.0f;
		float rightU = 112.0f / 256.0f;
		float topV = 244.0f / 256.0f;
		float bottomV = 1.0f;

		vertex(vertexConsumer, matrices, leftX, topY, endpointZ, leftU, topV, light);
		vertex(vertexConsumer, matrices, leftX, bottomY, endpointZ, leftU, bottomV, light);
		vertex(vertexConsumer, matrices, centerX, bottomY, centerZ, centerU, bottomV, light);
		vertex(vertexConsumer, matrices, centerX, topY, centerZ, centerU, topV, light);

		vertex(vertexConsumer, matrices, centerX, topY, centerZ, centerU, topV, light);
		vertex(vertexConsumer, matrices, centerX, bottomY, centerZ, centerU, bottomV, light);
		vertex(vertexConsumer, matrices, rightX, bottomY, endpointZ, rightU, bottomV, light);
		vertex(vertexConsumer, matrices, rightX, topY, endpointZ, rightU, topV, light);

		vertex(vertexConsumer, matrices, centerX, topY, centerZ, centerU, topV, light);
		vertex(vertexConsumer, matrices, centerX, bottomY, centerZ, centerU, bottomV, light);
		vertex(vertexConsumer, matrices, leftX, bottomY, endpointZ, leftU, bottomV, light);
		vertex(vertexConsumer, matrices, leftX, topY, endpointZ, leftU, topV, light);

		vertex(vertexConsumer, matrices, rightX, topY, endpointZ, rightU, topV, light);
		vertex(vertexConsumer, matrices, rightX, bottomY, endpointZ, rightU, bottomV, light);
		vertex(vertexConsumer, matrices, centerX, bottomY, centerZ, centerU, bottomV, light);
		vertex(vertexConsumer, matrices, centerX, topY, centerZ, centerU, topV, light);
	}

	/**
	 * Coordinates arrive in pixels and are divided by 16; colour is opaque white, overlay is the
	 * default, and every vertex gets a +Y normal.
	 */
	private static void vertex(class_4588 vertexConsumer, class_4587 matrices, float x, float y, float z, float u, float v, int light) {
		vertexConsumer.method_56824(matrices.method_23760(), x / 16.0f, y / 16.0f, z / 16.0f)
				.method_1336(255, 255, 255, 255)
				.method_22913(u, v)
				.method_22922(class_4608.field_21444)
				.method_60803(light)
				.method_60831(matrices.method_23760(), 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Smoothstep 3v² - 2v³ with zero slope at both ends: 0 gives 0, 0.5 gives 0.5, 1 gives 1;
	 * meant for inputs from 0 to 1.
	 */
	private static float smooth(float value) {
		return value * value * (3.0F - 2.0F * value);
	}

	/**
	 * Kicks to -8° over the first 0.1666 of the shot, then eases back to 0 at progress 1. Example:
	 * 0.0833 gives about -4°, and 0.5833 also gives about -4° on the way back.
	 */
	private static float getShootRecoilDegrees(float progress) {
		if (progress <= 0.0f) {
			return 0.0f;
		}

		float pullEnd = 0.1666f;
		if (progress <= pullEnd) {
			return class_3532.method_16439(progress / pullEnd, 0.0f, -8.0f);
		}
		return class_3532.method_16439((progress - pullEnd) / (1.0f - pullEnd), -8.0f, 0.0f);
	}

	@Override
	public class_2960 method_3931(ScorpionCrossbowEntity entity) {
		return TEXTURE;
	}
}
