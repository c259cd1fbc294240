/*
 * Maps drink stacks to the cup block they are placed as and to the RGB liquid colour stored with
 * that block; a stack counts as filled only when its item is a BrewItem.
 */
package trep.got.item;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;

import trep.got.registry.GotBlocks;
import trep.got.registry.GotItems;

public final class CupLiquidColors {
	private CupLiquidColors() {
	}

	public static boolean isFilledCup(class_1799 stack) {
		return stack.method_7909() instanceof BrewItem;
	}

	/**
	 * Silver cups, whether empty or the empty form of a brew, use the silver cup block; every
	 * other item falls back to the plain cup block.
	 */
	public static class_2248 blockFor(class_1799 stack) {
		class_1792 item = stack.method_7909();
		if (item == GotItems.EMPTY_SILVER_CUP) {
			return GotBlocks.SILVER_CUP_BLOCK;
		}
		if (item instanceof BrewItem brew && brew.getEmptyCupItem() == GotItems.EMPTY_SILVER_CUP) {
			return GotBlocks.SILVER_CUP_BLOCK;
		}
		return GotBlocks.CUP_BLOCK;
	}

	/**
	 * Each listed drink is matched by item identity to its own 0xRRGGBB colour; any other item,
	 * including unlisted brews, gets 0x7FCBFF.
	 */
	public static int colorFor(class_1799 stack) {
		class_1792 item = stack.method_7909();
		if (item == GotItems.BEER) {
			return 0xC88A2F;
		}
		if (item == GotItems.APPLE_JUICE) {
			return 0xE9D77A;
		}
		if (item == GotItems.VODKA) {
			return 0xD9F1FF;
		}
		if (item == GotItems.NETHER_WART_STOUT) {
			return 0x4C2418;
		}
		if (item == GotItems.CHORUS_FRUIT_CIDER) {
			return 0xA56FE2;
		}
		if (item == GotItems.MELON_MEAD) {
			return 0xD7B85E;
		}
		if (item == GotItems.CARROT_LAGER) {
			return 0xD68B2B;
		}
		if (item == GotItems.BEETROOT_BREW) {
			return 0xA51D2D;
		}
		if (item == GotItems.PUMPKIN_ALE) {
			return 0xB86A1F;
		}
		if (item == GotItems.SWEET_BERRY_WINE) {
			return 0x6E234E;
		}
		if (item == GotItems.KELP_KOMBUCHA) {
			return 0x4C8E6B;
		}
		if (item == GotItems.GLOW_BERRY_GOSE) {
			return 0xF0BE55;
		}
		if (item == GotItems.RED_WINE_SILVER_CUP) {
			return 0x6E1622;
		}
		if (item == GotItems.WHITE_WINE_SILVER_CUP) {
			return 0xE6D690;
		}
		if (item == GotItems.SPOILED_BREW) {
			return 0x6A6841;
		}
		return 0x7FCBFF;
	}
}
