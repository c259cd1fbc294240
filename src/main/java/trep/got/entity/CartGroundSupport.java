/*
 * Finds the ground height under a point: the top of the first block with a collision shape in that
 * point's column, scanning down from three blocks above the cart.
 */
package trep.got.entity;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_3532;

final class CartGroundSupport {
	private CartGroundSupport() {
	}

	static double sampleGroundHeight(class_1937 world, double cartY, class_243 samplePos) {
		int blockX = class_3532.method_15357(samplePos.field_1352);
		int blockZ = class_3532.method_15357(samplePos.field_1350);
		// Scan downward from a few blocks above the cart to the first block with a collision shape.
		int startY = class_3532.method_15357(cartY) + 3;
		int minY = world.method_31607();
		class_2338.class_2339 pos = new class_2338.class_2339(blockX, startY, blockZ);
		for (int y = startY; y >= minY; y--) {
			pos.method_10103(blockX, y, blockZ);
			class_265 shape = world.method_8320(pos).method_26220(world, pos);
			if (!shape.method_1110()) {
				return y + shape.method_1105(class_2350.class_2351.field_11052);
			}
		}
		return minY;
	}
}
