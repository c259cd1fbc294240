/*
 * Holds one player's state for each skill attribute, plus blacksmith progress and per-NPC charisma
 * cooldowns, and converts all of it to and from NBT. The constructor creates a state for every
 * type in SkillAttributeType.ALL, so get returns a state for each of those types. Recipe and
 * kingdom ids are kept as strings in insertion-ordered sets, so duplicates are ignored and saved
 * lists keep the order in which ids were added. copy and copyFrom build new attribute state
 * objects, so two profiles never share mutable states.
 */
package trep.got.skill;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;

public final class PlayerSkillProfile {
	private static final String BLACKSMITH_RECIPES_KEY = "crafted_blacksmith_recipes";
	private static final String BLACKSMITH_UNLOCKED_KINGDOMS_KEY = "unlocked_blacksmith_kingdom_ids";
	private static final String BLACKSMITH_TALKED_KINGDOMS_KEY = "talked_blacksmith_kingdom_ids";
	private static final String CHARISMA_INTERACTION_COOLDOWNS_KEY = "charisma_interaction_cooldowns";
	/**
	 * Cap on stored cooldown entries. Past this size, the entries inserted earliest are dropped
	 * first.
	 */
	private static final int MAX_CHARISMA_COOLDOWNS = 256;
	private final EnumMap<SkillAttributeType, SkillAttributeState> attributes = new EnumMap<>(SkillAttributeType.class);
	private final Set<String> craftedBlacksmithRecipes = new LinkedHashSet<>();
	private final Set<String> unlockedBlacksmithKingdomIds = new LinkedHashSet<>();
	private final Set<String> talkedBlacksmithKingdomIds = new LinkedHashSet<>();
	/**
	 * Maps an NPC UUID to the world time at which its cooldown ends. Insertion order drives
	 * eviction.
	 */
	private final LinkedHashMap<UUID, Long> charismaInteractionCooldowns = new LinkedHashMap<>();

