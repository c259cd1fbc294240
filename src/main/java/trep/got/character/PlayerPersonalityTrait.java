/*
 * A fixed set of personality traits, each with a persisted id, a display name and a per-skill
 * table of starting-point modifiers. The table is copied into an EnumMap at construction and
 * handed out only as an unmodifiable copy. byId maps saved ids back to constants, and a null or
 * unknown id returns null.
 */
package trep.got.character;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import trep.got.skill.SkillAttributeType;

public enum PlayerPersonalityTrait {
    GULLIBLE(
            "gullible",
            "Gullible",
            Map.of(SkillAttributeType.LUCK, 5, SkillAttributeType.INTELLIGENCE, -5)
    ),
    SHORT_TEMPERED(
            "short_tempered",
            "Short-tempered",
            Map.of(SkillAttributeType.HEALTH, 5, SkillAttributeType.SMITHING, -5)
    ),
    LONE_WOLF(
            "lone_wolf",
            "Lone Wolf",
            Map.of(SkillAttributeType.RIDING, 5, SkillAttributeType.TRADING, -5)
    ),
    JESTER(
            "jester",
            "Jester",
            Map.of(SkillAttributeType.CHARISMA, 5, SkillAttributeType.LUCK, -5)
    ),
    THOUGH(
            "though",
            "Though",
            Map.of(SkillAttributeType.SMITHING, 5, SkillAttributeType.HEALTH, 5, SkillAttributeType.CHARISMA, -10)
    );

    /**
     * NpcAttributeProfile.generate uses this order both for the random index and for stepping past
     * a duplicate pick, so reordering constants changes the traits of generated NPCs.
     */
    public static final List<PlayerPersonalityTrait> ALL = List.of(values());

    /**
     * These id strings are what profiles store. Changing one makes byId miss the saved ids, which
     * NpcAttributeProfile then drops.
     */
    private final String id;
    private final String displayName;
    private final EnumMap<SkillAttributeType, Integer> startingPointModifiers;

    PlayerPersonalityTrait(
            String id,
            String displayName,
            Map<SkillAttributeType, Integer> startingPointModifiers
    ) {
        this.id = id;
        this.displayName = displayName;
        this.startingPointModifiers = new EnumMap<>(SkillAttributeType.class);
        this.startingPointModifiers.putAll(startingPointModifiers);
    }

    public String id() {
        return this.id;
    }

    public String displayName() {
        return this.displayName;
    }

    public Map<SkillAttributeType, Integer> startingPointModifiers() {
        return Map.copyOf(this.startingPointModifiers);
    }

    public static PlayerPersonalityTrait byId(String id) {
        for (PlayerPersonalityTrait trait : ALL) {
            if (trait.id.equals(id)) {
                return trait;
            }
        }
        return null;
    }
}
