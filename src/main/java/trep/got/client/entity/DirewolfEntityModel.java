/*
 * Builds the direwolf's part tree and poses it every frame. getTexturedModelData builds the tree
 * once: a body with four jointed legs, and a torso that carries the tail and the head, all
 * textured from a 64 by 64 sheet. The constructor then finds body, torso and head in the baked
 * root by those same names. Each frame, method_2819 resets every part and applies exactly one
 * DirewolfAnimations constant, chosen from the entity's state and its limb motion. Last, it adds
 * the look angles to the head, on top of whatever the animation set.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5597;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;
import net.minecraft.class_7187;

import org.joml.Vector3f;

import trep.got.entity.DirewolfEntity;

@Environment(EnvType.CLIENT)
public class DirewolfEntityModel extends class_5597<DirewolfEntity> {
	/**
	 * Passed as the last argument to method_41827 on every idle frame. Being static, this one
	 * instance is shared by all models of this class instead of a new one being made per call.
	 */
	private static final Vector3f ANIMATION_VECTOR = new Vector3f();
	private final class_630 root;
	private final class_630 body;
	private final class_630 head;

	/**
	 * Looks up body, then torso, then head, because getTexturedModelData nests head under torso
	 * and torso under body. Renaming or moving any of these parts there means changing these
	 * lookups too.
	 */
	public DirewolfEntityModel(class_630 root) {
		this.root = root;
		this.body = root.method_32086("body");
		class_630 torso = body.method_32086("torso");
		head = torso.method_32086("head");
	}

	/**
	 * The part names given here are the keys used by the DirewolfAnimations tracks and by the
	 * constructor. Parts built from a bare method_32108() with no cubes serve only as pivots, so
	 * rotating one moves its children together, which is how WALK's bone5 to bone8 tracks work.
	 */
	public static class_5607 getTexturedModelData() {
		class_5609 modelData = new class_5609();
		class_5610 modelPartData = modelData.method_32111();

		class_5610 body = modelPartData.method_32117("body", class_5606.method_32108(),
				class_5603.method_32090(0.0F, 27.0F, -2.0F));

		// The upper-leg angle 0.3927 equals pi/8, and 0.7854 and 1.5708 further down equal pi/4
		// and pi/2. The back legs sit at x -3.5 and 2.5, which centre on -0.5, the same x as the
		// torso.
		class_5610 backlegRight = body.method_32117("backleg_right",
				class_5606.method_32108().method_32101(0, 33).method_32098(-1.5F, -0.25F, -3.0F, 3.0F, 5.0F, 5.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(-3.5F, -12.75F, 7.0F, 0.3927F, 0.0F, 0.0F));

		class_5610 bone4 = backlegRight.method_32117("bone4",
				class_5606.method_32108().method_32101(0, 0).method_32098(-1.0F, 0.4489F, -1.1592F, 2.0F, 4.0F, 3.0F,
						new class_5605(0.0F)),
				class_5603.method_32090(0.0F, 4.3011F, 0.1592F));

		// A pivot only. Its two rotated children, leg3_r1 and leg4_r1, carry the cubes, so WALK's
		// bone7 track turns both of them together.
		class_5610 bone7 = bone4.method_32117("bone7", class_5606.method_32108(),
				class_5603.method_32090(0.0F, 4.4489F, 0.3408F));

		bone7.method_32117("leg3_r1",
				class_5606.method_32108().method_32101(2, 1).method_32098(0.0F, -2.0F, -0.5F, 1.0F, 3.0F, 2.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(-0.5F, 0.0F, -2.0F, -0.7854F, 0.0F, 0.0F));

		bone7.method_32117("leg4_r1",
				class_5606.method_32108().method_32101(0, 14).method_32098(-1.0F, -0.1585F, -3.7304F, 2.0F, 1.0F, 4.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(0.0F, 1.0F, -1.0F, -0.3927F, 0.0F, 0.0F));

		class_5610 backlegLeft = body.method_32117("backleg_left",
				class_5606.method_32108().method_32101(0, 33).method_32098(-1.5F, -0.25F, -3.0F, 3.0F, 5.0F, 5.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(2.5F, -12.75F, 7.0F, 0.3927F, 0.0F, 0.0F));

		class_5610 bone3 = backlegLeft.method_32117("bone3",
				class_5606.method_32108().method_32101(0, 0).method_32098(-1.0F, 0.4489F, -1.1592F, 2.0F, 4.0F, 3.0F,
						new class_5605(0.0F)),
				class_5603.method_32090(0.0F, 4.3011F, 0.1592F));

		class_5610 bone8 = bone3.method_32117("bone8", class_5606.method_32108(),
				class_5603.method_32090(0.0F, 4.4489F, 0.3408F));

		bone8.method_32117("leg3_r2",
				class_5606.method_32108().method_32101(2, 1).method_32098(0.0F, -2.0F, -0.5F, 1.0F, 3.0F, 2.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(-0.5F, 0.0F, -2.0F, -0.7854F, 0.0F, 0.0F));

		bone8.method_32117("leg4_r2",
				class_5606.method_32108().method_32101(0, 14).method_32098(-1.0F, -0.1585F, -3.7304F, 2.0F, 1.0F, 4.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(0.0F, 1.0F, -1.0F, -0.3927F, 0.0F, 0.0F));

		// The left front leg's pivot of 3.0 with a box from -1.5 to 1.5 spans x 1.5 to 4.5. The
		// right front leg's pivot of -3.5 with a box from -2 to 1 spans -5.5 to -2.5. Their
		// centres, 3.0 and -4.0, also average to -0.5.
		class_5610 frontlegLeft = body.method_32117("frontleg_left",
				class_5606.method_32108().method_32101(0, 33).method_32098(-1.5F, 0.0F, -2.75F, 3.0F, 5.0F, 5.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(3.0F, -13.0F, -4.75F, 0.3927F, 0.0F, 0.0F));

		class_5610 bone2 = frontlegLeft.method_32117("bone2",
				class_5606.method_32108().method_32101(42, 22).method_32098(-1.0F, -2.0511F, -1.8259F, 2.0F, 7.0F, 3.0F,
						new class_5605(0.0F)),
				class_5603.method_32090(0.0F, 4.0511F, 0.5759F));

		class_5610 bone6 = bone2.method_32117("bone6", class_5606.method_32108(),
				class_5603.method_32090(0.0F, 4.9489F, 0.6741F));

		bone6.method_32117("leg3_r3",
				class_5606.method_32108().method_32101(2, 1).method_32098(0.0F, -2.0F, -0.5F, 1.0F, 3.0F, 2.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(-0.5F, 0.0F, -2.0F, -0.7854F, 0.0F, 0.0F));

		bone6.method_32117("leg4_r3",
				class_5606.method_32108().method_32101(0, 14).method_32098(-1.0F, -0.1585F, -3.7304F, 2.0F, 1.0F, 4.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(0.0F, 1.0F, -1.0F, -0.3927F, 0.0F, 0.0F));

		// method_32096 sets a flag on the builder before this cube and method_32106(false) clears
		// it right after, so the flag covers only this one cube.
		class_5610 frontlegRight = body
				.method_32117("frontleg_right",
						class_5606.method_32108().method_32101(0, 33).method_32096()
								.method_32098(-2.0F, 0.0F, -2.75F, 3.0F, 5.0F, 5.0F, new class_5605(0.0F))
								.method_32106(false),
						class_5603.method_32091(-3.5F, -13.0F, -4.75F, 0.3927F, 0.0F, 0.0F));

		class_5610 bone = frontlegRight.method_32117("bone",
				class_5606.method_32108().method_32101(42, 22).method_32098(-1.0F, -2.0511F, -1.8259F, 2.0F, 7.0F, 3.0F,
						new class_5605(0.0F)),
				class_5603.method_32090(-0.5F, 4.0511F, 0.5759F));

		class_5610 bone5 = bone.method_32117("bone5", class_5606.method_32108(),
				class_5603.method_32090(0.0F, 4.9489F, 0.6741F));

		bone5.method_32117("leg3_r4",
				class_5606.method_32108().method_32101(2, 1).method_32098(0.0F, -2.0F, -0.5F, 1.0F, 3.0F, 2.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(-0.5F, 0.0F, -2.0F, -0.7854F, 0.0F, 0.0F));

		bone5.method_32117("leg4_r4",
				class_5606.method_32108().method_32101(0, 14).method_32098(-1.0F, 0.0F, -1.5F, 2.0F, 1.0F, 4.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(0.0F, 0.0F, -3.0F, -0.3927F, 0.0F, 0.0F));

		// Two boxes in one part. The 11-deep box spans z -8.4479 to 2.5521 and the 6-deep box
		// spans -14.4521 to -8.4521, so they lie end to end along z, textured from offsets (0, 0)
		// and (0, 19).
		class_5610 torso = body.method_32117("torso",
				class_5606.method_32108()
						.method_32101(0, 0).method_32098(-3.5F, -4.7449F, -8.4479F, 7.0F, 8.0F, 11.0F,
								new class_5605(0.0F))
						.method_32101(0, 19).method_32098(-3.5F, -4.7551F, -14.4521F, 7.0F, 8.0F, 6.0F,
								new class_5605(0.0F)),
				class_5603.method_32090(-0.5F, -10.7449F, 7.0521F));

		class_5610 tail = torso.method_32117("tail", class_5606.method_32108(),
				class_5603.method_32090(0.5F, -4.3632F, 2.2187F));

		tail.method_32117("tail_r1",
				class_5606.method_32108().method_32101(20, 19).method_32098(-2.0F, -14.4023F, 6.7183F, 3.0F, 4.0F, 2.0F,
						new class_5605(0.0F))
						.method_32101(20, 22).method_32098(-2.0F, -10.4023F, 6.7183F, 3.0F, 1.0F, 2.0F,
								new class_5605(0.0F)),
				class_5603.method_32091(0.0F, 17.0F, -2.0F, 0.3491F, 0.0F, 0.0F));

		// head is a child of torso, so the yaw and pitch added in method_2819 turn every head_r
		// and neck part around this pivot, while the torso is left alone.
		class_5610 head = torso.method_32117("head", class_5606.method_32108(),
				class_5603.method_32090(0.0591F, -4.7553F, -13.9729F));

		// The three boxes span x 0.5 to 2.5, -3.5 to -1.5 and -1.5 to 0.5, all centred on -0.5.
		// Only the second box falls inside the method_32096 and method_32106(false) pair.
		head.method_32117("head_r1",
				class_5606.method_32108()
						.method_32101(34, 3).method_32098(0.5F, -23.0F, -13.0F, 2.0F, 4.0F, 3.0F, new class_5605(0.0F))
						.method_32101(34, 3).method_32096().method_32098(-3.5F, -23.0F, -13.0F, 2.0F, 4.0F, 3.0F,
								new class_5605(0.0F))
						.method_32106(false)
						.method_32101(30, 3).method_32098(-1.5F, -23.0F, -13.0F, 2.0F, 2.0F, 3.0F,
								new class_5605(0.0F)),
				class_5603.method_32091(0.4409F, 19.1278F, 11.0379F, 0.1745F, 0.0F, 0.0F));

		// head_r2 and head_r3 mirror each other. Their x values, 1.4409 and -1.5591, sit 1.5
		// either side of -0.0591, which cancels the head's own x of 0.0591, and their third angles
		// are +1.5708 and -1.5708.
		head.method_32117("head_r2",
				class_5606.method_32108().method_32101(30, 22).method_32098(-1.5F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(1.4409F, -2.7146F, -3.1229F, 0.1745F, 0.0F, 1.5708F));

		head.method_32117("head_r3",
				class_5606.method_32108().method_32101(11, 33).method_32098(-1.5F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(-1.5591F, -2.7146F, -3.1229F, 0.1745F, 0.0F, -1.5708F));

		head.method_32117("head_r4",
				class_5606.method_32108().method_32101(41, 6).method_32098(-0.5F, -22.0F, -16.0F, 3.0F, 3.0F, 4.0F,
						new class_5605(0.0F)),
				class_5603.method_32091(-1.0591F, 20.1278F, 11.0379F, 0.1745F, 0.0F, 0.0F));

		head.method_32117("neck_r1",
				class_5606.method_32108().method_32101(31, 14)
						.method_32098(-2.5F, -1.5F, -2.5F, 5.0F, 3.0F, 5.0F, new class_5605(0.0F)),
				class_5603.method_32091(-0.0591F, 1.5273F, -1.6479F, 1.5708F, 0.0F, 0.0F));

		body.method_32117("seat", class_5606.method_32108(), class_5603.method_32090(0.0F, -15.0F, 1.0F));

		// The 64 by 64 size passed here is the sheet that every method_32101 texture offset above
		// is laid out on.
		return class_5607.method_32110(modelData, 64, 64);
	}

	/**
	 * Returns the root the constructor was given. method_2819 resets and poses the tree from this
	 * same root.
	 */
	@Override
	public class_630 method_32008() {
		return root;
	}

	/**
	 * The steps must stay in this order: reset, then apply one animation, then add the head look
	 * angles on top.
	 */
	@Override
	public void method_2819(DirewolfEntity entity, float limbAngle, float limbDistance, float animationProgress,
			float headYaw, float headPitch) {
		// Runs method_41923 on every part yielded by root.method_32088(). The head lines at the
		// end use +=, so this pass has to come first, or the angles would keep growing from frame
		// to frame.
		root.method_32088().forEach(class_630::method_41923);

		// method_6172 wins over motion: while it is true, SIT applies even if limbDistance is
		// high. Otherwise a limbDistance above 0.01 selects WALK, and 0.01 or below, for example
		// 0.005, falls through to IDLE.
		if (entity.method_6172()) {
			method_52185(DirewolfAnimations.SIT);
		} else if (limbDistance > 0.01F) {
			// WALK is given limbAngle and limbDistance instead of animationProgress, with both of
			// its remaining factors set to 1.0.
			method_48741(DirewolfAnimations.WALK, limbAngle, limbDistance, 1.0F, 1.0F);
		} else {
			// animationProgress is multiplied by 50 and truncated to long. So 30.0 gives 1500, and
			// 30.019, which is 1500.95, also gives 1500.
			class_7187.method_41827(this, DirewolfAnimations.IDLE, (long) (animationProgress * 50.0F), 1.0F,
					ANIMATION_VECTOR);
		}

		// The look angles are converted with pi/180, so a yaw of 90 adds about 1.5708. Adding
		// rather than assigning keeps the head angle that the animation has just set.
		head.field_3675 += headYaw * ((float) Math.PI / 180.0F);
		head.field_3654 += headPitch * ((float) Math.PI / 180.0F);
	}
}
