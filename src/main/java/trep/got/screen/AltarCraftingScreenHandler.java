/*
 * Reuses the base crafting handler for the altar block, so reach is checked against
 * GotBlocks.ALTAR. Each method_7609 call is wrapped so that RuneCraftingContext holds the opening
 * player and an altar flag while the superclass recomputes.
 */
package trep.got.screen;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1714;
import net.minecraft.class_3914;

import trep.got.recipe.RuneCraftingContext;
import trep.got.registry.GotBlocks;

public final class AltarCraftingScreenHandler extends class_1714 {
	private final class_3914 altarContext;
	private final class_1657 owner;

	public AltarCraftingScreenHandler(int syncId, class_1661 playerInventory, class_3914 context) {
		super(syncId, playerInventory, context);
		this.altarContext = context;
		this.owner = playerInventory.field_7546;
	}

	public boolean method_7597(class_1657 player) {
		return method_17695(this.altarContext, player, GotBlocks.ALTAR);
	}

	public void method_7609(class_1263 inventory) {
		RuneCraftingContext.setCurrentPlayer(this.owner);
		RuneCraftingContext.setCurrentAltarCrafting(true);
		try {
			super.method_7609(inventory);
		} finally {
			RuneCraftingContext.clear();
		}
	}
}
