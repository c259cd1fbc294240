/*
 * Immutable description of a hireable troop type: its kingdom, stats, gear and the conditions a
 * hirer must meet. Each requirement has a has… check, a meets… test that passes when no
 * requirement is set, and a label method that returns an empty string when the requirement is
 * absent, so callers can show only non-empty labels. Religion, house and kingdom labels resolve
 * ids to display names through registries and fall back to the raw id.
 */
package trep.got.troop;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import trep.got.character.CharacterSelectionOption;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;
import trep.got.kingdom.ReputationRoute;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotKingdoms;

public record DynamicTroopDefinition(
		class_2960 id,
		class_2960 kingdomId,
		String displayName,
		DynamicTroopUnitType unitType,
		int tier,
		double baseHealth,
		double baseDamage,
		double baseSpeed,
		boolean villageSpawnOnly,
		@Nullable String requiredReligionId,
		@Nullable String requiredHouseId,
		List<String> disallowedHireKingdomIds,
		@Nullable ReputationTitle requiredReputationTitle,
		List<String> traits,
		List<class_2960> upgradeTargets,
		class_2960 skinTexture,
		class_2960 hireCostItem,
		int hireCostAmount,
		Map<class_1304, class_2960> equipment,
		Map<String, class_2960> mountEquipment
) {
	/**
	 * Copies every list and map so later changes to the caller's collections cannot reach the
	 * record; List.copyOf and Map.copyOf reject null collections, elements, keys and values with
	 * NullPointerException.
	 */
	public DynamicTroopDefinition {
		disallowedHireKingdomIds = List.copyOf(disallowedHireKingdomIds);
		traits = List.copyOf(traits);
		upgradeTargets = List.copyOf(upgradeTargets);
		equipment = Map.copyOf(equipment);
		mountEquipment = Map.copyOf(mountEquipment);
	}

	/**
	 * Returns null for a slot with no configured item; applyEquipment skips such slots.
	 */
	public class_2960 equipment(class_1304 slot) {
		return equipment.get(slot);
	}

	public class_2960 mountEquipment(String key) {
		return mountEquipment.get(key);
	}

	public boolean hasReputationRequirement() {
		return requiredReputationTitle != null;
	}

	public boolean hasReligionRequirement() {
		return requiredReligionId != null && !requiredReligionId.isBlank();
	}

	public boolean hasHouseRequirement() {
		return requiredHouseId != null && !requiredHouseId.isBlank();
	}

	public boolean hasDisallowedHireKingdoms() {
		return !disallowedHireKingdomIds.isEmpty();
	}

	/**
	 * A required title on a route other than NONE needs the same route and at least its tier, so a
	 * higher tier on another route still fails; a NONE-route requirement defers to isAtLeast.
	 */
	public boolean meetsReputationRequirement(@Nullable ReputationTitle currentTitle) {
		if (requiredReputationTitle == null) {
			return true;
		}
		if (currentTitle == null) {
			return false;
		}
		if (requiredReputationTitle.getRoute() != ReputationRoute.NONE) {
			return currentTitle.getRoute() == requiredReputationTitle.getRoute()
					&& currentTitle.getTier() >= requiredReputationTitle.getTier();
		}
		return currentTitle.isAtLeast(requiredReputationTitle);
	}

	/**
	 * A blank required id counts as no requirement; otherwise the match is exact, and a null
	 * current religion fails.
	 */
	public boolean meetsReligionRequirement(@Nullable String currentReligionId) {
		if (!hasReligionRequirement()) {
			return true;
		}
		return requiredReligionId.equals(currentReligionId);
	}

	public boolean meetsHouseRequirement(@Nullable String currentHouseId) {
		if (!hasHouseRequirement()) {
			return true;
		}
		return requiredHouseId.equals(currentHouseId);
	}

	/**
	 * A null or blank hirer kingdom is always allowed, so only a hirer whose id appears in
	 * disallowedHireKingdomIds is refused.
	 */
	public boolean canBeHiredByKingdom(@Nullable String currentKingdomId) {
		if (!hasDisallowedHireKingdoms()) {
			return true;
		}
		if (currentKingdomId == null || currentKingdomId.isBlank()) {
			return true;
		}
		return !disallowedHireKingdomIds.contains(currentKingdomId);
	}

	public String reputationRequirementLabel() {
		if (requiredReputationTitle == null) {
			return "";
		}
		// Produces text such as "Requires X+ Title", where X is the title's display name.
		return "Requires " + requiredReputationTitle.getDisplayName() + "+ Title";
	}

	public String religionRequirementLabel() {
		if (!hasReligionRequirement()) {
			return "";
		}
		Religion religion = Religion.byId(requiredReligionId);
		String displayName = religion != null ? religion.getDisplayName() : requiredReligionId;
		return "Requires " + displayName;
	}

	public String houseRequirementLabel() {
		if (!hasHouseRequirement()) {
			return "";
		}
		CharacterSelectionOption option = GotCharacterOptions.get(requiredHouseId);
		String displayName = option != null && !option.houseDisplayName().isBlank() ? option.houseDisplayName() : requiredHouseId;
		return "Requires " + displayName;
	}

	public String disallowedHireKingdomsLabel() {
		if (!hasDisallowedHireKingdoms()) {
			return "";
		}
		// Joins resolved names with ", ", so two ids resolving to A and B give "Cannot be A, B".
		String names = disallowedHireKingdomIds.stream()
				.map(this::resolveKingdomName)
				.reduce((left, right) -> left + ", " + right)
				.orElse("");
		return "Cannot be " + names;
	}

	/**
	 * Tries the character option's display name first, then the kingdom's name, then the raw id;
	 * when method_12829 returns null, both lookups are skipped.
	 */
	private String resolveKingdomName(String kingdomId) {
		class_2960 identifier = class_2960.method_12829(kingdomId);
		CharacterSelectionOption option = identifier == null ? null : GotCharacterOptions.getByKingdomId(identifier);
		if (option != null && !option.displayName().isBlank()) {
			return option.displayName();
		}
		Kingdom kingdom = identifier == null ? null : GotKingdoms.get(identifier);
		return kingdom != null && !kingdom.getName().isBlank() ? kingdom.getName() : kingdomId;
	}

	@Nullable
	public String requiredReligionId() {
		return requiredReligionId;
	}

	@Nullable
	public String requiredHouseId() {
		return requiredHouseId;
	}

	@Nullable
	public ReputationTitle requiredReputationTitle() {
		return requiredReputationTitle;
	}
}
