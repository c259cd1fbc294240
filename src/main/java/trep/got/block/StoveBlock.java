package trep.got.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Heat source for pots and pans. The stove shows as lit while cookware stands on top of it;
 * cooking itself is driven by the cookware's block entity.
 */
public final class StoveBlock extends class_2248 {
	public static final MapCodec<StoveBlock> CODEC = method_54094(StoveBlock::new);
	/**
	 * LIT is true exactly when cookware stands directly above.
	 */
	public static final class_2746 LIT = class_2746.method_11825("lit");

	public StoveBlock(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.field_10647.method_11664().method_11657(LIT, false));
	}

	@Override
	protected MapCodec<? extends class_2248> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(LIT);
	}

	@Override
	public @Nullable class_2680 method_9605(class_1750 ctx) {
		// A stove placed under cookware starts lit.
		return this.method_9564().method_11657(LIT, KitchenwareBlock.isCookware(ctx.method_8045().method_8320(ctx.method_8037().method_10084())));
	}

	/**
	 * Brings the stove at pos in line with the block above it. KitchenwareBlock calls this for the
	 * block below whenever cookware is placed or removed; any other block at pos is left alone.
	 */
	public static void refreshAt(class_1937 world, class_2338 pos) {
		// Only the server writes the state.
		if (world.field_9236) {
			return;
		}

		class_2680 state = world.method_8320(pos);
		if (!(state.method_26204() instanceof StoveBlock)) {
			return;
		}

		// Only cookware above lights the stove; the stove's own placement or use never does.
		boolean lit = KitchenwareBlock.isCookware(world.method_8320(pos.method_10084()));
		// The state is written only when it changes, avoiding needless block updates.
		if (state.method_11654(LIT).booleanValue() != lit) {
			// Writing only on a change keeps refreshAt cheap when it is called repeatedly for the
			// same stove.
			world.method_8652(pos, state.method_11657(LIT, lit), 3);
		}
	}
}
