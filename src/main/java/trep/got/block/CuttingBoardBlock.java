/*
 * Defines a cutting-board kitchenware block whose one special interaction slices bread. Using any
 * item in the agob:knives tag on a board holding bread in slot 0 removes one bread, wears the
 * knife outside creative and gives two sliced bread. Every other item use falls back to
 * KitchenwareBlock's handling.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1264;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_9062;

import trep.got.block.entity.KitchenwareBlockEntity;
import trep.got.registry.GotItems;

public final class CuttingBoardBlock extends KitchenwareBlock {
	public static final MapCodec<CuttingBoardBlock> CODEC = KitchenwareBlock.method_54094(CuttingBoardBlock::new);
	/**
	 * Item tag agob:knives; any item in it counts as a knife here.
	 */
	private static final class_6862<class_1792> KNIVES = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("agob", "knives"));
	/**
	 * A board from x 4 to 15 and z 2 to 14, one pixel high, joined to a handle from x 0 to 4 over
	 * z 6 to 10.
	 */
	private static final class_265 SHAPE = class_259.method_1084(class_2248.method_9541(4.0, 0.0, 2.0, 15.0, 1.0, 14.0), class_2248.method_9541(0.0, 0.0, 6.0, 4.0, 1.0, 10.0));

	public CuttingBoardBlock(class_4970.class_2251 settings) {
		super(settings, 1, SHAPE);
	}

	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		// If either check fails, a knife on an empty or non-bread board behaves like any other
		// kitchenware use.
		if (stack.method_31573(KNIVES) && world.method_8321(pos) instanceof KitchenwareBlockEntity kitchenware) {
			if (kitchenware.method_5438(0).method_31574(class_1802.field_8229)) {
				// The client returns success without changing anything; only the server removes
				// the bread, damages the knife and hands out slices.
				if (!world.field_9236) {
					kitchenware.method_5434(0, 1);
					if (!player.method_7337()) {
						// Durability loss is charged to the slot of the hand used, so a knife held
						// in the off hand wears through the off-hand slot.
						stack.method_7970(1, player, hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
					}

					class_1799 slicedBread = new class_1799(GotItems.SLICED_BREAD, 2);
					// If the inventory insert reports failure, the slices are dropped at the block
					// centre, pos plus 0.5 on each axis.
					if (!player.method_31548().method_7394(slicedBread)) {
						class_1264.method_5449(world, (double)pos.method_10263() + (double)0.5F, (double)pos.method_10264() + (double)0.5F, (double)pos.method_10260() + (double)0.5F, slicedBread);
					}
				}

				return class_9062.field_47728;
			}
		}

		return super.method_55765(stack, state, world, pos, player, hand, hit);
	}

	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}
}
