package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/**
 * The seated pose of a player riding a dragon. The layer holds only part transforms, no cubes:
 * DragonEntityRenderer copies the pose onto the rider's player model before drawing it, so the
 * rider sits astride the neck with the legs around it and the arms reaching forward.
 */
@Environment(EnvType.CLIENT)
public final class DragonMountedPlayerModel {
	/**
	 * Multiplying by this converts degrees to radians, so 180 degrees becomes pi.
	 */
	private static final float DEGREES_TO_RADIANS = (float) Math.PI / 180.0F;

	private final class_630 head;
	private final class_630 body;
	private final class_630 rightArm;
	private final class_630 leftArm;
	private final class_630 rightLeg;
	private final class_630 leftLeg;

	/**
	 * Root must hold these six parts; getTexturedModelData defines them. Hat is defined there but
	 * never read here.
	 */
	public DragonMountedPlayerModel(class_630 root) {
		this.head = root.method_32086("head");
		this.body = root.method_32086("body");
		this.rightArm = root.method_32086("right_arm");
		this.leftArm = root.method_32086("left_arm");
		this.rightLeg = root.method_32086("right_leg");
		this.leftLeg = root.method_32086("left_leg");
	}

	/**
	 * Pivots are the usual biped ones (arms 5 units out and 2 down, legs 1.9 out and 12 down), so
	 * the copied pose lines up with the player model's cubes. Angles are in radians.
	 */
	public static class_5607 getTexturedModelData() {
		class_5609 modelData = new class_5609();
		class_5610 root = modelData.method_32111();
		// Head, hat and body stay at the origin with no rotation, matching the usual biped pivots.
		root.method_32117("head", class_5606.method_32108(), class_5603.field_27701);
		root.method_32117("hat", class_5606.method_32108(), class_5603.field_27701);
		root.method_32117("body", class_5606.method_32108(), class_5603.field_27701);
		// Arms reach 40 degrees forward and slightly inward, as if holding on to the neck.
		root.method_32117("right_arm", class_5606.method_32108(), class_5603.method_32091(-5.0F, 2.0F, 0.0F, -40.0F * DEGREES_TO_RADIANS, -10.0F * DEGREES_TO_RADIANS, 0.0F));
		root.method_32117("left_arm", class_5606.method_32108(), class_5603.method_32091(5.0F, 2.0F, 0.0F, -40.0F * DEGREES_TO_RADIANS, 10.0F * DEGREES_TO_RADIANS, 0.0F));
		// Legs point 80 degrees forward and spread 18 degrees to each side to straddle the neck.
		root.method_32117("right_leg", class_5606.method_32108(), class_5603.method_32091(-1.9F, 12.0F, 0.0F, -80.0F * DEGREES_TO_RADIANS, 18.0F * DEGREES_TO_RADIANS, 5.0F * DEGREES_TO_RADIANS));
		root.method_32117("left_leg", class_5606.method_32108(), class_5603.method_32091(1.9F, 12.0F, 0.0F, -80.0F * DEGREES_TO_RADIANS, -18.0F * DEGREES_TO_RADIANS, -5.0F * DEGREES_TO_RADIANS));
		// The 64x64 texture size only matters for cubes, and this layer has none.
		return class_5607.method_32110(modelData, 64, 64);
	}

	/**
	 * Puts the seated pose on the player model. Every call starts from the stored pose, which also
	 * undoes the head scaling the renderer applies after this. The head then turns with the
	 * rider's look, relative to the body, and the outer layer parts follow their base parts.
	 */
	public void applyTo(class_591<class_742> playerModel, class_742 player) {
		// Copying every base part restores the stored pose before anything else changes it.
		playerModel.field_3398.method_17138(this.head);
		playerModel.field_3391.method_17138(this.body);
		playerModel.field_3401.method_17138(this.rightArm);
		playerModel.field_27433.method_17138(this.leftArm);
		playerModel.field_3392.method_17138(this.rightLeg);
		playerModel.field_3397.method_17138(this.leftLeg);

		// The yaw difference is wrapped into a single turn, so 350 degrees becomes -10 and the
		// head never spins the long way round.
		float headYaw = class_3532.method_15393(player.field_6241 - player.field_6283);
		playerModel.field_3398.field_3675 = headYaw * DEGREES_TO_RADIANS;
		playerModel.field_3398.field_3654 = player.method_36455() * DEGREES_TO_RADIANS;

		// The outer layers are copied last so they pick up the head rotation set just above.
		playerModel.field_3394.method_17138(playerModel.field_3398);
		playerModel.field_3483.method_17138(playerModel.field_3391);
		playerModel.field_3486.method_17138(playerModel.field_3401);
		playerModel.field_3484.method_17138(playerModel.field_27433);
		playerModel.field_3479.method_17138(playerModel.field_3392);
		playerModel.field_3482.method_17138(playerModel.field_3397);
	}
}
