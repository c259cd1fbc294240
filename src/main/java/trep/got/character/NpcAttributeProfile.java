/*
 * An immutable NPC profile holding one genetic trait id, at most two personality trait ids and
 * points per skill. Its compact constructor normalizes every input, so stored ids are either empty
 * or known trait ids and every point value lies in 0..100. generate builds a profile
 * deterministically: stableSeed turns the key into a Random seed, and that one Random then rolls
 * the genetic trait, two personality chances and one bonus per skill. Each bonus is added to the
 * option's trait-adjusted starting points. toNbt and fromNbt round-trip the three fields through
 * class_2487 under matching keys, and fromNbt also goes through the constructor.
 */
package trep.got.character;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

import trep.got.skill.SkillAttributeType;

public record NpcAttributeProfile(
		String geneticTraitId,
		List<String> personalityTraitIds,
		Map<SkillAttributeType, Integer> skillPoints
) {
	/**
	 * Empty inputs normalize to an empty id, list and map, so isAssigned is false for this
	 * profile.
	 */
	public static final NpcAttributeProfile EMPTY = new NpcAttributeProfile("", List.of(), Map.of());

    /**
     * Chances are percentages: a nextInt(100) roll below 5 grants a genetic trait, and a roll
     * below 15 grants a personality trait on each of the two rolls.
     */
    private static final int GENETIC_TRAIT_CHANCE = 5;
    private static final int PERSONALITY_TRAIT_CHANCE = 15;
    /**
     * Caps both the number of rolls in generate and the ids kept by normalization and by
     * personalityTraits.
     */
    private static final int MAX_PERSONALITY_TRAITS = 2;

	private static final int DEFAULT_SKILL_BONUS_MIN = 0;
	private static final int DEFAULT_SKILL_BONUS_MAX = 10;

	public NpcAttributeProfile {
		geneticTraitId = normalizeGeneticTraitId(geneticTraitId);
		personalityTraitIds = normalizePersonalityTraitIds(personalityTraitIds);
		skillPoints = normalizeSkillPoints(skillPoints);
	}

	/**
	 * Checks only skill points, so a profile with trait ids but no skills still counts as
	 * unassigned.
	 */
	public boolean isAssigned() {
		return !this.skillPoints.isEmpty();
	}

	public PlayerGeneticTrait geneticTrait() {
		return PlayerGeneticTrait.byId(this.geneticTraitId);
	}

    /**
     * Resolves the already normalized ids in stored order; byId misses are skipped and the cap of
     * two is applied again.
     */
    public List<PlayerPersonalityTrait> personalityTraits() {
        List<PlayerPersonalityTrait> traits = new ArrayList<>();
        for (String traitId : this.personalityTraitIds) {
            PlayerPersonalityTrait trait = PlayerPersonalityTrait.byId(traitId);
            if (trait != null && traits.size() < MAX_PERSONALITY_TRAITS) {
                traits.add(trait);
            }
        }
        return List.copyOf(traits);
    }

	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		nbt.method_10582("genetic_trait_id", this.geneticTraitId);
		class_2499 personalityList = new class_2499();
        for (String traitId : this.personalityTraitIds) {
            personalityList.add(class_2519.method_23256(traitId));
        }
        nbt.method_10566("personality_trait_ids", personalityList);
		class_2487 skills = new class_2487();
		for (Map.Entry<SkillAttributeType, Integer> entry : this.skillPoints.entrySet()) {
			skills.method_10569(entry.getKey().getId(), entry.getValue());
		}
		nbt.method_10566("skill_points", skills);
		return nbt;
	}

	public static NpcAttributeProfile fromNbt(class_2487 nbt) {
		if (nbt == null || nbt.method_33133()) {
			return EMPTY;
		}

        List<String> personalityTraits = new ArrayList<>();
        class_2499 personalityList = nbt.method_10554("personality_trait_ids", 8);
        for (int index = 0; index < personalityList.size(); index++) {
            personalityTraits.add(personalityList.method_10608(index));
        }

		EnumMap<SkillAttributeType, Integer> skills = new EnumMap<>(SkillAttributeType.class);
		class_2487 skillNbt = nbt.method_10562("skill_points");
		// Reads only types in SkillAttributeType.ALL that are present in the skill tag; missing
		// types stay absent instead of becoming 0, and unknown keys are ignored.
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			if (skillNbt.method_10573(type.getId(), 99)) {
				skills.put(type, skillNbt.method_10550(type.getId()));
			}
		}
		return new NpcAttributeProfile(nbt.method_10558("genetic_trait_id"), personalityTraits, skills);
	}

	public static NpcAttributeProfile generate(CharacterSelectionOption option, String seedKey) {
		return generate(option, seedKey, DEFAULT_SKILL_BONUS_MIN, DEFAULT_SKILL_BONUS_MAX);
	}

	public static NpcAttributeProfile generate(
			CharacterSelectionOption option,
			String seedKey,
			int skillBonusMin,
			int skillBonusMax
	) {
        // The same seed key gives the same sequence of rolls, so the order and number of random
        // calls below fix the result for a key; reordering them changes the profile generated for
        // every existing key.
        Random random = new Random(stableSeed(seedKey));

		PlayerGeneticTrait geneticTrait = null;
		// The emptiness check short-circuits, which avoids nextInt(0), since that call throws, and
		// consumes no roll.
		if (!PlayerGeneticTrait.ALL.isEmpty() && random.nextInt(100) < GENETIC_TRAIT_CHANCE) {
			geneticTrait = PlayerGeneticTrait.ALL.get(random.nextInt(PlayerGeneticTrait.ALL.size()));
		}

        List<PlayerPersonalityTrait> personalityTraits = new ArrayList<>();
        for (int roll = 0; roll < MAX_PERSONALITY_TRAITS; roll++) {
            if (PlayerPersonalityTrait.ALL.isEmpty() || random.nextInt(100) >= PERSONALITY_TRAIT_CHANCE) {
                continue;
            }
            PlayerPersonalityTrait trait = PlayerPersonalityTrait.ALL.get(random.nextInt(PlayerPersonalityTrait.ALL.size()));
            int attempts = 0;
            // A duplicate steps to the next trait in ALL order and wraps around: if both rolls
            // pick THOUGH (index 4), floorMod(5, 5) is 0 and GULLIBLE is taken instead. The
            // attempts counter bounds the loop by the list size.
            while (personalityTraits.contains(trait) && attempts < PlayerPersonalityTrait.ALL.size()) {
                trait = PlayerPersonalityTrait.ALL.get(Math.floorMod(PlayerPersonalityTrait.ALL.indexOf(trait) + 1, PlayerPersonalityTrait.ALL.size()));
                attempts++;
            }
            if (!personalityTraits.contains(trait)) {
                personalityTraits.add(trait);
            }
        }

		// A null option contributes no base points, so only the traits and the random bonus shape
		// the skills.
		Map<SkillAttributeType, Integer> baseSkills = option == null ? Map.of() : option.startingSkillPoints();
		EnumMap<SkillAttributeType, Integer> adjustedSkills = PlayerTraitEffects.mergeStartingPoints(baseSkills, geneticTrait, personalityTraits);
		EnumMap<SkillAttributeType, Integer> generatedSkills = new EnumMap<>(SkillAttributeType.class);
		// The bounds are reordered and floored at 0: (10, -5) gives min 0 and max 10, while (-5,
		// -3) gives 0 and 0, so no bonus is added.
		int min = Math.max(0, Math.min(skillBonusMin, skillBonusMax));
		int max = Math.max(min, Math.max(skillBonusMin, skillBonusMax));
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			int startingValue = adjustedSkills.getOrDefault(type, 0);
			int randomBonus = randomInclusive(random, min, max);
			// The sum is clamped to 0..100; for example, 95 plus a bonus of 8 stores 100.
			generatedSkills.put(type, Math.max(0, Math.min(100, startingValue + randomBonus)));
		}

        List<String> personalityTraitIds = personalityTraits.stream().map(PlayerPersonalityTrait::id).toList();

		return new NpcAttributeProfile(geneticTrait == null ? "" : geneticTrait.id(), personalityTraitIds, generatedSkills);
	}

	/**
	 * Inclusive on both ends: min 0 and max 10 call nextInt(11). When max is not above min, it
	 * returns min without drawing, so no random value is consumed.
	 */
	private static int randomInclusive(Random random, int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + random.nextInt((max - min) + 1);
	}

	private static String normalizeGeneticTraitId(String geneticTraitId) {
		if (geneticTraitId == null || geneticTraitId.isBlank()) {
			return "";
		}

		PlayerGeneticTrait trait = PlayerGeneticTrait.byId(geneticTraitId);
		return trait == null ? "" : trait.id();
	}

    /**
     * Keeps the first occurrence of each valid id in input order and stops at two. Null or unknown
     * ids fail byId and are skipped, so [jester, bogus, jester, gullible, lone_wolf] becomes
     * [jester, gullible].
     */
    private static List<String> normalizePersonalityTraitIds(Collection<String> personalityTraitIds) {
        if (personalityTraitIds == null || personalityTraitIds.isEmpty()) {
            return List.of();
        }

        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String traitId : personalityTraitIds) {
            PlayerPersonalityTrait trait = PlayerPersonalityTrait.byId(traitId);
            if (trait != null) {
                normalized.add(trait.id());
            }
            if (normalized.size() >= MAX_PERSONALITY_TRAITS) {
                break;
            }
        }

        return List.copyOf(normalized);
    }

	/**
	 * Only types in SkillAttributeType.ALL survive, each clamped to 0..100, and a map holding none
	 * of them ends up empty. Map.copyOf gives an unmodifiable map whose iteration order, which
	 * toNbt follows, is unspecified.
	 */
	private static Map<SkillAttributeType, Integer> normalizeSkillPoints(Map<SkillAttributeType, Integer> skillPoints) {
		if (skillPoints == null || skillPoints.isEmpty()) {
			return Map.of();
		}

		EnumMap<SkillAttributeType, Integer> normalized = new EnumMap<>(SkillAttributeType.class);
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			if (!skillPoints.containsKey(type)) {
				continue;
			}
			int value = skillPoints.getOrDefault(type, 0);
			normalized.put(type, Math.max(0, Math.min(100, value)));
		}
		return Map.copyOf(normalized);
    }

    // Deterministic seed from the key, with the hash bits mixed so similar keys spread apart.
    private static long stableSeed(String seedKey) {
        String key = seedKey == null ? "" : seedKey;
        // A null key hashes like an empty one. Long multiplication wraps on overflow, and the
        // shift-xor-multiply steps below spread the bits of the polynomial hash across the whole
        // value.
        long hash = 1125899906842597L;

        for (int index = 0; index < key.length(); index++) {
            hash = hash * 31L + key.charAt(index);
        }

        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
		hash ^= hash >>> 33;
		hash *= 0xc4ceb9fe1a85ec53L;
		hash ^= hash >>> 33;
		return hash;
	}
}
