/*
 * Names the castle battle side of a participant, with NONE for neither side.
 */
package trep.got.registry;

enum CastleBattleParticipantSide {
    ATTACKER,
    DEFENDER,
    NONE
}