	public PlayerSkillProfile() {
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			this.attributes.put(type, new SkillAttributeState());
		}
	}

	public SkillAttributeState get(SkillAttributeType type) {
		return this.attributes.get(type);
	}

	/**
	 * The map copy is shallow: the values are the live state objects, so changes made through them
	 * alter this profile.
	 */
	public Map<SkillAttributeType, SkillAttributeState> asMap() {
		return Map.copyOf(this.attributes);
	}

	public PlayerSkillProfile copy() {
		PlayerSkillProfile copy = new PlayerSkillProfile();
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			copy.attributes.put(type, this.get(type).copy());
		}
		copy.craftedBlacksmithRecipes.addAll(this.craftedBlacksmithRecipes);
		copy.unlockedBlacksmithKingdomIds.addAll(this.unlockedBlacksmithKingdomIds);
		copy.talkedBlacksmithKingdomIds.addAll(this.talkedBlacksmithKingdomIds);
		copy.charismaInteractionCooldowns.putAll(this.charismaInteractionCooldowns);
		return copy;
	}

	/**
	 * Puts new state objects into the map instead of writing into the existing ones. Any state
	 * obtained earlier from get no longer belongs to this profile.
	 */
	public void copyFrom(PlayerSkillProfile other) {
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			this.attributes.put(type, other.get(type).copy());
		}
		this.craftedBlacksmithRecipes.clear();
		this.craftedBlacksmithRecipes.addAll(other.craftedBlacksmithRecipes);
		this.unlockedBlacksmithKingdomIds.clear();
		this.unlockedBlacksmithKingdomIds.addAll(other.unlockedBlacksmithKingdomIds);
		this.talkedBlacksmithKingdomIds.clear();
		this.talkedBlacksmithKingdomIds.addAll(other.talkedBlacksmithKingdomIds);
		this.charismaInteractionCooldowns.clear();
		this.charismaInteractionCooldowns.putAll(other.charismaInteractionCooldowns);
	}

	/**
	 * Points come from the map (0 when a type is absent) and are clamped by the state. Level and
	 * experience reset to 0. Max-point bonuses are left untouched, while all blacksmith and
	 * charisma data is cleared.
	 */
	public void applyStartingPoints(Map<SkillAttributeType, Integer> startingPoints) {
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			SkillAttributeState state = this.get(type);
			state.setPoints(startingPoints.getOrDefault(type, 0));
			state.setLevel(0);
			state.setExperience(0);
		}
		this.craftedBlacksmithRecipes.clear();
		this.unlockedBlacksmithKingdomIds.clear();
		this.talkedBlacksmithKingdomIds.clear();
		this.charismaInteractionCooldowns.clear();
	}

	public int getMaxPoints(SkillAttributeType type) {
		return this.get(type).getMaxPoints();
	}

	public int getMaxPointsBonus(SkillAttributeType type) {
		return this.get(type).getMaxPointsBonus();
	}

	public Map<SkillAttributeType, Integer> getMaxPointBonuses() {
		EnumMap<SkillAttributeType, Integer> bonuses = new EnumMap<>(SkillAttributeType.class);
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			bonuses.put(type, this.get(type).getMaxPointsBonus());
		}
		return Map.copyOf(bonuses);
	}

	public boolean hasAnyMaxPointBonuses() {
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			if (this.get(type).getMaxPointsBonus() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds each delta to the current bonus; zero deltas are skipped. The state clamps the result,
	 * so a bonus of 90 plus 20 ends at 100.
	 */
	public void addMaxPointBonuses(Map<SkillAttributeType, Integer> bonuses) {
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			int bonus = bonuses.getOrDefault(type, 0);
			if (bonus != 0) {
				this.get(type).addMaxPointsBonus(bonus);
			}
		}
	}

	/**
	 * Sets absolute values, so any type missing from the map goes back to a bonus of 0.
	 */
	public void setMaxPointBonuses(Map<SkillAttributeType, Integer> bonuses) {
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			this.get(type).setMaxPointsBonus(bonuses.getOrDefault(type, 0));
		}
	}

	/**
	 * Returns true only the first time a given id is recorded, and false for null or a repeat.
	 */
	public boolean markBlacksmithRecipeCrafted(class_2960 recipeId) {
		if (recipeId == null) {
			return false;
		}
		return this.craftedBlacksmithRecipes.add(recipeId.toString());
	}

	public Set<String> getUnlockedBlacksmithKingdomIds() {
		return Set.copyOf(this.unlockedBlacksmithKingdomIds);
	}

	public boolean hasUnlockedBlacksmithKingdom(class_2960 kingdomId) {
		return kingdomId != null && this.unlockedBlacksmithKingdomIds.contains(kingdomId.toString());
	}

	public boolean unlockBlacksmithKingdom(class_2960 kingdomId) {
		if (kingdomId == null) {
			return false;
		}
		return this.unlockedBlacksmithKingdomIds.add(kingdomId.toString());
	}

	public Set<String> getTalkedBlacksmithKingdomIds() {
		return Set.copyOf(this.talkedBlacksmithKingdomIds);
	}

	public boolean hasTalkedToBlacksmithKingdom(class_2960 kingdomId) {
		return kingdomId != null && this.talkedBlacksmithKingdomIds.contains(kingdomId.toString());
	}

	public boolean markTalkedToBlacksmithKingdom(class_2960 kingdomId) {
		if (kingdomId == null) {
			return false;
		}
		return this.talkedBlacksmithKingdomIds.add(kingdomId.toString());
	}

	/**
	 * Allowed when no cooldown is stored or the stored end has been reached. An end of 1200 at
	 * world time 1200 is allowed.
	 */
	public boolean canTriggerCharismaInteraction(UUID npcUuid, long worldTime) {
		if (npcUuid == null) {
			return false;
		}
		Long cooldownEnd = this.charismaInteractionCooldowns.get(npcUuid);
		return cooldownEnd == null || cooldownEnd <= worldTime;
	}

	/**
	 * A negative duration counts as 0, so the interaction is allowed again at once. Re-putting an
	 * NPC that is already stored keeps its original insertion position, so updating it does not
	 * protect it from eviction.
	 */
	public void setCharismaInteractionCooldown(UUID npcUuid, long worldTime, long cooldownTicks) {
		if (npcUuid == null) {
			return;
		}
		this.charismaInteractionCooldowns.put(npcUuid, worldTime + Math.max(0L, cooldownTicks));
		// Evict the oldest entries once the cap is exceeded
		while (this.charismaInteractionCooldowns.size() > MAX_CHARISMA_COOLDOWNS) {
			this.charismaInteractionCooldowns.remove(this.charismaInteractionCooldowns.firstEntry().getKey());
		}
	}

	/**
	 * Each attribute is written as a compound under its type id, followed by three string lists
	 * and a list of {npc_uuid, cooldown_end} compounds.
	 */
	public class_2487 toNbt() {
		class_2487 root = new class_2487();
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			root.method_10566(type.getId(), this.get(type).toNbt());
		}
		class_2499 craftedRecipes = new class_2499();
		for (String recipeId : this.craftedBlacksmithRecipes) {
			craftedRecipes.add(class_2519.method_23256(recipeId));
		}
		root.method_10566(BLACKSMITH_RECIPES_KEY, craftedRecipes);
		class_2499 unlockedKingdoms = new class_2499();
		for (String kingdomId : this.unlockedBlacksmithKingdomIds) {
			unlockedKingdoms.add(class_2519.method_23256(kingdomId));
		}
		root.method_10566(BLACKSMITH_UNLOCKED_KINGDOMS_KEY, unlockedKingdoms);
		class_2499 talkedKingdoms = new class_2499();
		for (String kingdomId : this.talkedBlacksmithKingdomIds) {
			talkedKingdoms.add(class_2519.method_23256(kingdomId));
		}
		root.method_10566(BLACKSMITH_TALKED_KINGDOMS_KEY, talkedKingdoms);
		class_2499 charismaCooldowns = new class_2499();
		for (Map.Entry<UUID, Long> entry : this.charismaInteractionCooldowns.entrySet()) {
			class_2487 cooldown = new class_2487();
			cooldown.method_25927("npc_uuid", entry.getKey());
			cooldown.method_10544("cooldown_end", entry.getValue());
			charismaCooldowns.add(cooldown);
		}
		root.method_10566(CHARISMA_INTERACTION_COOLDOWNS_KEY, charismaCooldowns);
		return root;
	}

	/**
	 * Attributes missing from the tag keep the default state created by the constructor. A missing
	 * or differently typed list is read as empty.
	 */
	public static PlayerSkillProfile fromNbt(class_2487 root) {
		PlayerSkillProfile profile = new PlayerSkillProfile();
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			if (root.method_10545(type.getId())) {
				profile.attributes.put(type, SkillAttributeState.fromNbt(root.method_10562(type.getId())));
			}
		}
		// Tag type 8 is a string list, 10 a compound list
		class_2499 craftedRecipes = root.method_10554(BLACKSMITH_RECIPES_KEY, 8);
		for (int i = 0; i < craftedRecipes.size(); i++) {
			String recipeId = craftedRecipes.method_10608(i);
			// Blank strings are skipped, so they never enter the sets.
			if (!recipeId.isBlank()) {
				profile.craftedBlacksmithRecipes.add(recipeId);
			}
		}
		class_2499 unlockedKingdoms = root.method_10554(BLACKSMITH_UNLOCKED_KINGDOMS_KEY, 8);
		for (int i = 0; i < unlockedKingdoms.size(); i++) {
			String kingdomId = unlockedKingdoms.method_10608(i);
			if (!kingdomId.isBlank()) {
				profile.unlockedBlacksmithKingdomIds.add(kingdomId);
			}
		}
		class_2499 talkedKingdoms = root.method_10554(BLACKSMITH_TALKED_KINGDOMS_KEY, 8);
		for (int i = 0; i < talkedKingdoms.size(); i++) {
			String kingdomId = talkedKingdoms.method_10608(i);
			if (!kingdomId.isBlank()) {
				profile.talkedBlacksmithKingdomIds.add(kingdomId);
			}
		}
		class_2499 charismaCooldowns = root.method_10554(CHARISMA_INTERACTION_COOLDOWNS_KEY, 10);
		for (int i = 0; i < charismaCooldowns.size(); i++) {
			class_2487 cooldown = charismaCooldowns.method_10602(i);
			// Entries without a UUID are skipped. A missing cooldown_end reads as 0, which allows
			// the interaction immediately.
			if (cooldown.method_25928("npc_uuid")) {
				profile.charismaInteractionCooldowns.put(cooldown.method_25926("npc_uuid"), cooldown.method_10537("cooldown_end"));
			}
		}
		return profile;
	}
}
