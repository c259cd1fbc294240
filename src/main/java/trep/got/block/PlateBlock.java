/*
 * Plate block holding one ingredient that a player can eat straight from the plate with a plain
 * use, while sneaking falls back to the shared take-back behavior.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.class_4970;
import net.minecraft.class_9334;

import trep.got.block.entity.KitchenwareBlockEntity;

public final class PlateBlock extends KitchenwareBlock {
	public static final MapCodec<PlateBlock> CODEC = method_54094(PlateBlock::new);

	/**
	 * A 1-pixel floor 14 pixels square, plus four 1-pixel-high boxes on top forming a rim 4 pixels
	 * wide around the edge.
	 */
	private static final class_265 SHAPE = class_259.method_17786(
		class_2248.method_9541(1.0, 0.0, 1.0, 15.0, 1.0, 15.0),
		class_2248.method_9541(0.0, 1.0, 0.0, 16.0, 2.0, 4.0),
		class_2248.method_9541(0.0, 1.0, 12.0, 16.0, 2.0, 16.0),
		class_2248.method_9541(0.0, 1.0, 4.0, 4.0, 2.0, 12.0),
		class_2248.method_9541(12.0, 1.0, 4.0, 16.0, 2.0, 12.0)
	);

	public PlateBlock(class_4970.class_2251 settings) {
		super(settings, 1, SHAPE);
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// Sneaking takes the item back into the inventory instead of eating it.
		if(player.method_5715()) return super.method_55766(state, world, pos, player, hit);

		if(!(world.method_8321(pos) instanceof KitchenwareBlockEntity kitchenware) || kitchenware.method_5442()) return class_1269.field_5811;
		class_1799 stack = kitchenware.method_5438(0);
		class_4174 food = stack.method_57824(class_9334.field_50075);
		// A non-food item in the slot cannot be eaten, so the interaction is not handled.
		if(food == null) return class_1269.field_5811;

		// A player who cannot eat now, unless the food allows eating at any time, gets a handled
		// result with nothing changed.
		if(!player.method_7332(food.comp_2493())) return class_1269.field_5812;

		if(!world.field_9236) {
			// One item is removed from the slot and finished as eaten, on the server only; any
			// leftover item it returns goes to the inventory or is dropped at the block's centre.
			class_1799 eaten = kitchenware.method_5434(0, 1);

			class_1799 remainder = eaten.method_7910(world, player);
			if(!remainder.method_7960() && !player.method_31548().method_7394(remainder)) {
				class_1264.method_5449(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, remainder);
			}
		}

		return class_1269.field_5812;
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}
}
