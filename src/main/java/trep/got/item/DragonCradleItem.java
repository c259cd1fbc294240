/*
 * Cradle block item that turns a campfire with no cooking items into an activated cradle facing
 * the same way; on any other block it falls back to normal block placement.
 */
package trep.got.item;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3922;
import net.minecraft.class_3924;

import trep.got.block.DragonCradleBlock;
import trep.got.registry.GotBlocks;

public final class DragonCradleItem extends class_1747 {
	public DragonCradleItem(class_2248 block, class_1792.class_1793 settings) {
		super(block, settings);
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1937 world = context.method_8045();
		class_2338 pos = context.method_8037();
		class_2680 state = world.method_8320(pos);
		// Matches only the campfire block, and only when its cooking slots are empty.
		if (state.method_27852(class_2246.field_17350) && isEmptyCampfire(world, pos)) {
			// The server swaps the block and takes the item; the client just reports success.
			if (!world.field_9236) {
				class_2680 cradleState = GotBlocks.DRAGON_CRADLE.method_9564()
					.method_11657(DragonCradleBlock.ACTIVATED, true)
					.method_11657(DragonCradleBlock.FACING, state.method_11654(class_3922.field_17564));
				world.method_8652(pos, cradleState, 3);
				// An item is consumed when there is no player or the player isn't creative.
				if (context.method_8036() == null || !context.method_8036().method_7337()) {
					context.method_8041().method_7934(1);
				}
			}
			return class_1269.field_5812;
		}
		return super.method_7884(context);
	}

	private static boolean isEmptyCampfire(class_1937 world, class_2338 pos) {
		// A campfire without this block entity counts as empty; with one, every cooking slot must
		// be empty.
		if (world.method_8321(pos) instanceof class_3924 campfire) {
			return campfire.method_17505().stream().allMatch(stack -> stack.method_7960());
		}
		return true;
	}
}
