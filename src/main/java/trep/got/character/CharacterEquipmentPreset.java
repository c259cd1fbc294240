/*
 * Immutable set of six equipment slot strings for a character, from head through feet plus both
 * hands.
 */
package trep.got.character;

public record CharacterEquipmentPreset(
        String head,
        String chest,
        String legs,
        String feet,
        String mainHand,
        String offHand
) {
    /**
     * Empty string in all six slots.
     */
    public static final CharacterEquipmentPreset EMPTY =
            new CharacterEquipmentPreset("", "", "", "", "", "");
}
