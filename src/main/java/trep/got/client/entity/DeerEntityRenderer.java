/*
 * Renders deer on the client with the model above, a shadow radius of 0.6 and one of three
 * textures chosen by the entity's variant. The static initializer registers the model layer with
 * its factory. It must run before any renderer is built, because the constructor bakes its model
 * from that layer.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_5601;
import net.minecraft.class_5617;
import net.minecraft.class_927;

import trep.got.entity.DeerEntity;

@Environment(EnvType.CLIENT)
public final class DeerEntityRenderer extends class_927<DeerEntity, DeerEntityModel> {
	private static final class_5601 MODEL_LAYER = new class_5601(class_2960.method_60655("agob", "deer"), "main");
	private static final class_2960[] TEXTURES = new class_2960[] {
		class_2960.method_60655("agob", "textures/entity/deer/deer_1.png"),
		class_2960.method_60655("agob", "textures/entity/deer/deer_2.png"),
		class_2960.method_60655("agob", "textures/entity/deer/deer_3.png")
	};

	public DeerEntityRenderer(class_5617.class_5618 context) {
		super(context, new DeerEntityModel(context.method_32167(MODEL_LAYER)), 0.6F);
	}

	public static void initialize() {
		EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, DeerEntityModel::getTexturedModelData);
	}

	@Override
	public class_2960 method_3931(DeerEntity entity) {
		// Variants are 1-based; clamp into the texture table
		int variant = Math.max(0, Math.min(TEXTURES.length - 1, entity.getVariant() - 1));
		// Out-of-range variants fall to the nearest end: 0 or below gives the first texture, 1 to
		// 3 map to indexes 0 to 2, and 5 gives the third.
		return TEXTURES[variant];
	}
}
