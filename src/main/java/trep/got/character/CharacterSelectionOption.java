/*
 * Immutable description of one selectable character. It holds its ids and textures, display names,
 * equipment preset, starting skill points and skill cap bonuses per attribute, house armor id and
 * spawn biome names.
 */
package trep.got.character;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import trep.got.skill.SkillAttributeType;

public record CharacterSelectionOption(
        String id,
        class_2960 kingdomId,
        class_2960 texture,
        class_2960 previewSkinTexture,
        boolean smallArms,
        String displayName,
        String houseDisplayName,
        boolean primary,
        CharacterEquipmentPreset equipment,
        Map<SkillAttributeType, Integer> startingSkillPoints,
        Map<SkillAttributeType, Integer> maxSkillCapBonuses,
        String houseArmorId,
        List<String> spawnBiomes
) {
    /**
     * Copies both maps and the list into unmodifiable collections, so later edits to the caller's
     * collections do not change this option; the copy methods throw on null collections or null
     * entries, and a null houseArmorId becomes "".
     */
    public CharacterSelectionOption {
        startingSkillPoints = Map.copyOf(startingSkillPoints);
        maxSkillCapBonuses = Map.copyOf(maxSkillCapBonuses);
        houseArmorId = houseArmorId == null ? "" : houseArmorId;
        spawnBiomes = List.copyOf(spawnBiomes);
    }
}
