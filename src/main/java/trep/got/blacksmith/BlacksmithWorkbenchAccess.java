/*
 * Resolves a furnace-and-table workbench pair from a clicked part of either multiblock, then opens
 * the blacksmith screen for a server player unless a crafting session is already active at that
 * pair. findPair maps the clicked block to its structure origin and searches a box around that
 * origin for the other machine. It accepts the pair only when collectParts finds both structures
 * complete and areAttached finds a furnace part and a table part at distance 1. isStillValid
 * repeats the block and attachment checks and adds a distance limit, and cancelActiveSession uses
 * the same lookup to end a session. The nested Factory builds the group, recipe and kingdom data
 * sent when the screen opens.
 */
package trep.got.blacksmith;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

import trep.got.block.AbstractMultiBlockMachineBlock;
import trep.got.block.BlacksmithFurnaceBlock;
import trep.got.block.BlacksmithTableBlock;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotMainQuests;
import trep.got.registry.GotRecipes;

/**
 * Holds only static helpers, so the constructor is private.
 */
public final class BlacksmithWorkbenchAccess {
	private BlacksmithWorkbenchAccess() {
	}

	/**
	 * Returns field_5812 when world.field_9236 is set, and field_5811 when the world or player is
	 * not the server type or no complete attached pair exists. Otherwise it returns field_21466,
	 * whether or not a screen was opened.
	 */
	public static class_1269 tryOpen(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
		if (world.field_9236) {
			return class_1269.field_5812;
		}

		if (!(world instanceof class_3218 serverWorld) || !(player instanceof class_3222 serverPlayer)) {
			return class_1269.field_5811;
		}

		WorkbenchPair pair = findPair(serverWorld, pos, state);

		if (pair == null) {
			return class_1269.field_5811;
		}

		// An active session at this pair still counts as handled, but no second screen is opened
		// onto it.
		if (BlacksmithCrafting.isStationActive(serverWorld, pair)) {
			return class_1269.field_21466;
		}

		openWorkbenchScreen(serverPlayer, serverWorld, pair);
		return class_1269.field_21466;
	}

	/**
	 * The quest hook is called right after method_17355 on every call, so callers other than
	 * tryOpen also advance it.
	 */
	public static void openWorkbenchScreen(class_3222 player, class_3218 world, WorkbenchPair pair) {
		player.method_17355(new Factory(world, pair));
		GotMainQuests.onBlacksmithScreenOpened(player);
	}

	/**
	 * Uses the same pair lookup as tryOpen, so a broken or detached structure yields no pair and
	 * nothing is cancelled.
	 */
	public static void cancelActiveSession(class_1937 world, class_2338 pos, class_2680 state) {
		if (!(world instanceof class_3218 serverWorld)) {
			return;
		}

		WorkbenchPair pair = findPair(serverWorld, pos, state);

		if (pair != null) {
			BlacksmithCrafting.cancelSession(serverWorld, pair);
		}
	}

	@Nullable
	public static WorkbenchPair findPair(class_1937 world, class_2338 pos, class_2680 state) {
		if (!(state.method_26204() instanceof AbstractMultiBlockMachineBlock machineBlock)) {
			return null;
		}

		class_2338 origin = machineBlock.getOriginForScreen(pos, state);
		class_2680 originState = world.method_8320(origin);

		// The part properties of the clicked block point at its origin; if that cell is not the
		// same block, the structure is incomplete and no pair is formed.
		if (!originState.method_27852(state.method_26204())) {
			return null;
		}

		// The clicked machine becomes the primary side and the other block type is searched for;
		// any non-furnace machine block is taken as the table side.
		boolean currentIsFurnace = state.method_26204() instanceof BlacksmithFurnaceBlock;
		class_2248 furnaceBlock = currentIsFurnace
			? state.method_26204()
			: GotBlocks.BLACKSMITH_FURNACE;
		class_2248 tableBlock = currentIsFurnace
			? GotBlocks.BLACKSMITH_TABLE
			: state.method_26204();

		// The last argument tells findAttachedOrigin which side the primary origin is, so it
		// passes false when searching from a table for a furnace.
		class_2338 furnaceOrigin = currentIsFurnace ? origin : findAttachedOrigin(world, origin, furnaceBlock, tableBlock, false);
		class_2338 tableOrigin = currentIsFurnace ? findAttachedOrigin(world, origin, tableBlock, furnaceBlock, true) : origin;

		if (furnaceOrigin == null || tableOrigin == null) {
			return null;
		}

		// The record always stores the furnace origin first, whichever block was clicked.
		return areAttached(world, furnaceOrigin, tableOrigin) ? new WorkbenchPair(furnaceOrigin, tableOrigin) : null;
	}

