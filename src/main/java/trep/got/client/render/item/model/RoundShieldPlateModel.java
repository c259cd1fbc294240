/*
 * Approximates a round shield plate with eight rectangles spanning -8..8 on both axes. Four 8-wide
 * by 6-tall quadrants meet at the origin, and four 6-wide by 2-tall strips extend them to y=±8.
 * The UV pairs vary per piece and are sometimes reversed, which flips the texture within that
 * piece.
 */
package trep.got.client.render.item.model;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class RoundShieldPlateModel extends GotShieldPlateModel {
	/**
	 * This is the single shared instance, since the constructor is private.
	 */
	public static final RoundShieldPlateModel INSTANCE = new RoundShieldPlateModel();

	private static final List<Quad> PLATE = List.of(
			new Quad(-8.0F, 0.0F, 0.0F, 6.0F, 0.390625F, 0.0625F, 0.265625F, 0.15625F),
			new Quad(-8.0F, -6.0F, 0.0F, 0.0F, 0.375F, 0.15625F, 0.25F, 0.0625F),
			new Quad(0.0F, -6.0F, 8.0F, 0.0F, 0.265625F, 0.125F, 0.390625F, 0.03125F),
			new Quad(0.0F, 0.0F, 8.0F, 6.0F, 0.265625F, 0.078125F, 0.390625F, 0.171875F),
			new Quad(0.0F, 6.0F, 6.0F, 8.0F, 0.28125F, 0.109375F, 0.375F, 0.140625F),
			new Quad(-6.0F, 6.0F, 0.0F, 8.0F, 0.375F, 0.109375F, 0.28125F, 0.140625F),
			new Quad(-6.0F, -8.0F, 0.0F, -6.0F, 0.375F, 0.140625F, 0.28125F, 0.109375F),
			new Quad(0.0F, -8.0F, 6.0F, -6.0F, 0.265625F, 0.09375F, 0.359375F, 0.0625F)
	);

	private RoundShieldPlateModel() {
	}

	@Override
	protected List<Quad> getPlateQuads() {
		return PLATE;
	}
}
