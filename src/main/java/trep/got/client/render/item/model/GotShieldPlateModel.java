/*
 * Draws shield banner art as flat, tinted quads whose shape a subclass supplies through
 * getPlateQuads. renderBanner first draws the base layer with sprite field_21557 tinted by the
 * base colour. It then draws each pattern layer with that pattern's sprite and colour, all over
 * the same quads. Each quad becomes four vertices on one plane at a fixed Z, with x and y scaled
 * from sixteenths and a normal of (0, 0, -1).
 */
package trep.got.client.render.item.model;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1088;
import net.minecraft.class_1767;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4722;
import net.minecraft.class_4730;
import net.minecraft.class_5253;
import net.minecraft.class_9307;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public abstract class GotShieldPlateModel {
	/**
	 * Quad coordinates are in sixteenths, so an x of -8 becomes -0.5.
	 */
	private static final float MODEL_SCALE = 1.0F / 16.0F;
	/**
	 * Every vertex of every layer uses this same depth, so all layers lie on one plane.
	 */
	private static final float Z_OFFSET = 0.0624375F;

	public final void renderBanner(
			class_4587 matrices,
			class_4597 vertexConsumers,
			int light,
			int overlay,
			class_1767 baseColor,
			class_9307 patterns,
			boolean glint
	) {
		renderLayer(getPlateQuads(), matrices, vertexConsumers, class_1088.field_21557, baseColor, light, overlay, glint);
		// At most 16 pattern layers are drawn, and any further entries are ignored.
		for (int i = 0; i < patterns.comp_2428().size() && i < 16; i++) {
			class_9307.class_9308 layer = patterns.comp_2428().get(i);
			renderLayer(getPlateQuads(), matrices, vertexConsumers, class_4722.method_33083(layer.comp_2429()), layer.comp_2430(), light, overlay, glint);
		}
	}

	protected abstract List<Quad> getPlateQuads();

	private static void renderLayer(
			List<Quad> quads,
			class_4587 matrices,
			class_4597 vertexConsumers,
			class_4730 spriteId,
			class_1767 color,
			int light,
			int overlay,
			boolean glint
	) {
		class_1058 sprite = spriteId.method_24148();
		// The consumer is obtained from spriteId with the caller's glint flag, then passed through
		// the sprite before any quads are written.
		class_4588 atlasConsumer = spriteId.method_30001(vertexConsumers, atlasId -> class_4722.method_24067(), glint);
		class_4588 consumer = sprite.method_24108(atlasConsumer);
		class_4587.class_4665 entry = matrices.method_23760();
		Matrix4f positionMatrix = entry.method_23761();
		// Splits the colour into channels scaled to 0..1. For example, 0xFF8000 gives red 1.0,
		// green about 0.502 and blue 0. Alpha is always 1.
		int rgb = color.method_7787();
		float red = class_5253.class_5254.method_27765(rgb) / 255.0F;
		float green = class_5253.class_5254.method_27766(rgb) / 255.0F;
		float blue = class_5253.class_5254.method_27767(rgb) / 255.0F;

		// Writes corners in the order (x1,y2), (x2,y2), (x2,y1), (x1,y1). u1 and u2 pair with x1
		// and x2, and v1 and v2 pair with y1 and y2, so a Quad with u1 > u2 shows its texture
		// mirrored horizontally.
		for (Quad quad : quads) {
			consumer.method_22918(positionMatrix, quad.x1() * MODEL_SCALE, quad.y2() * MODEL_SCALE, Z_OFFSET)
					.method_22915(red, green, blue, 1.0F)
					.method_22913(quad.u1(), quad.v2())
					.method_22922(overlay)
					.method_60803(light)
					.method_60831(entry, 0.0F, 0.0F, -1.0F);
			consumer.method_22918(positionMatrix, quad.x2() * MODEL_SCALE, quad.y2() * MODEL_SCALE, Z_OFFSET)
					.method_22915(red, green, blue, 1.0F)
					.method_22913(quad.u2(), quad.v2())
					.method_22922(overlay)
					.method_60803(light)
					.method_60831(entry, 0.0F, 0.0F, -1.0F);
			consumer.method_22918(positionMatrix, quad.x2() * MODEL_SCALE, quad.y1() * MODEL_SCALE, Z_OFFSET)
					.method_22915(red, green, blue, 1.0F)
					.method_22913(quad.u2(), quad.v1())
					.method_22922(overlay)
					.method_60803(light)
					.method_60831(entry, 0.0F, 0.0F, -1.0F);
			consumer.method_22918(positionMatrix, quad.x1() * MODEL_SCALE, quad.y1() * MODEL_SCALE, Z_OFFSET)
					.method_22915(red, green, blue, 1.0F)
					.method_22913(quad.u1(), quad.v1())
					.method_22922(overlay)
					.method_60803(light)
					.method_60831(entry, 0.0F, 0.0F, -1.0F);
		}
	}

	/**
	 * Holds a rectangle from (x1,y1) to (x2,y2) in sixteenths, plus the texture coordinates used
	 * at those two corners.
	 */
	@Environment(EnvType.CLIENT)
	protected record Quad(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
	}
}