	/**
	 * Fails for non-server worlds, when method_31481 is true for the player, when either origin no
	 * longer holds its block type, or when the two structures are no longer complete and attached.
	 * The reference point uses the x and z midpoint and the lower y of the two origins, each plus
	 * 0.5: furnace origin (10,64,5) and table origin (12,64,5) give (11.5, 64.5, 5.5), and
	 * method_5649 of that point must not exceed 64.0.
	 */
	public static boolean isStillValid(class_1937 world, WorkbenchPair pair, class_1657 player) {
		if (!(world instanceof class_3218) || player.method_31481()) {
			return false;
		}

		class_2680 furnaceState = world.method_8320(pair.furnaceOrigin());
		class_2680 tableState = world.method_8320(pair.tableOrigin());

		if (!(furnaceState.method_26204() instanceof BlacksmithFurnaceBlock) || !(tableState.method_26204() instanceof BlacksmithTableBlock)) {
			return false;
		}

		if (!areAttached(world, pair.furnaceOrigin(), pair.tableOrigin())) {
			return false;
		}

		double centerX = (pair.furnaceOrigin().method_10263() + pair.tableOrigin().method_10263()) * 0.5D + 0.5D;
		double centerY = Math.min(pair.furnaceOrigin().method_10264(), pair.tableOrigin().method_10264()) + 0.5D;
		double centerZ = (pair.furnaceOrigin().method_10260() + pair.tableOrigin().method_10260()) * 0.5D + 0.5D;

		return player.method_5649(centerX, centerY, centerZ) <= 64.0D;
	}

	@Nullable
	private static class_2338 findAttachedOrigin(
		class_1937 world,
		class_2338 primaryOrigin,
		class_2248 targetBlock,
		class_2248 primaryBlock,
		boolean primaryIsFurnace
	) {
		// Scans a box from (-3,-1,-3) to (3,2,3) around the primary origin, 7 by 4 by 7 = 196
		// positions, and returns the first candidate origin that is attached. Several parts of one
		// candidate can map to the same origin, so it may be checked more than once.
		for (class_2338 searchPos : class_2338.method_10097(primaryOrigin.method_10069(-3, -1, -3), primaryOrigin.method_10069(3, 2, 3))) {
			class_2680 candidateState = world.method_8320(searchPos);

			// The candidate must be a multiblock machine so its own origin can be computed from
			// its part properties.
			if (!candidateState.method_27852(targetBlock) || !(candidateState.method_26204() instanceof AbstractMultiBlockMachineBlock machineBlock)) {
				continue;
			}

			class_2338 candidateOrigin = machineBlock.getOriginForScreen(searchPos, candidateState);
			class_2680 candidateOriginState = world.method_8320(candidateOrigin);

			if (!candidateOriginState.method_27852(targetBlock)) {
				continue;
			}

			// areAttached takes the furnace origin first, so the roles are swapped to match
			// primaryIsFurnace.
			class_2338 furnaceOrigin = primaryIsFurnace ? primaryOrigin : candidateOrigin;
			class_2338 tableOrigin = primaryIsFurnace ? candidateOrigin : primaryOrigin;

			if (areAttached(world, furnaceOrigin, tableOrigin)) {
				return candidateOrigin;
			}
		}

		return null;
	}

