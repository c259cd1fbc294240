/*
 * Builds the same part tree as BaratheonArmorModelLayer1 and adds a "horns" group under the head:
 * head boxes, visors, hat, body, arms with plates and legs. The tree is returned with the size
 * pair 64×32. The horns are made only of flat boxes with zero depth and class_5605 0.0F. The left
 * and right horn boxes sit at mirrored x positions, so the horn set is symmetric about the head's
 * center. The constructor passes the root part to the superclass and does nothing else.
 */
package trep.got.client.render.armor;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_2350;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_572;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public class BaratheonStagArmorModelLayer1 extends class_572<class_1309> {
	public BaratheonStagArmorModelLayer1(class_630 root) {
		super(root);
	}

	public static class_5607 getTexturedModelData() {
		class_5609 modelData = new class_5609();
		class_5610 modelPartData = modelData.method_32111();
		// The same 8×8×8 head box is used twice, with class_5605 0.75F and 1.0F and with
		// method_32101 pairs (0, 0) and (32, 0).
		class_5610 head = modelPartData.method_32117(
				"head",
				class_5606.method_32108()
						.method_32101(0, 0)
						.method_32098(-4.0F, -7.0F, -4.0F, 8.0F, 8.0F, 8.0F, new class_5605(0.75F))
						.method_32101(32, 0)
						.method_32098(-4.0F, -7.0F, -4.0F, 8.0F, 8.0F, 8.0F, new class_5605(1.0F)),
				class_5603.field_27701
		);
		head.method_32117(
				"visor",
				class_5606.method_32108()
						.method_32101(4, 8)
						.method_32096()
						.method_49304(
								-4.5F,
								-0.9393F,
								-0.3536F,
								8.0F,
								2.0F,
								0.0F,
								Set.of(class_2350.field_11043)
						)
						.method_32106(false),
				class_5603.method_32091(0.5F, -4.0F, -5.0F, 0.7854F, 0.0F, 0.0F)
		);
		// visor2 and visor3 are empty groups. Their rotated plates are the children cube_r1 and
		// cube_r2, rotated by -0.7854 and 0.7854.
		class_5610 visor2 = head.method_32117("visor2", class_5606.method_32108(), class_5603.method_32090(-1.5F, -6.0F, -6.0F));
		visor2.method_32117(
				"cube_r1",
				class_5606.method_32108()
						.method_32101(4, 8)
						.method_32096()
						.method_49304(
								-3.75F,
								-1.0F,
								-1.0F,
								8.0F,
								2.0F,
								0.0F,
								Set.of(class_2350.field_11043)
						)
						.method_32106(false),
				class_5603.method_32091(1.25F, 1.0F, 1.5F, -0.7854F, 0.0F, 0.0F)
		);
		class_5610 visor3 = head.method_32117("visor3", class_5606.method_32108(), class_5603.method_32090(-1.5F, -6.0F, -6.0F));
		visor3.method_32117(
				"cube_r2",
				class_5606.method_32108()
						.method_32101(45, 18)
						.method_32096()
						.method_49304(
								0.25F,
								-0.8375F,
								-1.2118F,
								0.0F,
								2.0F,
								2.0F,
								Set.of(class_2350.field_11034)
						)
						.method_32106(false)
						.method_32101(45, 18)
						.method_32096()
						.method_49304(
								-7.75F,
								-0.8375F,
								-1.2118F,
								0.0F,
								2.0F,
								2.0F,
								Set.of(class_2350.field_11039)
						)
						.method_32106(false),
				class_5603.method_32091(5.25F, 1.0F, 1.0F, 0.7854F, 0.0F, 0.0F)
		);
		// The horns group sits at (2.5, -7, 0) from the head, and each child adds its own x
		// offset. Left: 2.5 + 3 = 5.5, so boxes spanning x -15..-10 land at -9.5..-4.5. Right: 2.5
		// - 8 = -5.5, so boxes spanning x 10..15 land at 4.5..9.5. The two sides therefore mirror
		// each other around x 0.
		class_5610 horns = head.method_32117("horns", class_5606.method_32108(), class_5603.method_32090(2.5F, -7.0F, 0.0F));
		// Five boxes, all 0 deep. The tallest is 2×8 at x -12, and smaller 2×4, 1×4 and 2×2 pieces
		// sit further out and at the top and bottom. method_32096/method_32106(false) pairs wrap
		// only some of the boxes.
		horns.method_32117(
				"left",
				class_5606.method_32108().method_32101(4, 0).method_32098(-12.0F, -7.0F, -1.0F, 2.0F, 8.0F, 0.0F, new class_5605(0.0F))
						.method_32101(0, 4)
						.method_32096()
						.method_32098(-14.0F, -3.0F, -1.0F, 2.0F, 4.0F, 0.0F, new class_5605(0.0F))
						.method_32106(false)
						.method_32101(0, 0)
						.method_32098(-15.0F, -7.0F, -1.0F, 1.0F, 4.0F, 0.0F, new class_5605(0.0F))
						.method_32101(0, 0)
						.method_32096()
						.method_32098(-14.0F, -7.0F, -1.0F, 2.0F, 2.0F, 0.0F, new class_5605(0.0F))
						.method_32106(false)
						.method_32101(0, 0)
						.method_32096()
						.method_32098(-12.0F, 1.0F, -1.0F, 2.0F, 2.0F, 0.0F, new class_5605(0.0F))
						.method_32106(false),
				class_5603.method_32090(3.0F, 0.0F, 0.0F)
		);
		// Holds the same five box sizes as the left horn, with the x signs flipped (10, 12, 14
		// against -12, -14, -15). method_32096 is applied to different boxes than on the left.
		horns.method_32117(
				"right",
				class_5606.method_32108().method_32101(4, 0).method_32096().method_32098(10.0F, -7.0F, -1.0F, 2.0F, 8.0F, 0.0F, new class_5605(0.0F))
						.method_32106(false)
						.method_32101(0, 4)
						.method_32098(12.0F, -3.0F, -1.0F, 2.0F, 4.0F, 0.0F, new class_5605(0.0F))
						.method_32101(0, 0)
						.method_32096()
						.method_32098(14.0F, -7.0F, -1.0F, 1.0F, 4.0F, 0.0F, new class_5605(0.0F))
						.method_32106(false)
						.method_32101(0, 0)
						.method_32098(10.0F, 1.0F, -1.0F, 2.0F, 2.0F, 0.0F, new class_5605(0.0F))
						.method_32101(0, 0)
						.method_32098(12.0F, -7.0F, -1.0F, 2.0F, 2.0F, 0.0F, new class_5605(0.0F)),
				class_5603.method_32090(-8.0F, 0.0F, 0.0F)
		);
		// An empty hat part, named but without geometry.
		modelPartData.method_32117("hat", class_5606.method_32108(), class_5603.field_27701);
		modelPartData.method_32117(
				"body",
				class_5606.method_32108().method_32101(16, 16).method_32098(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new class_5605(0.75F)),
				class_5603.field_27701
		);
		class_5610 right_arm = modelPartData.method_32117(
				"right_arm",
				class_5606.method_32108().method_32101(40, 16).method_32098(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new class_5605(0.75F)),
				class_5603.method_32090(-5.0F, 2.0F, 0.0F)
		);
		// Arm plates are rotated by -0.3927 and 0.3927 on opposite sides, matching the pivots of
		// the arms at x ∓5.
		right_arm.method_32117(
				"bone",
				class_5606.method_32108().method_32101(15, 8).method_32098(-5.0F, -1.0F, -3.0F, 4.0F, 0.0F, 6.0F, new class_5605(0.75F)),
				class_5603.method_32091(1.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.3927F)
		);
		// For the left limbs, method_32096 and method_32106(false) wrap just the one box.
		class_5610 left_arm = modelPartData.method_32117(
				"left_arm",
				class_5606.method_32108()
						.method_32101(40, 16)
						.method_32096()
						.method_32098(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new class_5605(0.75F))
						.method_32106(false),
				class_5603.method_32090(5.0F, 2.0F, 0.0F)
		);
		left_arm.method_32117(
				"bone2",
				class_5606.method_32108().method_32101(15, 8).method_32098(1.0F, -1.0F, -3.0F, 4.0F, 0.0F, 6.0F, new class_5605(0.75F)),
				class_5603.method_32091(-1.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.3927F)
		);
		// The legs are pivoted at x ∓1.9 and y 12, below the body's 12-tall box.
		modelPartData.method_32117(
				"right_leg",
				class_5606.method_32108().method_32101(0, 16).method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new class_5605(0.75F)),
				class_5603.method_32090(-1.9F, 12.0F, 0.0F)
		);
		modelPartData.method_32117(
				"left_leg",
				class_5606.method_32108()
						.method_32101(0, 16)
						.method_32096()
						.method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new class_5605(0.75F))
						.method_32106(false),
				class_5603.method_32090(1.9F, 12.0F, 0.0F)
		);
		return class_5607.method_32110(modelData, 64, 32);
	}
}
