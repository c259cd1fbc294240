/*
 * Shapes the kite shield plate from seven non-overlapping rectangles. A 10-wide body spans y
 * 0..10, a 6-wide strip sits just below it, and three prongs reach y=-6 and y=-7. A 2-wide tip,
 * split into two 1-wide columns, reaches y=-10.
 */
package trep.got.client.render.item.model;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class KiteShieldPlateModel extends GotShieldPlateModel {
	/**
	 * This is the single shared instance, since the constructor is private.
	 */
	public static final KiteShieldPlateModel INSTANCE = new KiteShieldPlateModel();

	/**
	 * Several entries have u1 > u2, so those pieces show their texture region mirrored. The body
	 * uses the same texture region as the square plate.
	 */
	private static final List<Quad> PLATE = List.of(
			new Quad(-5.0F, 0.0F, 5.0F, 10.0F, 0.234375F, 0.03125F, 0.390625F, 0.1875F),
			new Quad(-3.0F, -6.0F, -1.0F, -1.0F, 0.3125F, 0.171875F, 0.28125F, 0.25F),
			new Quad(1.0F, -6.0F, 3.0F, -1.0F, 0.390625F, 0.265625F, 0.359375F, 0.34375F),
			new Quad(-1.0F, -7.0F, 1.0F, -1.0F, 0.328125F, 0.21875F, 0.296875F, 0.3125F),
			new Quad(-3.0F, -1.0F, 3.0F, 0.0F, 0.25F, 0.046875F, 0.34375F, 0.0625F),
			new Quad(0.0F, -10.0F, 1.0F, -7.0F, 0.328125F, 0.203125F, 0.3125F, 0.25F),
			new Quad(-1.0F, -10.0F, 0.0F, -7.0F, 0.28125F, 0.109375F, 0.296875F, 0.15625F)
	);

	private KiteShieldPlateModel() {
	}

	@Override
	protected List<Quad> getPlateQuads() {
		return PLATE;
	}
}