	/**
	 * The furnace is read as 2 by 2 by 2 (8 parts) and the table as 2 by 2 by 1 (4 parts), so at
	 * most 32 pairs are compared. An empty list means that structure is incomplete, which rules
	 * out attachment.
	 */
	private static boolean areAttached(class_1937 world, class_2338 furnaceOrigin, class_2338 tableOrigin) {
		List<class_2338> furnaceParts = collectParts(world, furnaceOrigin, 2, 2, 2, GotBlocks.BLACKSMITH_FURNACE);
		List<class_2338> tableParts = collectParts(world, tableOrigin, 2, 2, 1, GotBlocks.BLACKSMITH_TABLE);

		if (furnaceParts.isEmpty() || tableParts.isEmpty()) {
			return false;
		}

		for (class_2338 furnacePos : furnaceParts) {
			for (class_2338 tablePos : tableParts) {
				if (furnacePos.method_19455(tablePos) == 1) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Walks every cell from the origin using the origin's facing and returns an empty list as soon
	 * as one cell is not the given block, so partial structures give no parts. Complete results
	 * are sorted by y, then x, then z.
	 */
	private static List<class_2338> collectParts(
		class_1937 world,
		class_2338 origin,
		int width,
		int depth,
		int height,
		class_2248 block
	) {
		class_2680 originState = world.method_8320(origin);

		if (!originState.method_27852(block)) {
			return List.of();
		}

		List<class_2338> positions = new ArrayList<>();
		class_2350 facing = originState.method_11654(AbstractMultiBlockMachineBlock.FACING);

		for (int partY = 0; partY < height; partY++) {
			for (int partZ = 0; partZ < depth; partZ++) {
				for (int partX = 0; partX < width; partX++) {
					class_2338 partPos = offset(origin, facing, partX, partZ, partY);

					if (!world.method_8320(partPos).method_27852(block)) {
						return List.of();
					}

					positions.add(partPos);
				}
			}
		}

		positions.sort(Comparator.comparingInt(class_2382::method_10264).thenComparingInt(class_2382::method_10263).thenComparingInt(class_2382::method_10260));
		return positions;
	}

	/**
	 * Uses the same layout rule as the block class's offset: partX steps toward method_10170 of
	 * facing, partZ toward the opposite of facing, partY upward. It is kept here as a static copy
	 * because the block's version is an instance method.
	 */
	private static class_2338 offset(class_2338 origin, class_2350 facing, int partX, int partZ, int partY) {
		class_2350 right = facing.method_10170();
		class_2350 back = facing.method_10153();
		return origin.method_10079(right, partX).method_10079(back, partZ).method_10086(partY);
	}

	public record WorkbenchPair(class_2338 furnaceOrigin, class_2338 tableOrigin) {
	}

	/**
	 * Captures the server world and the pair. createMenu calls getScreenOpeningData as well, so
	 * the server handler gets data built the same way as the data sent to the client.
	 */
	private record Factory(class_3218 world, WorkbenchPair pair) implements ExtendedScreenHandlerFactory<BlacksmithScreenOpeningData> {
		@Override
		public BlacksmithScreenOpeningData getScreenOpeningData(class_3222 player) {
			// Keeps only groups whose kingdom is in kingdomTabs, ordered by order and then by
			// displayName.
			List<BlacksmithGroupDefinition> groups = BlacksmithGroupRegistry.getAll().stream()
				.filter(group -> BlacksmithKingdomUnlocks.kingdomTabs().contains(group.kingdomId()))
				.sorted(Comparator.comparingInt(BlacksmithGroupDefinition::order).thenComparing(BlacksmithGroupDefinition::displayName))
				.toList();
			// Every recipe of GotRecipes.BLACKSMITH_TYPE is turned into a display record with one
			// preview stack per ingredient. The kingdom filter runs after this mapping, so
			// previews are also built for recipes that are then dropped.
			List<BlacksmithRecipeDisplay> recipes = world.method_8433()
				.method_30027(GotRecipes.BLACKSMITH_TYPE)
				.stream()
				.map(entry -> {
					BlacksmithRecipe recipe = entry.comp_1933();
					List<class_1799> previews = recipe.ingredients().stream()
						.map(BlacksmithRecipeIngredient::createPreviewStack)
						.toList();

					return new BlacksmithRecipeDisplay(
						entry.comp_1932(),
						recipe.kingdomId(),
						recipe.groupId(),
						recipe.order(),
						recipe.requiredSmithingLevel(),
						recipe.speed(),
						recipe.result(),
						previews
					);
				})
				.filter(recipe -> BlacksmithKingdomUnlocks.kingdomTabs().contains(recipe.kingdomId()))
				.sorted(BlacksmithRecipeSorting.displayComparator())
				.toList();
			// A player with no own kingdom is sent an empty string in place of an id.
			class_2960 ownKingdomId = BlacksmithKingdomUnlocks.getOwnKingdomId(player);

			return new BlacksmithScreenOpeningData(
				pair.furnaceOrigin(),
				pair.tableOrigin(),
				groups,
				recipes,
				ownKingdomId == null ? "" : ownKingdomId.toString(),
				BlacksmithKingdomUnlocks.unlockedKingdomIds(player),
				BlacksmithKingdomUnlocks.talkedKingdomIds(player),
				BlacksmithKingdomUnlocks.nextIntelligenceRequirement(player)
			);
		}

		@Override
		public class_2561 method_5476() {
			// The screen title uses the blacksmith furnace translation key, whichever block was
			// clicked.
			return class_2561.method_43471("block.agob.blacksmith_furnace");
		}

		@Override
		public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
			// The cast relies on the player being a class_3222; tryOpen only opens the screen for
			// that type.
			return BlacksmithScreenHandler.createServer(syncId, playerInventory, world, pair, getScreenOpeningData((class_3222) player));
		}
	}
}
