/*
 * Links a structure path with its resident NPC role and point-of-interest radius.
 */
package trep.got.castle.city;

import trep.got.entity.KingdomNpcRole;

public record CastleStructureResidentPlan(String structurePath, KingdomNpcRole residentRole, int pointOfInterestRadius) {
}
