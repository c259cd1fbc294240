/*
 * Places a cup block, empty or filled, when a sneaking player uses a cup item on a block. It then
 * hands the used stack and liquid colour to the cup's block entity, plays the block's place sound
 * and takes one item unless the player is in creative. The four-argument method is the general
 * path. The one-argument overload works out the block, the filled flag and the colour from a drink
 * stack.
 */
package trep.got.item;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3419;

import trep.got.block.CupBlock;
import trep.got.block.entity.CupBlockEntity;

public final class CupPlacementHelper {
	private CupPlacementHelper() {
	}

	public static class_1269 placeCup(class_1838 context, CupBlock cupBlock, boolean filled, int liquidColor) {
		class_1657 player = context.method_8036();
		if (player == null) {
			return class_1269.field_5811;
		}
		// Without sneaking the result is pass, so no cup is placed and the use is not treated as
		// handled.
		if (!player.method_5715()) {
			return class_1269.field_5811;
		}

		class_1937 world = context.method_8045();
		class_1750 placementContext = new class_1750(context);
		class_2338 pos = placementContext.method_8037();
		// If the placement position can't be replaced, the cup moves one block further along the
		// clicked face.
		if (!world.method_8320(pos).method_26166(placementContext)) {
			pos = pos.method_10093(context.method_8038());
		}

		class_2680 state = cupBlock.method_9605(placementContext);
		if (state == null) {
			return class_1269.field_5814;
		}
		// FILLED is set after the placement state is built, overriding whatever the block chose.
		state = state.method_11657(CupBlock.FILLED, filled);

		// The final position must be replaceable and the state must be valid there; otherwise the
		// use fails.
		if (world.method_8320(pos).method_26166(placementContext) && state.method_26184(world, pos)) {
			if (!world.method_8652(pos, state, 3)) {
				return class_1269.field_5814;
			}
			// Runs before the decrement below, so the block entity receives the stack while it
			// still holds the placed item.
			if (world.method_8321(pos) instanceof CupBlockEntity cupBlockEntity) {
				cupBlockEntity.setStoredStack(context.method_8041(), liquidColor);
			}
			world.method_8396(player, pos, state.method_26231().method_10598(), class_3419.field_15245, 1.0f, 1.0f);
			if (!player.method_31549().field_7477) {
				context.method_8041().method_7934(1);
			}
			return class_1269.field_5812;
		}

		return class_1269.field_5814;
	}

	public static class_1269 placeCup(class_1838 context) {
		class_1799 stack = context.method_8041();
		// Only BrewItem stacks place a filled cup; the cast depends on blockFor returning one of
		// the cup blocks.
		if (!CupLiquidColors.isFilledCup(stack)) {
			return class_1269.field_5811;
		}
		return placeCup(context, (CupBlock) CupLiquidColors.blockFor(stack), true, CupLiquidColors.colorFor(stack));
	}
}
