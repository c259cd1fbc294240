/*
 * Carries a player's character choices and progress: six selection id strings, a personality trait
 * array, a skin builder profile, four int arrays indexed by SkillAttributeType ordinal, reputation
 * data and three flags. The writer sends each array as a length followed by its values, and the
 * reader mirrors every step in order. The compact constructor copies the arrays and fills in a
 * default skin profile, and the getters read the skill arrays by ordinal with a fallback when an
 * array is too short.
 */
package trep.got.network;

import java.util.Arrays;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.kingdom.ReputationRoute;
import trep.got.skill.SkillAttributeType;

public record CharacterSelectionStatePayload(
        String selectedReligionId,
        String selectedKingdomId,
        String selectedOptionId,
        String originalSelectedKingdomId,
        String originalSelectedOptionId,
        String selectedGeneticTraitId,
        String[] selectedPersonalityTraitIds,
        PlayerSkinBuilderProfile skinBuilderProfile,
        int[] skillPoints,
        int[] skillMaxPoints,
        int[] shirtSkillBonuses,
        int[] pantsSkillBonuses,
        int reputationExperience,
        String reputationTitleId,
        ReputationRoute reputationRoute,
        boolean knighthoodCeremonyCompleted,
        boolean sellswordContractCompleted,
        boolean baptised
) implements class_8710 {
    public static final class_8710.class_9154<CharacterSelectionStatePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "character_selection_state"));
    /**
     * The order is: the six id strings, the trait count and ids, the skin profile, the four int
     * arrays, then reputation experience, title id, route name and the three flags; the reader
     * must follow it exactly.
     */
    public static final class_9139<class_9129, CharacterSelectionStatePayload> CODEC = class_8710.method_56484(
            (value, buf) -> {
                buf.method_10814(value.selectedReligionId);
                buf.method_10814(value.selectedKingdomId);
                buf.method_10814(value.selectedOptionId);
                buf.method_10814(value.originalSelectedKingdomId);
                buf.method_10814(value.originalSelectedOptionId);
                buf.method_10814(value.selectedGeneticTraitId);
                buf.method_10804(value.selectedPersonalityTraitIds.length);
                for (String traitId : value.selectedPersonalityTraitIds) {
                    buf.method_10814(traitId);
                }
                // The profile writes its own bytes, and PlayerSkinBuilderProfile.read must consume
                // exactly that many, because the skill arrays are read straight after it.
                value.skinBuilderProfile.write(buf);
                // Each of the four arrays carries its own length, so they may differ in size; the
                // getters return a fallback for any ordinal past an array's end.
                buf.method_10804(value.skillPoints.length);
                for (int points : value.skillPoints) {
                    buf.method_10804(points);
                }
                buf.method_10804(value.skillMaxPoints.length);
                for (int maxPoints : value.skillMaxPoints) {
                    buf.method_10804(maxPoints);
                }
                buf.method_10804(value.shirtSkillBonuses.length);
                for (int bonus : value.shirtSkillBonuses) {
                    buf.method_10804(bonus);
                }
                buf.method_10804(value.pantsSkillBonuses.length);
                for (int bonus : value.pantsSkillBonuses) {
                    buf.method_10804(bonus);
                }
                buf.method_10804(value.reputationExperience);
                buf.method_10814(value.reputationTitleId);
                // The route is sent as its enum constant name; ReputationRoute.valueOf on the
                // reading side throws IllegalArgumentException if no constant has that name, and
                // name() here needs a non-null route.
                buf.method_10814(value.reputationRoute.name());
                buf.method_52964(value.knighthoodCeremonyCompleted);
                buf.method_52964(value.sellswordContractCompleted);
                buf.method_52964(value.baptised);
            },
            buf -> {
                String selectedReligionId = buf.method_19772();
                String selectedKingdomId = buf.method_19772();
                String selectedOptionId = buf.method_19772();
                String originalSelectedKingdomId = buf.method_19772();
                String originalSelectedOptionId = buf.method_19772();
                String selectedGeneticTraitId = buf.method_19772();
                // The count sets the array size directly, so a count of zero gives an empty array
                // and reads no strings.
                int personalityTraitCount = buf.method_10816();
                String[] selectedPersonalityTraitIds = new String[personalityTraitCount];
                for (int i = 0; i < personalityTraitCount; i++) {
                    selectedPersonalityTraitIds[i] = buf.method_19772();
                }
                PlayerSkinBuilderProfile skinBuilderProfile = PlayerSkinBuilderProfile.read(buf);
                int skillPointCount = buf.method_10816();
                int[] skillPoints = new int[skillPointCount];
                for (int i = 0; i < skillPointCount; i++) {
                    skillPoints[i] = buf.method_10816();
                }
                int skillMaxPointCount = buf.method_10816();
                int[] skillMaxPoints = new int[skillMaxPointCount];
                for (int i = 0; i < skillMaxPointCount; i++) {
                    skillMaxPoints[i] = buf.method_10816();
                }
                int shirtSkillBonusCount = buf.method_10816();
                int[] shirtSkillBonuses = new int[shirtSkillBonusCount];
                for (int i = 0; i < shirtSkillBonusCount; i++) {
                    shirtSkillBonuses[i] = buf.method_10816();
                }
                int pantsSkillBonusCount = buf.method_10816();
                int[] pantsSkillBonuses = new int[pantsSkillBonusCount];
                for (int i = 0; i < pantsSkillBonusCount; i++) {
                    pantsSkillBonuses[i] = buf.method_10816();
                }
                int reputationExperience = buf.method_10816();
                String reputationTitleId = buf.method_19772();
                ReputationRoute reputationRoute = ReputationRoute.valueOf(buf.method_19772());
                boolean knighthoodCeremonyCompleted = buf.readBoolean();
                boolean sellswordContractCompleted = buf.readBoolean();
                boolean baptised = buf.readBoolean();
                return new CharacterSelectionStatePayload(
                        selectedReligionId,
                        selectedKingdomId,
                        selectedOptionId,
                        originalSelectedKingdomId,
                        originalSelectedOptionId,
                        selectedGeneticTraitId,
                        selectedPersonalityTraitIds,
                        skinBuilderProfile,
                        skillPoints,
                        skillMaxPoints,
                        shirtSkillBonuses,
                        pantsSkillBonuses,
                        reputationExperience,
                        reputationTitleId,
                        reputationRoute,
                        knighthoodCeremonyCompleted,
                        sellswordContractCompleted,
                        baptised
                );
            }
    );

    /**
     * Arrays are copied so a caller changing its own array afterwards does not change the payload;
     * each array must be non-null because its length is read here, while a null skin profile
     * becomes PlayerSkinBuilderProfile.DEFAULT so the writer always has a profile to call write
     * on.
     */
    public CharacterSelectionStatePayload {
        selectedPersonalityTraitIds = Arrays.copyOf(selectedPersonalityTraitIds, selectedPersonalityTraitIds.length);
        skinBuilderProfile = skinBuilderProfile == null ? PlayerSkinBuilderProfile.DEFAULT : skinBuilderProfile;
        skillPoints = Arrays.copyOf(skillPoints, skillPoints.length);
        skillMaxPoints = Arrays.copyOf(skillMaxPoints, skillMaxPoints.length);
        shirtSkillBonuses = Arrays.copyOf(shirtSkillBonuses, shirtSkillBonuses.length);
        pantsSkillBonuses = Arrays.copyOf(pantsSkillBonuses, pantsSkillBonuses.length);
    }

    /**
     * isBlank treats whitespace-only ids as missing, so a religion of "x" with a kingdom of " "
     * still requires selection; both ids must be non-null.
     */
    public boolean requiresSelection() {
        return this.selectedReligionId.isBlank() || this.selectedKingdomId.isBlank();
    }

    /**
     * ordinal() is never negative, so only the upper bound matters; with skillPoints of length 3,
     * a constant whose ordinal is 4 returns 0 rather than throwing.
     */
    public int getSkillPoints(SkillAttributeType attributeType) {
        int ordinal = attributeType.ordinal();
        if (ordinal >= 0 && ordinal < this.skillPoints.length) {
            return this.skillPoints[ordinal];
        }
        return 0;
    }

    /**
     * Same lookup as getSkillPoints, but an ordinal past the array's end falls back to 100 instead
     * of 0.
     */
    public int getSkillMaxPoints(SkillAttributeType attributeType) {
        int ordinal = attributeType.ordinal();
        if (ordinal >= 0 && ordinal < this.skillMaxPoints.length) {
            return this.skillMaxPoints[ordinal];
        }
        return 100;
    }

    /**
     * Falls back to 0 for an ordinal past the end, as getSkillPoints does.
     */
    public int getShirtSkillBonus(SkillAttributeType attributeType) {
        int ordinal = attributeType.ordinal();
        if (ordinal >= 0 && ordinal < this.shirtSkillBonuses.length) {
            return this.shirtSkillBonuses[ordinal];
        }
        return 0;
    }

    /**
     * Same lookup against pantsSkillBonuses, also with 0 as the fallback.
     */
    public int getPantsSkillBonus(SkillAttributeType attributeType) {
        int ordinal = attributeType.ordinal();
        if (ordinal >= 0 && ordinal < this.pantsSkillBonuses.length) {
            return this.pantsSkillBonuses[ordinal];
        }
        return 0;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
