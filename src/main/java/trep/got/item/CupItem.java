/*
 * Empty cup item that places its cup block when used on a block, through the shared placement
 * helper.
 */
package trep.got.item;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;

import trep.got.block.CupBlock;

public final class CupItem extends class_1792 {
	private final CupBlock cupBlock;

	public CupItem(CupBlock cupBlock, class_1792.class_1793 settings) {
		super(settings);
		this.cupBlock = cupBlock;
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		// Places an empty cup: FILLED is false and -1 is passed as the liquid colour.
		return CupPlacementHelper.placeCup(context, this.cupBlock, false, -1);
	}
}
