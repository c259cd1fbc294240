/*
 * Backs the blacksmith workbench screen on both sides, with the opening data shared by the server
 * and client instances. Only the server instance holds the world, the workbench pair and the
 * loaded recipe entries. A button click carries one id that encodes both an action and an index:
 * unlock the kingdom group at that index, or craft the recipe at that index. Crafting checks the
 * smithing level and the station state, then reserves matching inventory items. It removes those
 * items only after every ingredient has matched, and hands them to a crafting session, returning
 * them if the session fails to start.
 */
package trep.got.blacksmith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8786;

import org.jetbrains.annotations.Nullable;

import trep.got.item.BlacksmithHammerRules;
import trep.got.registry.GotRecipes;
import trep.got.registry.GotScreenHandlers;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;

public final class BlacksmithScreenHandler extends class_1703 {
	/**
	 * Ids 500 to 999 map to group indexes and ids from 1000 up map to recipe indexes.
	 * getUnlockButtonId and getCraftButtonId build these ids, and method_7604 decodes them.
	 */
	private static final int UNLOCK_BUTTON_BASE = 500;
	private static final int CRAFT_BUTTON_BASE = 1000;

	@Nullable
	private final class_3218 world;
	@Nullable
	private final BlacksmithWorkbenchAccess.WorkbenchPair pair;
	/**
	 * Holds the recipe entries in the order of openingData.recipes(), so a craft button index
	 * picks its entry directly; the list is empty on the client.
	 */
	private final List<class_8786<BlacksmithRecipe>> serverRecipes;
	private final BlacksmithScreenOpeningData openingData;

	private BlacksmithScreenHandler(int syncId, @Nullable class_3218 world, @Nullable BlacksmithWorkbenchAccess.WorkbenchPair pair, List<class_8786<BlacksmithRecipe>> serverRecipes, BlacksmithScreenOpeningData openingData) {
		super(GotScreenHandlers.BLACKSMITH_FURNACE, syncId);
		this.world = world;
		this.pair = pair;
		this.serverRecipes = serverRecipes;
		this.openingData = openingData;
	}

	/**
	 * Indexes the world's blacksmith recipes by id, then lines them up in the order of the
	 * displays sent to the client. Display ids with no loaded recipe are dropped.
	 */
	public static BlacksmithScreenHandler createServer(int syncId, class_1661 inventory, class_3218 world, BlacksmithWorkbenchAccess.WorkbenchPair pair, BlacksmithScreenOpeningData openingData) {
		Map<class_2960, class_8786<BlacksmithRecipe>> recipesById = new HashMap<>();
		for (class_8786<BlacksmithRecipe> entry : world.method_8433().method_30027(GotRecipes.BLACKSMITH_TYPE)) {
			recipesById.put(entry.comp_1932(), entry);
		}

		List<class_8786<BlacksmithRecipe>> sortedRecipes = openingData.recipes().stream()
				.map(display -> recipesById.get(display.recipeId()))
				.filter(Objects::nonNull)
				.toList();
		return new BlacksmithScreenHandler(syncId, world, pair, sortedRecipes, openingData);
	}

	/**
	 * Has no world or pair, so method_7604 rejects every click and method_7597 always returns
	 * true.
	 */
	public static BlacksmithScreenHandler createClient(int syncId, class_1661 inventory, BlacksmithScreenOpeningData openingData) {
		return new BlacksmithScreenHandler(syncId, null, null, List.of(), openingData);
	}

	public BlacksmithScreenOpeningData getOpeningData() {
		return openingData;
	}

	@Nullable
	public BlacksmithWorkbenchAccess.WorkbenchPair getPair() {
		return pair;
	}

	/**
	 * Returns 1000 plus the display's index, so the third recipe gives 1002. Returns -1 if the id
	 * is not listed.
	 */
	public int getCraftButtonId(class_2960 recipeId) {
		for (int index = 0; index < openingData.recipes().size(); index++) {
			if (openingData.recipes().get(index).recipeId().equals(recipeId)) {
				return CRAFT_BUTTON_BASE + index;
			}
		}
		return -1;
	}

	/**
	 * Returns 500 plus the group's index, so the first group gives 500. Returns -1 if the kingdom
	 * is not listed.
	 */
	public int getUnlockButtonId(class_2960 kingdomId) {
		for (int index = 0; index < openingData.groups().size(); index++) {
			if (openingData.groups().get(index).kingdomId().equals(kingdomId)) {
				return UNLOCK_BUTTON_BASE + index;
			}
		}
		return -1;
	}

	@Override
	public boolean method_7604(class_1657 player, int id) {
		if (world == null || pair == null) {
			return false;
		}

		if (id >= UNLOCK_BUTTON_BASE && id < CRAFT_BUTTON_BASE) {
			return this.unlockKingdom(player, id - UNLOCK_BUTTON_BASE);
		}
		if (id < CRAFT_BUTTON_BASE) {
			return false;
		}

		int recipeIndex = id - CRAFT_BUTTON_BASE;
		if (recipeIndex < 0 || recipeIndex >= this.serverRecipes.size()) {
			return false;
		}

		if (!this.method_7597(player)) {
			return false;
		}

		return this.craft(player, this.serverRecipes.get(recipeIndex));
	}

