/*
 * Draws banner artwork onto one of three shield plate shapes for a stack. render reads the stack's
 * pattern list and base colour, picks the plate model that matches the item, and passes both to
 * that model's renderBanner. A stack with neither patterns nor a base colour draws nothing, and so
 * does any item other than the three shields.
 */
package trep.got.client.render.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9307;
import net.minecraft.class_9334;

import trep.got.client.render.item.model.GotShieldPlateModel;
import trep.got.client.render.item.model.KiteShieldPlateModel;
import trep.got.client.render.item.model.RoundShieldPlateModel;
import trep.got.client.render.item.model.SquareShieldPlateModel;
import trep.got.registry.GotItems;

@Environment(EnvType.CLIENT)
public final class GotShieldBannerRenderer {
	private GotShieldBannerRenderer() {
	}

	public static void render(
			class_1799 stack,
			class_4587 matrices,
			class_4597 vertexConsumers,
			int light,
			int overlay
	) {
		class_9307 patterns = stack.method_57825(class_9334.field_49619, class_9307.field_49404);
		class_1767 baseColor = stack.method_57824(class_9334.field_49620);
		// Returns early only when both are absent. A stack with patterns but no base colour still
		// renders, using the fallback colour passed below.
		if (patterns.comp_2428().isEmpty() && baseColor == null) {
			return;
		}

		GotShieldPlateModel model = getModel(stack);
		if (model == null) {
			return;
		}

		// The final argument comes from the stack itself and becomes the model's glint flag for
		// every layer it draws.
		model.renderBanner(
				matrices,
				vertexConsumers,
				light,
				overlay,
				baseColor != null ? baseColor : class_1767.field_7952,
				patterns,
				stack.method_7958()
		);
	}

	/**
	 * Tests the three shield items in a fixed order and returns null for any other item, which
	 * render treats as nothing to draw.
	 */
	private static GotShieldPlateModel getModel(class_1799 stack) {
		if (stack.method_31574(GotItems.SQUARE_SHIELD)) {
			return SquareShieldPlateModel.INSTANCE;
		}
		if (stack.method_31574(GotItems.ROUND_SHIELD)) {
			return RoundShieldPlateModel.INSTANCE;
		}
		if (stack.method_31574(GotItems.KITE_SHIELD)) {
			return KiteShieldPlateModel.INSTANCE;
		}
		return null;
	}
}
