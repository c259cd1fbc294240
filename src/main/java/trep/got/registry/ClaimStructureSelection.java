/*
 * Holds the resident plans for a claim; orderedPlacements returns that same held list in its
 * stored order.
 */
package trep.got.registry;

import java.util.List;

import trep.got.castle.city.CastleStructureResidentPlan;

record ClaimStructureSelection(List<CastleStructureResidentPlan> placements) {
    List<CastleStructureResidentPlan> orderedPlacements() {
        return placements;
    }
}
