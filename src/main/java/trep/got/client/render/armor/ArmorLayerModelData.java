package trep.got.client.render.armor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;

/**
 * Plain armour geometry shared by the house armour layers that carry no shape of their own: boxes
 * around the biped parts, laid out on the same 64x32 atlas as BaratheonArmorModelLayer1. A set's
 * look comes from its texture.
 */
@Environment(EnvType.CLIENT)
final class ArmorLayerModelData {
	private ArmorLayerModelData() {
	}

	/**
	 * Layer 1, for helmet, chestplate and boots: head, body, arms and legs, grown by 0.75 like
	 * BaratheonArmorModelLayer1. The head box sits one unit lower because the renderer raises
	 * the helmet pivot by one.
	 */
	static class_5607 outer() {
		// Each box grows 0.75 on every side, so the 8-wide head becomes 9.5 wide.
		class_5605 dilation = new class_5605(0.75F);
		class_5609 modelData = new class_5609();
		class_5610 root = modelData.method_32111();
		// The head box spans y -7 to 1, one unit below the plain -8 to 0.
		root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4.0F, -7.0F, -4.0F, 8.0F, 8.0F, 8.0F, dilation), class_5603.field_27701);
		root.method_32117("hat", class_5606.method_32108(), class_5603.field_27701);
		root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, dilation), class_5603.field_27701);
		// Each arm box extends away from the body: right from x -3 to 1 around pivot -5, left from
		// -1 to 3 around pivot 5.
		root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation), class_5603.method_32090(-5.0F, 2.0F, 0.0F));
		// Mirroring is turned back off after the left arm's cube, so only that cube uses the
		// mirrored texture.
		root.method_32117("left_arm", class_5606.method_32108().method_32101(40, 16).method_32096().method_32098(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation).method_32106(false), class_5603.method_32090(5.0F, 2.0F, 0.0F));
		addLegs(root, dilation);
		// The atlas is 64x32, so texture offsets must stay inside 64 wide and 32 high.
		return class_5607.method_32110(modelData, 64, 32);
	}

	/**
	 * Layer 2, for leggings: body and legs only, grown by 0.5 so they sit inside the layer 1
	 * boxes. Head, hat and arms stay as empty parts for the parent model.
	 */
	static class_5607 inner() {
		class_5605 dilation = new class_5605(0.5F);
		class_5609 modelData = new class_5609();
		class_5610 root = modelData.method_32111();
		root.method_32117("head", class_5606.method_32108(), class_5603.field_27701);
		root.method_32117("hat", class_5606.method_32108(), class_5603.field_27701);
		root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, dilation), class_5603.field_27701);
		// The arms are empty but keep the biped pivots, so copying a pose onto them still lines
		// up.
		root.method_32117("right_arm", class_5606.method_32108(), class_5603.method_32090(-5.0F, 2.0F, 0.0F));
		root.method_32117("left_arm", class_5606.method_32108(), class_5603.method_32090(5.0F, 2.0F, 0.0F));
		addLegs(root, dilation);
		return class_5607.method_32110(modelData, 64, 32);
	}

	// Legs pivot 12 units down at x ±1.9; the left leg mirrors the right leg's texture area.
	private static void addLegs(class_5610 root, class_5605 dilation) {
		// The leg boxes hang 12 units below a pivot at y 12 and use texture offset (0, 16).
		root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation), class_5603.method_32090(-1.9F, 12.0F, 0.0F));
		root.method_32117("left_leg", class_5606.method_32108().method_32101(0, 16).method_32096().method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation).method_32106(false), class_5603.method_32090(1.9F, 12.0F, 0.0F));
	}
}
