/*
 * Combines base skill-attribute values with the modifiers of a player's genetic trait and
 * personality traits. Each merge builds a fresh map with an entry for every type in
 * SkillAttributeType.ALL, with missing values defaulting to 0. Modifiers are added by summing per
 * type through mergeInPlace. Null traits are skipped, and resolvePersonalityTraits turns stored
 * trait ids into at most two known traits.
 */
package trep.got.character;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import trep.got.skill.SkillAttributeType;

public final class PlayerTraitEffects {
    private PlayerTraitEffects() {
    }

    public static EnumMap<SkillAttributeType, Integer> mergeStartingPoints(Map<SkillAttributeType, Integer> baseStartingPoints, PlayerGeneticTrait geneticTrait, Collection<PlayerPersonalityTrait> personalityTraits) {
        EnumMap<SkillAttributeType, Integer> merged = new EnumMap<>(SkillAttributeType.class);
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            // Types absent from the base map start at 0, so the result has an entry for every type
            // in ALL.
            merged.put(type, baseStartingPoints.getOrDefault(type, 0));
        }

        // Sums are not clamped. Base 3 with a genetic +1 and a personality -2 gives 2, and
        // negative totals stay negative.
        mergeInPlace(merged, startingPointBonuses(geneticTrait, personalityTraits));
        return merged;
    }

    public static EnumMap<SkillAttributeType, Integer> mergeMaxCapBonuses(Map<SkillAttributeType, Integer> baseMaxCapBonuses, PlayerGeneticTrait geneticTrait) {
        EnumMap<SkillAttributeType, Integer> merged = new EnumMap<>(SkillAttributeType.class);
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            merged.put(type, baseMaxCapBonuses.getOrDefault(type, 0));
        }

        if (geneticTrait != null) {
            // Only the genetic trait changes caps; personality traits add starting points alone.
            mergeInPlace(merged, geneticTrait.maxCapModifiers());
        }
        return merged;
    }

    public static EnumMap<SkillAttributeType, Integer> startingPointBonuses(PlayerGeneticTrait geneticTrait, Collection<PlayerPersonalityTrait> personalityTraits) {
        EnumMap<SkillAttributeType, Integer> merged = new EnumMap<>(SkillAttributeType.class);
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            merged.put(type, 0);
        }

        if (geneticTrait != null) {
            mergeInPlace(merged, geneticTrait.startingPointModifiers());
        }

        if (personalityTraits != null) {
            for (PlayerPersonalityTrait trait : personalityTraits) {
                if (trait != null) {
                    mergeInPlace(merged, trait.startingPointModifiers());
                }
            }
        }

        return merged;
    }

    public static float resolveScaleMultiplier(PlayerGeneticTrait geneticTrait) {
        // With no genetic trait the factor is 1.0.
        return geneticTrait == null ? 1.0F : geneticTrait.scaleMultiplier();
    }

    public static Set<PlayerPersonalityTrait> resolvePersonalityTraits(Collection<String> traitIds) {
        Set<PlayerPersonalityTrait> traits = new LinkedHashSet<>();
        if (traitIds == null) {
            return traits;
        }

        // At most two personality traits are kept.
        for (String traitId : traitIds) {
            PlayerPersonalityTrait trait = PlayerPersonalityTrait.byId(traitId);
            // Ids that byId does not recognise are skipped, and a repeated trait does not grow the
            // set. If the ids name traits A, A, B, C, only A and B are kept.
            if (trait != null && traits.size() < 2) {
                traits.add(trait);
            }
        }

        return traits;
    }

    private static void mergeInPlace(EnumMap<SkillAttributeType, Integer> target, Map<SkillAttributeType, Integer> additions) {
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            // Only types in ALL are summed; entries in additions under any other key are ignored.
            target.put(type, target.getOrDefault(type, 0) + additions.getOrDefault(type, 0));
        }
    }
}
