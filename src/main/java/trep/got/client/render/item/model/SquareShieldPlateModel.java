/*
 * Shapes the square shield plate as one 10 by 10 rectangle centred on the origin, spanning -5..5
 * on both axes. It uses the same texture region as the kite plate's body.
 */
package trep.got.client.render.item.model;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SquareShieldPlateModel extends GotShieldPlateModel {
	public static final SquareShieldPlateModel INSTANCE = new SquareShieldPlateModel();

	private static final List<Quad> PLATE = List.of(
			new Quad(-5.0F, -5.0F, 5.0F, 5.0F, 0.234375F, 0.03125F, 0.390625F, 0.1875F)
	);

	private SquareShieldPlateModel() {
	}

	@Override
	protected List<Quad> getPlateQuads() {
		return PLATE;
	}
}
