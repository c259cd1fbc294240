/*
 * Draws direwolf entities with DirewolfEntityModel. It picks one of four textures from the
 * entity's variant and scales the model before it is drawn. initialize registers the model layer
 * that the constructor later fetches, so it has to run before any renderer is built.
 */
package trep.got.client.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5601;
import net.minecraft.class_5617;
import net.minecraft.class_927;

import trep.got.entity.DirewolfEntity;

@Environment(EnvType.CLIENT)
public final class DirewolfEntityRenderer extends class_927<DirewolfEntity, DirewolfEntityModel> {
	/**
	 * One key shared by initialize and the constructor, so the layer that is registered is the
	 * same one that is looked up.
	 */
	private static final class_5601 MODEL_LAYER = new class_5601(class_2960.method_60655("agob", "direwolf"), "main");
	private static final class_2960[] TEXTURES = {
		class_2960.method_60655("agob", "textures/entity/direwolf/wolf_1.png"),
		class_2960.method_60655("agob", "textures/entity/direwolf/wolf_2.png"),
		class_2960.method_60655("agob", "textures/entity/direwolf/wolf_3.png"),
		class_2960.method_60655("agob", "textures/entity/direwolf/wolf_4.png")
	};

	public DirewolfEntityRenderer(class_5617.class_5618 context) {
		super(context, new DirewolfEntityModel(context.method_32167(MODEL_LAYER)), 0.75F);
	}

	public static void initialize() {
		EntityModelLayerRegistry.registerModelLayer(MODEL_LAYER, DirewolfEntityModel::getTexturedModelData);
	}

	@Override
	public class_2960 method_3931(DirewolfEntity entity) {
		// The variant is counted from 1 and clamped into index 0 to 3: variant 1 gives 0, 4 gives
		// 3, 0 or below gives 0, and 7 gives 3.
		int index = Math.max(0, Math.min(TEXTURES.length - 1, entity.getDirewolfVariant() - 1));
		return TEXTURES[index];
	}

	@Override
	protected void method_4042(DirewolfEntity entity, class_4587 matrices, float amount) {
		// A uniform scale on all three axes: 0.8 when method_6109 is true, otherwise 1.45.
		float scale = entity.method_6109() ? 0.8F : 1.45F;
		matrices.method_22905(scale, scale, scale);
	}
}
