/*
 * Pan block with room for four ingredients and a fixed outline of a low body and a handle.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_4970;

public final class PanBlock extends KitchenwareBlock {
	public static final MapCodec<PanBlock> CODEC = method_54094(PanBlock::new);

	/**
	 * Pixel boxes: a 14 by 14 body 5 high, and a 6-wide handle from z -9 to 1 that reaches 9
	 * pixels past the block's north edge.
	 */
	private static final class_265 SHAPE = class_259.method_1084(
		class_2248.method_9541(1.0, 0.0, 1.0, 15.0, 5.0, 15.0),
		class_2248.method_9541(5.0, 3.0, -9.0, 11.0, 5.0, 1.0)
	);

	public PanBlock(class_4970.class_2251 settings) {
		super(settings, 4, SHAPE);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}
}
