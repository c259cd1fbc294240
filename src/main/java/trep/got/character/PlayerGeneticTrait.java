/*
 * A fixed set of genetic traits, each with a persisted id, a display name, a scale multiplier and
 * two per-skill tables: one of starting-point modifiers and one of max-cap modifiers. The tables
 * are copied into EnumMaps at construction and returned only as unmodifiable copies, so callers
 * cannot alter a constant's values. byId maps saved ids back to constants.
 */
package trep.got.character;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import trep.got.skill.SkillAttributeType;

public enum PlayerGeneticTrait {
	DWARFISM(
			"dwarfism",
			"Dwarfism",
			0.7F,
			Map.of(SkillAttributeType.INTELLIGENCE, 5, SkillAttributeType.CHARISMA, 5),
			Map.of(SkillAttributeType.HEALTH, -20, SkillAttributeType.INTELLIGENCE, 10, SkillAttributeType.CHARISMA, 10)
	),
	GIANTISM(
			"giantism",
			"Giantism",
			1.25F,
			Map.of(SkillAttributeType.HEALTH, 10),
			Map.of(SkillAttributeType.HEALTH, 20, SkillAttributeType.INTELLIGENCE, -10, SkillAttributeType.CHARISMA, -10)
	);

	/**
	 * Declaration order matters: NpcAttributeProfile.generate picks a trait by index into ALL, so
	 * adding or reordering constants changes the traits generated for existing seed keys.
	 */
	public static final List<PlayerGeneticTrait> ALL = List.of(values());

	private final String id;
	private final String displayName;
	private final float scaleMultiplier;
	private final EnumMap<SkillAttributeType, Integer> startingPointModifiers;
	private final EnumMap<SkillAttributeType, Integer> maxCapModifiers;

	PlayerGeneticTrait(
			String id,
			String displayName,
			float scaleMultiplier,
			Map<SkillAttributeType, Integer> startingPointModifiers,
			Map<SkillAttributeType, Integer> maxCapModifiers
	) {
		this.id = id;
		this.displayName = displayName;
		this.scaleMultiplier = scaleMultiplier;
		this.startingPointModifiers = new EnumMap<>(SkillAttributeType.class);
		this.startingPointModifiers.putAll(startingPointModifiers);
		this.maxCapModifiers = new EnumMap<>(SkillAttributeType.class);
		this.maxCapModifiers.putAll(maxCapModifiers);
	}

	public String id() {
		return this.id;
	}

	public String displayName() {
		return this.displayName;
	}

	public float scaleMultiplier() {
		return this.scaleMultiplier;
	}

	public Map<SkillAttributeType, Integer> startingPointModifiers() {
		return Map.copyOf(this.startingPointModifiers);
	}

	public Map<SkillAttributeType, Integer> maxCapModifiers() {
		return Map.copyOf(this.maxCapModifiers);
	}

	/**
	 * Matches the id exactly, and the first match wins; a null or unknown id returns null.
	 */
	public static PlayerGeneticTrait byId(String id) {
		for (PlayerGeneticTrait trait : ALL) {
			if (trait.id.equals(id)) {
				return trait;
			}
		}
		return null;
	}
}