	/**
	 * Unlocks only when the player is a server player who still has valid access, the group index
	 * is in range, canUnlock passes, and the skill profile accepts the unlock. After that it
	 * reopens the workbench screen for the player.
	 */
	private boolean unlockKingdom(class_1657 player, int groupIndex) {
		if (!(player instanceof class_3222 serverPlayer) || !this.method_7597(player)) {
			return false;
		}
		if (groupIndex < 0 || groupIndex >= this.openingData.groups().size()) {
			return false;
		}

		class_2960 kingdomId = this.openingData.groups().get(groupIndex).kingdomId();
		if (!BlacksmithKingdomUnlocks.canUnlock(serverPlayer, kingdomId)) {
			return false;
		}

		if (!(serverPlayer instanceof PlayerSkillHolder skillHolder)) {
			return false;
		}
		if (!skillHolder.got$getSkillProfile().unlockBlacksmithKingdom(kingdomId)) {
			return false;
		}

		BlacksmithWorkbenchAccess.openWorkbenchScreen(serverPlayer, this.world, this.pair);
		return true;
	}

	/**
	 * Finds one inventory slot per ingredient. Per-slot reservations stop two ingredients from
	 * counting the same items twice.
	 */
	private boolean craft(class_1657 player, class_8786<BlacksmithRecipe> recipeEntry) {
		BlacksmithRecipe recipe = recipeEntry.comp_1933();
		if (!this.meetsSmithingRequirement(player, recipe)) {
			return false;
		}
		if (!(player instanceof class_3222 serverPlayer) || this.world == null || this.pair == null) {
			return false;
		}
		if (BlacksmithCrafting.isStationActive(this.world, this.pair)) {
			return false;
		}

		class_1661 inventory = player.method_31548();
		Map<Integer, Integer> reservations = new HashMap<>();
		List<class_1799> reservedStacks = new ArrayList<>();

		for (BlacksmithRecipeIngredient ingredient : recipe.ingredients()) {
			class_1799 preview = ingredient.createPreviewStack();
			boolean hammerRequirement = BlacksmithHammerRules.isHammer(preview);
			int matchedSlot = -1;

			// A hammer ingredient needs a hammer stack with enough unreserved items. A stack for
			// which method_7963 is true matches only when none of it is reserved and the
			// ingredient count is exactly one. Any other stack needs its count minus the reserved
			// amount to reach the ingredient count. For example, a stack of 5 with 3 reserved can
			// serve a count of 2 but not 3.
			for (int slot = 0; slot < inventory.method_5439(); slot++) {
				class_1799 stack = inventory.method_5438(slot);
				int reserved = reservations.getOrDefault(slot, 0);
				if (stack.method_7960() || !ingredient.ingredient().method_8093(stack)) {
					continue;
				}
				if (hammerRequirement) {
					if (BlacksmithHammerRules.isHammer(stack) && (stack.method_7947() - reserved) >= ingredient.count()) {
						matchedSlot = slot;
						break;
					}
					continue;
				}
				if (stack.method_7963()) {
					if (reserved <= 0 && ingredient.count() == 1) {
						matchedSlot = slot;
						break;
					}
					continue;
				}
				if ((stack.method_7947() - reserved) >= ingredient.count()) {
					matchedSlot = slot;
					break;
				}
			}

			// One unmatched ingredient aborts the craft before anything has been removed.
			if (matchedSlot < 0) {
				return false;
			}
			// A hammer only has to be present; it is not consumed.
			if (hammerRequirement) {
				continue;
			}

			reservations.put(matchedSlot, reservations.getOrDefault(matchedSlot, 0) + ingredient.count());
			// Records a stack of the ingredient count built from the slot before the removal loop
			// below changes that slot.
			reservedStacks.add(inventory.method_5438(matchedSlot).method_46651(ingredient.count()));
		}

		// Removal happens only here, after every ingredient has matched.
		for (Map.Entry<Integer, Integer> reservation : reservations.entrySet()) {
			class_1799 stack = inventory.method_5438(reservation.getKey());
			stack.method_7934(reservation.getValue());
		}

		// If the session does not start, each reserved stack is offered back to the player's
		// inventory.
		if (!BlacksmithCrafting.startSession(serverPlayer, this.world, this.pair, recipeEntry.comp_1932(), recipe, reservedStacks)) {
			for (int index = 0; index < reservedStacks.size(); index++) {
				player.method_31548().method_7398(reservedStacks.get(index));
			}
			return false;
		}

		serverPlayer.method_7346();
		return true;
	}

	/**
	 * A player without a skill profile passes only when the recipe needs level 0 or less.
	 * Otherwise the smithing points must reach the required level.
	 */
	private static boolean meetsSmithingRequirement(class_1657 player, BlacksmithRecipe recipe) {
		if (!(player instanceof PlayerSkillHolder skillHolder)) {
			return recipe.requiredSmithingLevel() <= 0;
		}
		return skillHolder.got$getSkillProfile().get(SkillAttributeType.SMITHING).getPoints() >= recipe.requiredSmithingLevel();
	}

	private static int calculateCraftingReputationExperience(BlacksmithRecipe recipe) {
		return recipe.ingredients().stream()
				.map(BlacksmithRecipeIngredient::createPreviewStack)
				.filter(stack -> !stack.method_7963())
				.mapToInt(class_1799::method_7947)
				.sum();
	}

	@Override
	public class_1799 method_7601(class_1657 player, int slot) {
		return class_1799.field_8037;
	}

	@Override
	public boolean method_7597(class_1657 player) {
		if (this.world == null || this.pair == null) {
			return true;
		}
		return BlacksmithWorkbenchAccess.isStillValid(this.world, this.pair, player) && !BlacksmithCrafting.isStationActive(this.world, this.pair);
	}
}
